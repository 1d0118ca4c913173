/*
 * Stand-in for the WeChat SDK (a sign-in service, outside code): WeChat's answer; errCode 0 is
 * success.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
