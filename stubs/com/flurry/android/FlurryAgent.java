/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), with only the members
 * the game calls. Nothing is sent anywhere: each session change and event is written to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    public static void setContinueSessionMillis(long millis)
    {
        Log.i(TAG, "continue session millis " + millis);
    }

    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(TAG, "start session");
    }

    public static void onEndSession(Context context)
    {
        Log.i(TAG, "end session");
    }

    public static void logEvent(String eventId)
    {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, boolean timed)
    {
        Log.i(TAG, "event " + eventId + (timed ? " (timed, begin)" : ""));
    }

    public static void endTimedEvent(String eventId)
    {
        Log.i(TAG, "event " + eventId + " (timed, end)");
    }
}
