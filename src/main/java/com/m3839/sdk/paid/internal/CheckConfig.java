/*
 * Process-wide static holder for the settings given to checkLicense, read by the check activity
 * and the license client. init replaces all values at once and must run before any getter, since
 * activityRef is set only there.
 */
package com.m3839.sdk.paid.internal;

import android.app.Activity;

import com.m3839.sdk.paid.HykbCheckListener;

import java.lang.ref.WeakReference;

public class CheckConfig {
    /**
     * Held weakly so the host activity can be collected, after which getActivity returns null.
     */
    private static WeakReference<Activity> activityRef;
    private static String appId;
    private static String publicKey;
    private static int orientation;
    private static HykbCheckListener listener;

    public static void init(Activity activity, String appid, String pubKey, int orien, HykbCheckListener l) {
        activityRef = new WeakReference<>(activity);
        appId = appid;
        publicKey = pubKey;
        orientation = orien;
        listener = l;
    }

    public static Activity getActivity() {
        return activityRef.get();
    }

    public static String getAppId() {
        return appId;
    }

    static String getPublicKey() {
        return publicKey;
    }

    public static int getOrientation() {
        return orientation;
    }

    public static HykbCheckListener getListener() {
        return listener;
    }
}
