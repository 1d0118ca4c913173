/*
 * Stand-in for the store's licence service (outside code). A licence service is not rebuilt here:
 * check always refuses, so the callback's onLicenseSuccess is never called; the refusal is logged.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.util.Log;

public class TapTapLicense {

    public interface LicenseCallback {
        void onLicenseSuccess();
    }

    private static LicenseCallback callback;

    public static void setLicenseCallback(LicenseCallback licenseCallback) {
        callback = licenseCallback;
    }

    public static void check(Activity activity) {
        Log.w("TapTapLicense", "licence stand-in: the licence of " + activity.getPackageName()
                + " is refused (callback set: " + (callback != null) + ")");
    }
}
