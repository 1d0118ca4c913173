/*
 * Screen that walks the player through four checks in order: network, external client app version,
 * account login and purchase. It reports the outcome to the listener stored in CheckConfig.
 * checkStep records the stage reached (0 network, 1 version, 2 login, 3 server check), so the
 * broadcast receiver can rerun the right step when connectivity changes. Login is handed to the
 * client app through startActivityForResult, and the returned credentials are kept in fields and
 * passed to LicenseCheckClient, whose ResultCallback answers through onResult or onFailed. Leaving
 * by back, home, menu or closing system dialogs is reported as a rejection.
 */
package com.m3839.sdk.paid.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.m3839.sdk.paid.internal.util.ActivityUtil;
import com.m3839.sdk.paid.internal.util.DataEncoder;
import com.m3839.sdk.paid.internal.util.HashUtil;
import com.m3839.sdk.paid.internal.util.Logger;
import com.m3839.sdk.paid.internal.util.NetworkUtil;
import com.m3839.sdk.paid.internal.util.ResourceUtil;
import com.m3839.sdk.paid.internal.util.SafetyChecker;
import com.m3839.sdk.paid.internal.util.StringCodec;
import com.m3839.sdk.paid.internal.util.UserInfoStore;
import com.m3839.sdk.paid.internal.fcm.FcmManager;

public class HykbCheckActivity extends Activity implements View.OnClickListener, LicenseCheckClient.ResultCallback {

    private CheckViewHolder viewHolder;
    private LicenseCheckClient licenseClient;
    private NetworkAndHomeChangedReceiver networkReceiver;

    /**
     * Only values 0 and 3 trigger a retry in the receiver; a network change during steps 1 or 2
     * reruns nothing.
     */
    private int checkStep = 0;

