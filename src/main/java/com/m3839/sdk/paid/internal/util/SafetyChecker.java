/*
 * Tells whether the phone looks safe to run the check on: a rooted phone, one with an su binary on
 * the usual paths, is not.
 */
package com.m3839.sdk.paid.internal.util;

import java.io.File;

public class SafetyChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    private static final SafetyChecker INSTANCE = new SafetyChecker();

    public static SafetyChecker getInstance() {
        return INSTANCE;
    }

    public boolean isSafe() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return false;
        }
        return true;
    }
}
