/*
 * Initializes the Facebook SDK once per app process, after the base Application setup.
 */
package com.soldevia.voisky;

import android.app.Application;

import com.facebook.FacebookSdk;

public class MessengerSendApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(this);
	}
}
