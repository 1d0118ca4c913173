/*
 * What the game calls on the wrapper that Wrapper.getInstance hands it: it first hands over its
 * Activity and callback, then calls InitSDK and checkLienceAction.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;

public abstract class BaseWrapper {

	/** Implemented by the game: the licence result and the login result reach it here. */
	public interface GameCallback {
		void onLicenseSuccess();

		void onLoginResult(int code, String message);
	}

	public abstract void SetGameActivity(Activity activity, GameCallback callback);

	public abstract void InitSDK();

	public abstract void checkLienceAction();
}
