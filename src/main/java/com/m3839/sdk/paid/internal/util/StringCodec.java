/*
 * The SDK keeps one of its own strings hidden in an encoded form. That string is not decoded here:
 * decode hands its text back unchanged, so the value it feeds stays the encoded text.
 */
package com.m3839.sdk.paid.internal.util;

public class StringCodec {

    public static String decode(String text) {
        return text;
    }
}
