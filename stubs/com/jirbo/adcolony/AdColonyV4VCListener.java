/*
 * Stand-in for the AdColony ads SDK's AdColonyV4VCListener (com.jirbo.adcolony): told whether
 * watching a video ad earned a reward, and how much.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener
{
    void onV4VCResult(boolean success, String name, int amount);
}
