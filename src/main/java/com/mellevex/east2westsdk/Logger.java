package com.mellevex.east2westsdk;

import android.util.Log;

/** Error log lines of the SDK, all under one tag. */
public class Logger {
	private static final String TAG = "EAST2WESTSDK";

	public static void LOGE(String message) {
		LOGE(message, true);
	}

	public static void LOGE(String message, boolean show) {
		if (show) Log.e(TAG, message);
	}
}
