/*
 * What the SDK asks of the phone: the store app's presence and version, this app's signing
 * fingerprint, the store app's download page, and whether this app is in the background.
 */
package com.m3839.sdk.paid.internal.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class ActivityUtil {

    private static final String HYKB_PACKAGE = "com.xmcy.hykb";

    public static boolean isHykbInstalled(Context context) {
        return !TextUtils.isEmpty(getHykbVersion(context));
    }

    /** The store app's versionName, "" when it is not installed. */
    public static String getHykbVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(HYKB_PACKAGE, 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** MD5 digest of this app's signing certificates. */
    @SuppressWarnings("deprecation")
    public static String getAppFingerprint(Context context) {
        StringBuilder certificates = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    certificates.append(signature.toCharsString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package info: the digest of no certificate
        }
        return HashUtil.digest(certificates.toString());
    }

    public static void openHykbDownload(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HYKB_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