    /**
     * Credentials from the login result stay set after requestCheck, so a network-triggered retry,
     * the user id match in onResult and allowEnter can reuse them.
     */
    private String userId;
    private String userToken;
    private String userType;
    private String timeStamp;
    private String userNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read from CheckConfig, so checkLicense must have called init before this
        // activity starts.
        setRequestedOrientation(CheckConfig.getOrientation()); //设置为透传屏幕方向
        setContentView(ResourceUtil.getLayoutId(this, "hykb_activity_check"));
        // The view holder must exist before the receiver is registered and the checks begin, since
        // both update it.
        viewHolder = new CheckViewHolder(this);
        viewHolder.setClickListener(this);
        licenseClient = new LicenseCheckClient(this);
        registerNetworkReceiver();
        runSafetyCheck();
    }

    private void registerNetworkReceiver() {
        //注册监听网络和Home键的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home or opens recents,
        // which onKeyDown does not receive; the receiver treats it as closing the check.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        networkReceiver = new NetworkAndHomeChangedReceiver();
        registerReceiver(networkReceiver, filter);
    }

    private void runSafetyCheck() {
        // An unsafe environment only shows a toast; the network check runs regardless.
        if (!SafetyChecker.getInstance().isSafe()) {
            Toast.makeText(this,"当前手机环境存在风险",Toast.LENGTH_SHORT).show();
        }
        checkNetwork();
    }

    private void checkNetwork() {
        // Resetting to 0 lets the receiver retry this step when connectivity returns; on failure
        // the flow stops here until then.
        checkStep = 0;
        if (NetworkUtil.isConnected(this)) {
            viewHolder.setNetworkState(CheckViewHolder.STATE_PASS);
            checkHykbVersion();
        } else {
            viewHolder.setNetworkState(CheckViewHolder.STATE_REJECT);
        }

    }

    private void checkHykbVersion() {
        checkStep = 1;
        String version = ActivityUtil.getHykbVersion(this);
        if (!TextUtils.isEmpty(version)) {
            final String minVersion = "1.5.4.7";
            if (version.compareTo(minVersion) < 0) {
                viewHolder.setAppState(CheckViewHolder.STATE_REJECT);
                viewHolder.setBottomTip("当前快爆版本过低，请安装最新版");
            } else {
                viewHolder.setAppState(CheckViewHolder.STATE_PASS);
                beginLogin();
            }
        } else {
            // An empty version means the client app was not found; the reject state reveals the
            // download button.
            viewHolder.setAppState(CheckViewHolder.STATE_REJECT);
        }
    }

    private void beginLogin() {
        checkStep = 2;
        //check login
        startLoginVerify(false);
    }

    /**
     * needAutoLogin is false on the automatic first attempt and true when the user taps the login
     * button. If the client app is not installed, nothing is started and the flow waits.
     */
    private void startLoginVerify(boolean needAutoLogin) {
        //跳转到快爆登录验证
        if (ActivityUtil.isHykbInstalled(this)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.xmcy.hykb",
                    "com.xmcy.hykb.app.ui.mine.PaySdkVerifyActivity");
            intent.setComponent(componentName);
            intent.putExtra("app_id", CheckConfig.getAppId());//游戏id
            intent.putExtra("app_orientation", CheckConfig.getOrientation());
            String sdkInfo = ActivityUtil.getAppFingerprint(this);
            Logger.debug("paidcheck", sdkInfo);
            // sign_info carries the digest of the decoded salt followed by the app fingerprint.
            String saltStr = StringCodec.decode("anJLek1HRkpEMjdt");
            saltStr += sdkInfo;
            intent.putExtra("sign_info", HashUtil.digest(saltStr));
            intent.putExtra("user_info_sdk_quest", "login_from_paysdk");
            intent.putExtra("need_auto_intent_login", needAutoLogin);
            // Request code 1001 routes the login reply to the first branch of onActivityResult.
            startActivityForResult(intent, 1001);
        }
    }



    private void requestCheck( String userId, String userType,
                               String userToken, String timeStamp){
        // Step 3 is set before the connectivity test, so a later reconnect resends the request
        // with the stored credentials.
        checkStep = 3;
        if (!NetworkUtil.isConnected(this)) {
            viewHolder.setBottomTip("请检测网络");
        } else {
            viewHolder.setBottomTip("");
            try {
                    // Exceptions from fingerprinting or from building the request are printed and
                    // swallowed, which leaves the screen as it is and fires no callback.
                    final String deviceInfo = ActivityUtil.getAppFingerprint(this);
                    licenseClient.requestCheck(CheckConfig.getAppId(),
                            userId, userType, userToken, deviceInfo,timeStamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == ResourceUtil.getId(this, "btn_check_download")) {
            //跳转下载快爆
            ActivityUtil.openHykbDownload(this);
            // The player is sent to download the client app, and the check ends as a rejection
            // with code 20002.
            rejectEnter(20002,"not install hykb app");
            finish();
        } else if (i == ResourceUtil.getId(this, "btn_check_login")) {
            //快爆版本已安装，去登录
            startLoginVerify(true);
        } else if (i == ResourceUtil.getId(this, "btn_check_purchase")) {
            // Opening the game's detail page also ends the check, rejected with 20003.
            openGameDetail();
            finish();
            rejectEnter(20003,"not purchase this game");//游戏未购买
        }
    }

    public void openGameDetail() {
        if (ActivityUtil.isHykbInstalled(this)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.xmcy.hykb",
                    "com.xmcy.hykb.app.ui.splash.SplashActivity");
            intent.setComponent(componentName);
            // The host game's package name is passed so the client app receives which game is
            // meant.
            intent.putExtra("packagename_paysdk", getApplication().getPackageName());//游戏包名
            intent.putExtra("gamedetail_sdk_quest", "gamedetail_from_paysdk");
            startActivityForResult(intent, 1002);
        }
    }

    private void rejectEnter(int code, String msg) {
        // getListener returns whatever checkLicense stored; this runs on the main thread.
        CheckConfig.getListener().onReject(code, msg);
    }

    /**
     * ucid is the extra field of the server result. It goes to FcmManager together with the stored
     * login fields, after the listener has been told to allow entry.
     */
    private void allowEnter(String ucid) {
        CheckConfig.getListener().onAllowEnter();
        finish();
        //once the check is passed, start FcmManager here.
        FcmManager.getInstance().start(CheckConfig.getActivity(), ucid, userId, userNick, userType);
    }

    // 主要用来监听快爆游戏激活的充值购买结果
    @Override
    public void onResult(CheckResult result) {
        if (result.isSuccess()) {
            //匹配正确的用户，保存结果
            if (!TextUtils.isEmpty(userId) && userId.equals(result.getUserId())) {
                // The server token is encoded and persisted through UserInfoStore before entry is
                // allowed.
                UserInfoStore.save(this, DataEncoder.encode(result.getToken()));
                viewHolder.setPurchaseState(CheckViewHolder.STATE_PASS);
                allowEnter(result.getExtra());
            } else {
                viewHolder.setPurchaseState(CheckViewHolder.STATE_REJECT);
            }
        } else {
            handleResultCode(result.getCode());
        }
    }

    /**
     * 103 shows the purchase button, 1001 and 2002 end the check as rejected, and 5001 resets the
     * purchase row and asks for a fresh login. Any other code, including the empty one from an
     * empty decrypted reply, changes nothing.
     */
    private void handleResultCode(String code) {
        if ("103".equals(code)) {
            viewHolder.setPurchaseState(CheckViewHolder.STATE_REJECT);
        } else if ("1001".equals(code)) {
            onFailed(Integer.valueOf("1001"), "时间戳过期");
        } else if ("2002".equals(code)) {
            onFailed(Integer.valueOf("2002"), "签名错误");
        } else if ("5001".equals(code)) {
            viewHolder.setPurchaseState(CheckViewHolder.STATE_INIT);
            viewHolder.setBottomTip("登录过期，请到快爆重新登录");
        }
    }

    /**
     * Network and server errors from LicenseCheckClient, such as 20004, pass straight to the
     * listener as rejections while the screen stays open.
     */
    @Override
    public void onFailed(int code, String errorMsg) {
        rejectEnter(code, errorMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcess = false;
        // Returning true consumes the key; every other key falls through to false so default
        // handling applies.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                // Each of these keys closes the screen and reports rejection 20001.
                finish();
                rejectEnter(20001,"illegal close check");
                isProcess = true;
                break;
            default:
                break;
        }
        return isProcess;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(networkReceiver);
    }

    public class NetworkAndHomeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                //网络变化时重新执行当前步骤
                if (checkStep == 0) {
                    checkNetwork();
                } else if( checkStep == 3) {
                    requestCheck(userId, userType, userToken, timeStamp);
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                finish();
                rejectEnter(20001,"illegal close check");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // 100 signals a completed login. All four credentials must be non-empty before the
            // server request is sent; userNick may be empty.
            if (resultCode == 100) {
                if (data != null) {
                    userId = data.getStringExtra("user_info_sdk_id");
                    userToken = data.getStringExtra("user_info_sdk_token");
                    userType = data.getStringExtra("user_info_sdk_type");
                    timeStamp = data.getStringExtra("time_stamp");
                    userNick = data.getStringExtra("user_info_sdk_nick");
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userType) &&
                            !TextUtils.isEmpty(userToken) && ! TextUtils.isEmpty(timeStamp)) {
                        viewHolder.setUserState(CheckViewHolder.STATE_PASS);
                        requestCheck(userId, userType, userToken, timeStamp);
                    } else {
                        viewHolder.setUserState(CheckViewHolder.STATE_REJECT);
                    }
                }
            } else if (resultCode == 2002) {
                //登录时跳转失败通知
                String failMsg = data.getStringExtra("user_info_sdk_failmsg");
                // 2002 means the client app reported a failure, and its message is shown under the
                // user row.
                viewHolder.setUserState(CheckViewHolder.STATE_REJECT);
                viewHolder.setBottomTip(failMsg);
            }
        } else if (requestCode == 1002) {
            // Only the failure code is handled for the detail page; other results leave the screen
            // unchanged.
            if (resultCode == 2002) {
                //跳转失败通知
                String failMsg = data.getStringExtra("user_info_sdk_failmsg");
                viewHolder.setPurchaseState(CheckViewHolder.STATE_REJECT);
                viewHolder.setBottomTip(failMsg);
            }
        }
    }
}
