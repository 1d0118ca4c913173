/*
 * Wrapper state shared by the store-specific wrappers: the game's Activity and callback, and the
 * live wrapper in taptap, set by InitSDK, through which WXEntryActivity reports the login result.
 * excuteNextAction, run once the licence check passes, sends the WeChat login request.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class ActivityE2W extends BaseWrapper {
	public static ActivityE2W taptap = null;

	protected Activity mActivity;
	protected GameCallback mCallback;

	@Override
	public void SetGameActivity(Activity activity, GameCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	@Override
	public void InitSDK() {
		taptap = this;
	}

	public Activity GetActivity() {
		return mActivity;
	}

	public void LoginCallBack(int code, String message) {
		mCallback.onLoginResult(code, message);
	}

	public void excuteNextAction() {
		String appId = ConfigParamEx.getInstance(mActivity).E2WAppid;
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId);
		api.registerApp(appId);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
	}
}
