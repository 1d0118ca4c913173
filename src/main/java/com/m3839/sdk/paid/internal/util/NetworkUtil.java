/*
 * Whether the device has a connected network; the check is the one the first store's client makes.
 */
package com.m3839.sdk.paid.internal.util;

import android.content.Context;

import com.m4399.paysdk.M4399GameBoxClient;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return M4399GameBoxClient.isNetworkAvailable(context);
    }
}
