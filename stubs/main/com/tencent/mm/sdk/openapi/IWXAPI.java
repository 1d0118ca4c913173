/*
 * Stand-in for the WeChat SDK (a sign-in service, outside code). sendReq hands a login request to
 * the WeChat app (package com.tencent.mm) in an Intent; WeChat answers by opening the app's
 * WXEntryActivity with the extras below, which handleIntent turns into a SendAuth.Resp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    String WECHAT_PACKAGE = "com.tencent.mm";
    String EXTRA_APP_ID = "wx_app_id";
    String EXTRA_COMMAND = "wx_command_type";
    String EXTRA_SCOPE = "wx_scope";
    String EXTRA_ERR_CODE = "wx_resp_err_code";
    String EXTRA_CODE = "wx_resp_code";

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
