/*
 * Stand-in for the Apsalar analytics SDK (com.apsalar.sdk.Apsalar), with only the members the
 * game calls. Nothing is sent anywhere: each session change and event is written to the log.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar
{
    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret)
    {
        Log.i(TAG, "start session");
    }

    public static void endSession()
    {
        Log.i(TAG, "end session");
    }

    /** An event, with its key/value pairs, e.g. event("name", "key", value) */
    public static void event(String name, Object... keysAndValues)
    {
        StringBuilder sb = new StringBuilder("event ").append(name);

        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
        {
            sb.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }

        Log.i(TAG, sb.toString());
    }
}
