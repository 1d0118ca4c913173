/*
 * Gives the display's width and height in pixels as the given context's resources report them in
 * their current display metrics.
 */
package com.m3839.sdk.paid.internal.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
