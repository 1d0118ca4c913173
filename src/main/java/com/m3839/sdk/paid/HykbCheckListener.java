/*
 * The game's answer from checkLicense: entry allowed, or rejected with a code and a message.
 */
package com.m3839.sdk.paid;

public interface HykbCheckListener {

    void onAllowEnter();

    void onReject(int code, String message);
}
