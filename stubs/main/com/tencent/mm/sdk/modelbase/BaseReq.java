/*
 * Stand-in for the WeChat SDK (a sign-in service, outside code): a request to or from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
