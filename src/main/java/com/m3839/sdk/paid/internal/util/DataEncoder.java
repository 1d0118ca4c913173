/*
 * Encodes the server token for storage.
 */
package com.m3839.sdk.paid.internal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class DataEncoder {

    /**
     * A null token becomes the empty string. Otherwise its UTF-8 bytes become one-line base64; for
     * example, "ab" gives "YWI=".
     */
    public static String encode(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
