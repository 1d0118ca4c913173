/*
 * Keeps the encoded token of the last passed check in the SDK's SharedPreferences.
 */
package com.m3839.sdk.paid.internal.util;

import android.content.Context;

public class UserInfoStore {

    public static void save(Context context, String encodedToken) {
        context.getSharedPreferences("hykb_paid_user", Context.MODE_PRIVATE)
                .edit().putString("user_token", encodedToken).apply();
    }
}
