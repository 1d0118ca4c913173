/*
 * Checks whether the current game has been bought by handing the check to a separately installed
 * game center app, and rate-limits that check with a stored timestamp. A single shared instance,
 * set up by one of the init overloads, holds the game package name, the allowed interval and the
 * verify listener. Static helpers read these through getInstance(), so init must run before any
 * check, save or timestamp lookup. checkSilently tests the network, the installed app's version
 * and the minimum version in that order, then starts the check screen. saveTime records a pass,
 * and isInLimitTime later reads it back.
 */
package com.m4399.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class M4399GameBoxClient {

    public static final String M4399_GAME_CENTER_PACKAGE = "com.m4399.gamecenter";

    /**
     * 打开登录页面
     */
    private static final String ACTION_LOGIN_GAME_BOX = "com.m4399.gamecenter.action.LOGIN";
    /**
     * 打开游戏中心验证页面
     */
    private static final String ACTION_CHECK_GAME_PAID = "com.m4399.gamecenter.action.CHECK_GAME_PAID";
    /**
     * 获取游戏中心验证数据
     */
    public static final String KEY_RESULT = "result";

    /**
     * 下载游戏中心用的地址
     */
    private static final String URL_DOWNLOAD_GAME_BOX = "http://app.4399.cn/";

    /**
     * 打开游戏详情地址
     */
    private static final String URL_GAME_DETAIL_BY_PACKAGE = "m4399://gameDetail?package=";

    /**
     * 未登录游戏中心
     */
    public static final int RESULT_NOT_LOGIN = 0x001;

    /**
     * 未购买该游戏
     */
    public static final int RESULT_NOT_PURCHASE = 0x002;

    /**
     * 该游戏已经购买
     */
    public static final int RESULT_PURCHASED = 0x003;

    /**
     * 验证失败
     */
    public static final int RESULT_FAILURE = 0x004;

    /**
     * 支持游戏中心验证的最低版本
     */
    public static final String GAME_BOX_MIN_VERSION_SUPPORT = "3.8.1";

    /**
     * 验证界面调用requestcode
     */
    public static final int REQUEST_CODE = 0x002;

    private static final String KEY_GAME_PACKAGE = "game_package";

    /**
     * Seven days in milliseconds (604800000); stays in effect if an init overload never sets
     * another value.
     */
    private long mLimitMillis = 1000 * 60 * 60 * 24 * 7;

    private String mPackageName;

    private OnVerifyListener mListener;

    private static M4399GameBoxClient client;

    private boolean showAnimation = true;


    private M4399GameBoxClient() {

    }

    /**
     * Lazily creates one shared instance; synchronized so two threads calling at once cannot each
     * build their own.
     */
    public static synchronized M4399GameBoxClient getInstance() {
        if (client == null) {
            client = new M4399GameBoxClient();
        }
        return client;
    }

    /**
     * Stores "<package>-<millis>" under the "check" preferences, which is the exact format that
     * isInLimitTime splits on the dash and parses.
     */
    void saveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("check", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("time_stamp", getInstance().getPackageName() + "-" + System.currentTimeMillis());
        editor.apply();
    }

    private void setShowPassAnimation(boolean animation) {
        showAnimation = animation;
    }

    protected boolean shouldShowPassAnimation() {
        return showAnimation;
    }

    /**
     * The result comes back to this fragment's onActivityResult under REQUEST_CODE; setPackage
     * makes only the game center app able to receive the intent.
     */
    static void startCheck(Fragment fragment) {
        Intent it = new Intent();
        it.setAction(ACTION_CHECK_GAME_PAID);
        it.setPackage(M4399_GAME_CENTER_PACKAGE);
        it.putExtra(KEY_GAME_PACKAGE, getInstance().getPackageName());
        fragment.startActivityForResult(it, REQUEST_CODE);
        // Passing zero for both animations makes the check screen appear with no transition.
        fragment.getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Same request as the fragment form, but the result goes to the activity's onActivityResult.
     */
    static void startCheck(Activity activity) {
        Intent it = new Intent();
        it.setAction(ACTION_CHECK_GAME_PAID);
        it.setPackage(M4399_GAME_CENTER_PACKAGE);
        it.putExtra(KEY_GAME_PACKAGE,  getInstance().getPackageName());
        activity.startActivityForResult(it, REQUEST_CODE);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Rejects a negative interval or a null listener before changing any field, so a failed call
     * leaves the earlier setup intact.
     */
    public void init(long limitMillis, String packageName, DefaultVerifyListener l) {
        if (limitMillis < 0) throw new IllegalArgumentException("limitMillis should not be less than zero");
        if (l == null) throw new IllegalArgumentException("mStepListener must not be null");
        this.mLimitMillis = limitMillis;
        this.mPackageName = packageName;
        this.mListener = l;
    }

    /**
     * Uses the same seven-day interval as the field default and does no argument checks.
     */
    public void init(String packageName, DefaultVerifyListener l) {
        this.mLimitMillis = 604800000;
        this.mPackageName = packageName;
        this.mListener = l;
    }

    interface OnStepListener {
        void onStepOut();
    }

    public interface OnVerifyListener {

        /**
         * 验证通过
         */
        void onVerifyPass(Activity activity);

        /**
         * 超过限制时间未有效验证
         */
        void onTimeOutOfLimit(Activity activity);

        void onPassInLimitTime(Activity activity);
    }

    public long getLimitMillis() {
        return mLimitMillis;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Returns false when there is no connectivity service, no active network, or the active
     * network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public OnVerifyListener getOnVerifyListener() {
        return mListener;
    }

    public static void openNetworkSetting(Context context) {
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(wifiIntent);
    }

    /**
     * 启动浏览器下载游戏中心
     */
    static void openDownloadGameBox(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(URL_DOWNLOAD_GAME_BOX);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 打开登录页面
     */
    static void openLogin(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN_GAME_BOX);
        context.startActivity(intent);
    }

    /**
     * 打开游戏详情页面
     */
    static void openGameDetail(Context context) {
        // Builds a deep-link URI by appending the stored package name; no action is set, so the
        // intent is resolved from its data alone.
        Intent it = new Intent();
        Uri uri = Uri.parse(URL_GAME_DETAIL_BY_PACKAGE + getInstance().getPackageName());
        it.setData(uri);
        context.startActivity(it);
    }

    /**
     * Any lookup failure, including the app not being installed, leaves the result as an empty
     * string, which checkSilently treats as "not available".
     */
    static String getGameBoxVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(M4399_GAME_CENTER_PACKAGE, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            //ignore
        }
        return versionName;
    }

    /**
     * Only true when a stored stamp exists, names this same game package, has a non-zero parsable
     * time, and is no older than the limit. For example, with a limit of 1000 ms, a stamp ending
     * in 5000 passes at time 6000 but fails at 6001.
     */
    public static boolean isInLimitTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("check", Activity.MODE_PRIVATE);
        String timeStamp = sp.getString("time_stamp", "");
        if (!TextUtils.isEmpty(timeStamp)) {
            // A package name holding a dash would split into more than two pieces and so never
            // match.
            String[] split = timeStamp.split("-");
            if (split != null && split.length == 2) {
                String gamePackage = split[0];
                if (!TextUtils.isEmpty(gamePackage) && getInstance().getPackageName().equals(gamePackage)) {
                    long lastCheckTime = 0;
                    try {
                        lastCheckTime = Long.valueOf(split[1]);
                    } catch (Exception e) {
                    }

                    if (lastCheckTime != 0 && System.currentTimeMillis() - lastCheckTime <= getInstance().getLimitMillis()) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * 按数字逐段比较版本号，非数字部分按0处理
     */
    public static int compareVersion(String version, String other) {
        // Example: "3.10" against "3.8.1" compares 3 with 3, then 10 with 8, and returns 1. A
        // missing part counts as 0, so "3.8" equals "3.8.0".
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = i < parts.length ? parseVersionPart(parts[i]) : 0;
            long otherPart = i < otherParts.length ? parseVersionPart(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parseVersionPart(String part) {
        try {
            // Drops everything from the first non-digit on, so "1-beta" gives 1. A part starting
            // with a non-digit becomes empty, fails to parse and counts as 0.
            return Long.parseLong(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each failed precondition calls onStepOut and returns at once; only a reachable network plus
     * an installed app at version 3.8.1 or newer starts the check screen.
     */
    public void checkSilently(final Activity activity, final OnStepListener listener) {
        boolean networkAvailable = isNetworkAvailable(activity);
        if (!networkAvailable) {
            listener.onStepOut();
            return;
        }
        String gameBoxVersion = getGameBoxVersion(activity);
        if (TextUtils.isEmpty(gameBoxVersion)) {
            listener.onStepOut();
            return;
        }
        int isLarger = compareVersion(gameBoxVersion, GAME_BOX_MIN_VERSION_SUPPORT);
        if (isLarger >= 0) {
            startCheck(activity);
        } else {
            listener.onStepOut();
        }
    }

    public void openCheckFlowPage(Context context){
        context.startActivity(new Intent(context, CheckActivity.class));
    }

    /**
     * Declaring the timeout callback final and empty means listeners built from this class can
     * never react to an expired interval. The init overloads accept only this type.
     */
    public static abstract class DefaultVerifyListener implements OnVerifyListener {

        @Override
        public final void onTimeOutOfLimit(Activity activity) {

        }

    }

}
