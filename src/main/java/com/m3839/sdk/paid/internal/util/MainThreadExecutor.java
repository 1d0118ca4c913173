/*
 * Posts work to the main looper, where views may be touched.
 */
package com.m3839.sdk.paid.internal.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        HANDLER.post(task);
    }
}
