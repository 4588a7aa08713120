/*
 * Stand-in for the AdColony ads SDK's AdColony class (com.jirbo.adcolony.AdColony), with only the
 * members the game calls. No ad service is reached: configure only logs, and the listeners added
 * here are told by AdColonyVideoAd that no reward was earned.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class AdColony
{
    static final ArrayList<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
    {
        Log.i("AdColony", "configure " + appId + " (no ad service)");
    }

    public static void addV4VCListener(AdColonyV4VCListener listener)
    {
        v4vcListeners.add(listener);
    }
}
