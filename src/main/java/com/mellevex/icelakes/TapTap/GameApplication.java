/*
 * The app's Application, named in the manifest: it hands its start to the SDK's application hooks.
 */
package com.mellevex.icelakes.TapTap;

import android.app.Application;
import android.content.Context;

import com.mellevex.east2westsdk.WrapperApp;

public class GameApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		WrapperApp.getInstance().attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WrapperApp.getInstance().Initialise(this);
	}
}
