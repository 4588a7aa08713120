/*
 * Drives a Facebook login or logout from one button and keeps its label in step with the session.
 * init hands over the activity, session and permissions, sets the label and attaches the click
 * listener, so it must run before the button is used. A tap on a valid session logs out and clears
 * the stored token. Otherwise it starts authorization, whose answer arrives at
 * LoginDialogListener. On success that listener saves the token through SessionStore, and every
 * outcome is reported through SessionEvents.
 */
package com.elvalia.platform.system;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * The Facebook login button of layout facebook_login. A tap logs in, or logs out when the
 * session is valid, and tells SessionEvents' listeners.
 */
public class LoginButton extends Button
{
    private Facebook mFb;
    private String[] mPermissions;
    private Activity mActivity;

    public LoginButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init(Activity activity, Facebook fb, String[] permissions)
    {
        mActivity = activity;
        mFb = fb;
        mPermissions = permissions;

        updateText();

        setOnClickListener(new ButtonOnClickListener());
    }

    private void updateText()
    {
        setText(mFb.isSessionValid() ? "Log out" : "Log in");
    }

    private final class ButtonOnClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            if (mFb.isSessionValid())
            {
                SessionEvents.onLogoutBegin();

                // A failed logout is only logged: the stored token is still cleared, the label
                // updated and the listeners told that the logout finished.
                try
                {
                    mFb.logout(getContext());
                }
                catch (IOException e)
                {
                    Log.d("fb", "Logout failed: " + e);
                }

                SessionStore.clear(getContext());
                updateText();

                SessionEvents.onLogoutFinish();
            }
            else
            {
                mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
            }
        }
    }

    private final class LoginDialogListener implements Facebook.DialogListener
    {
        public void onComplete(Bundle values)
        {
            // The token is saved before listeners hear of success, so a listener that restores the
            // session from SessionStore gets the new token.
            SessionStore.save(mFb, getContext());
            updateText();

            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error)
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error)
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        /**
         * A cancelled dialog counts as a failed login for the listeners.
         */
        public void onCancel()
        {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
}
