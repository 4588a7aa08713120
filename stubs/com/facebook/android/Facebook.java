/*
 * Stand-in for the Facebook SDK's Facebook class (com.facebook.android.Facebook), with only the
 * members the game calls. Facebook's sign-in service is not reached and there is no network:
 * authorize signs in locally with a made-up token and calls the listener's onComplete, logout
 * clears the token, request answers plainly ("me" gives a made-up local user id, anything else
 * "true"), and dialog posts nothing and completes without a post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook
{
    /** The id given to the locally signed-in user */
    private static final String LOCAL_USER_ID = "1";

    private final String mAppId;
    private String mAccessToken = null;
    /** When the token expires (System.currentTimeMillis()), or 0 for never */
    private long mAccessExpires = 0;

    public interface DialogListener
    {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId)
    {
        mAppId = appId;
    }

    /** Signs in locally with a made-up token that does not expire, then calls the listener's onComplete */
    public void authorize(Activity activity, String[] permissions, DialogListener listener)
    {
        mAccessToken = "local-" + mAppId + "-" + System.currentTimeMillis();
        mAccessExpires = 0;

        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);

        listener.onComplete(values);
    }

    /** No sign-in activity is ever started, so there is nothing to pass on */
    public void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
    }

    public String logout(Context context) throws MalformedURLException, IOException
    {
        mAccessToken = null;
        mAccessExpires = 0;

        return "true";
    }

    /** Answers without network: "me" gives the local user's id as JSON, anything else "true" */
    public String request(String graphPath, Bundle params, String httpMethod) throws FileNotFoundException, MalformedURLException, IOException
    {
        if(graphPath.equals("me"))
        {
            return "{\"id\":\"" + LOCAL_USER_ID + "\"}";
        }

        return "true";
    }

    /** Shows no dialog and posts nothing: completes with no post id */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
    {
        listener.onComplete(new Bundle());
    }

    public boolean isSessionValid()
    {
        return (mAccessToken != null) && ((mAccessExpires == 0) || (System.currentTimeMillis() < mAccessExpires));
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public void setAccessToken(String token)
    {
        mAccessToken = token;
    }

    public long getAccessExpires()
    {
        return mAccessExpires;
    }

    public void setAccessExpires(long time)
    {
        mAccessExpires = time;
    }
}
