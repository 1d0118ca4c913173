/*
 * Application-level hooks that only pass Initialise and attachBaseContext through to
 * BaseApplication unchanged.
 */
package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

public class ApplicationTap extends BaseApplication {

	@Override
	public void Initialise(Application app) {
		super.Initialise(app);
	}
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
