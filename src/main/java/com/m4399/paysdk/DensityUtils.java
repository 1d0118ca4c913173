/*
 * Converts a dp length to pixels for the screen density, rounding to nearest.
 */
package com.m4399.paysdk;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
