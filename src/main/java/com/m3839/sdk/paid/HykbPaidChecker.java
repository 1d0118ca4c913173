/*
 * Public entry point for the license check. It validates the caller's activity, app id, public key
 * and listener, stores them in CheckConfig with portrait orientation fixed, and then starts
 * HykbCheckActivity, which runs the check and reports back through the listener. It also turns
 * debug logging on or off.
 */
package com.m3839.sdk.paid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.m3839.sdk.paid.internal.CheckConfig;
import com.m3839.sdk.paid.internal.HykbCheckActivity;
import com.m3839.sdk.paid.internal.exception.CheckException;
import com.m3839.sdk.paid.internal.util.Logger;

/**
 * 验证用户权限和激活,code由验证结果码定义
 * ·100：成功
 * ·1001：时间戳验证失败（时间戳已过期）
 * ·2002：数字签名错误
 * ·103：用户未购买该游戏
 * ·5001：用户登录信息过期，请重新登录
 */
public class HykbPaidChecker {

    
    /**
     * Each invalid argument throws CheckException before any state is stored, so a failed call
     * leaves earlier CheckConfig values untouched. A valid call overwrites them, and the listener
     * later receives onAllowEnter or onReject with codes such as 20001.
     */
    public static void checkLicense(Activity context,String appId,
                                    String publickey, HykbCheckListener listener) {
        if (context == null) {
            throw new CheckException("The context cannot be null");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new CheckException("The AppId cannot be empty");
        }
        if (TextUtils.isEmpty(publickey)) {
            throw new CheckException("The publicKey cannot be empty");
        }
        if (listener == null) {
            throw new CheckException("The hykbcheckListener cannot be null");
        }
        CheckConfig.init(context,appId,publickey,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, listener);
        launchCheckActivity(context);
    }

    
    private static void launchCheckActivity(Activity context) {
        Intent intent = new Intent(context, HykbCheckActivity.class);
        context.startActivity(intent);
    }

    
    public static void setDebugLog(boolean isLogEnable) {
        Logger.setLogEnabled(isLogEnable);
    }
}
