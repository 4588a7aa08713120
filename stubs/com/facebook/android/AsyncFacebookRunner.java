/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (com.facebook.android.AsyncFacebookRunner).
 * The game only creates one; none of its requests are called.
 */
package com.facebook.android;

public class AsyncFacebookRunner
{
    public AsyncFacebookRunner(Facebook fb)
    {
    }
}
