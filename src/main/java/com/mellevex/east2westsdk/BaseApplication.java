/*
 * Application-side start of the SDK: Initialise loads the settings from the asset parameterExt.
 */
package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

public class BaseApplication {

	public void Initialise(Application app) {
		ConfigParamEx.getInstance(app);
	}

	public void attachBaseContext(Context base) {
		// nothing is needed before the application is created
	}
}
