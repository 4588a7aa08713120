/*
 * Stand-in for the AdColony ads SDK's AdColonyVideoAd (com.jirbo.adcolony.AdColonyVideoAd), with
 * only the members the game calls. It shows no video: each request is reported at once to the
 * listeners added through AdColony.addV4VCListener as not earned (success false, amount 0).
 */
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd
{
    /** The game passes no listener for the single ad (null); this stand-in has no use for one */
    public void showV4VC(Object listener, boolean popup)
    {
        Log.i("AdColony", "video ad requested: none shown, not earned");

        for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners)
        {
            v4vcListener.onV4VCResult(false, null, 0);
        }
    }
}
