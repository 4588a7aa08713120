/*
 * Shows a login screen whose login button is bound to the host's Facebook session, plus three
 * buttons: two open web pages through the host and one closes the screen. Activity results are
 * handed to that session, so a login flow started from here can finish.
 */
package com.elvalia.platform.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elvalia.grabatron1.R;

public class Facebooker extends Activity {

	public static Facebooker instance;
	public LoginButton mLoginButton;
	public Button mFPPageButton, mFPAppButton, mExitToAppButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Instance
		instance = this;

		// Set Layout
		setContentView(R.layout.facebook_login);

		// Setup Login Button
		mLoginButton = (LoginButton) findViewById(R.id.login);
		// Host.instance must already exist here, or this line throws a NullPointerException.
		mLoginButton.init(this, Host.instance.mFacebook, new String[] { "publish_actions" });

		// Setup Buttons
		mFPPageButton = (Button) findViewById(R.id.fbpage);
		mFPPageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Host.instance.openURL("http://www.facebook.com/examplegame");
			}
		});

		mFPAppButton = (Button) findViewById(R.id.fbapp);
		mFPAppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Host.instance.openURL("http://www.facebook.com/appcenter/examplegame");
			}
		});

		mExitToAppButton = (Button) findViewById(R.id.exittoapp);
		mExitToAppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Facebooker.instance.finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forward Activity callback to Facebook
		Host.instance.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
