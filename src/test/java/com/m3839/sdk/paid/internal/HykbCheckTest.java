/*
 * Robolectric tests that run the paid-licence check from HykbPaidChecker.checkLicense through the
 * HykbCheckActivity it starts, against a LicenseServerStub whose address reaches the checker
 * through the hykb.check.url system property. Each test starts the check from a freshly built game
 * activity, then drives it by installing the store app at a given version, answering its login
 * request, changing connectivity or sending broadcasts. It reads the step texts on the screen and
 * the messages the RecordingListener was told. setUp points the property at a new server before
 * each test, and tearDown closes that server and turns debug logging off so neither carries into
 * the next test.
 */
package com.m3839.sdk.paid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.shown;
import static testsupport.Views.text;
import static testsupport.Views.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.m3839.sdk.paid.HykbPaidChecker;
import com.m3839.sdk.paid.internal.exception.CheckException;
import com.mellevex.icelakes.TapTap.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubserver.LicenseServerStub;
import testsupport.Phone;
import testsupport.RecordingListener;

@RunWith(RobolectricTestRunner.class)
public class HykbCheckTest {
    private static final String STORE_APP = "com.xmcy.hykb";
    private LicenseServerStub server;
    private Activity game;
    private final RecordingListener recorder = new RecordingListener();
    /**
     * told is the recorder's own list, so the assertions see every reported message in the order
     * the check reported it.
     */
    private final List<String> told = recorder.told;

    @Before
    public void setUp() throws Exception {
        server = new LicenseServerStub();
        // The checker reads its server address from this property; httpErrorRejectsWithItsStatus
        // shows this by pointing it at a path the server does not serve.
        System.setProperty("hykb.check.url", server.url());
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        HykbPaidChecker.setDebugLog(false);
    }

    /**
     * checkLicense does not build the check screen itself: it starts an activity from the game.
     * The screen is therefore built from that exact recorded intent, so the extras passed to
     * checkLicense reach it.
     */
    private HykbCheckActivity startCheck() {
        HykbPaidChecker.checkLicense(game, "app-1", server.publicKey(), recorder);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(HykbCheckActivity.class, started).setup().get();
    }

    /** The store app's login screen answers with a logged-in player. */
    private static void loggedIn(Activity check) {
        // The check must have opened the store app's verify screen for app-1. Result code 100 with
        // the user id, token, type, timestamp and nick extras is the answer that the check treats
        // as a logged-in player.
        Intent login = shadowOf(check).getNextStartedActivity();
        assertEquals("com.xmcy.hykb.app.ui.mine.PaySdkVerifyActivity", login.getComponent().getClassName());
        assertEquals("app-1", login.getStringExtra("app_id"));
        shadowOf(check).receiveResult(login, 100, new Intent().putExtra("user_info_sdk_id", "10001")
                .putExtra("user_info_sdk_token", "tok").putExtra("user_info_sdk_type", "1")
                .putExtra("time_stamp", "1700000000").putExtra("user_info_sdk_nick", "nick"));
    }

    @Test
    public void badArgumentsThrowBeforeAnythingStarts() {
        // Each of a null activity, an empty app id, a null key and a null listener throws
        // CheckException straight away, and the assertion after these calls shows no screen was
        // started.
        assertThrows(CheckException.class, () -> HykbPaidChecker.checkLicense(null, "app-1", "key", recorder));
        assertThrows(CheckException.class, () -> HykbPaidChecker.checkLicense(game, "", "key", recorder));
        assertThrows(CheckException.class, () -> HykbPaidChecker.checkLicense(game, "app-1", null, recorder));
        assertThrows(CheckException.class, () -> HykbPaidChecker.checkLicense(game, "app-1", "key", null));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void checkRunsToTheServersRefusalAndThePurchaseButtonRejects() {
        Phone.installApp(STORE_APP, "1.5.5.1");
        HykbCheckActivity check = startCheck();
        assertEquals("网络连接正常", text(check, "tv_check_network"));
        assertEquals("已安装好游快爆", text(check, "tv_check_app"));
        loggedIn(check);
        assertEquals("已登录快爆账号", text(check, "tv_check_user"));
        // The purchase answer comes back from the server off the main thread, so the test polls
        // until its button shows instead of reading the text at once.
        Phone.waitUntil(() -> shown(check, "btn_check_purchase"));
        assertEquals("快爆账号未购买过该游戏", text(check, "tv_check_purchase"));
        // The refusal is only shown at this point; nothing is reported to the listener until the
        // player presses the purchase button.
        assertTrue(told.isEmpty());

        view(check, "btn_check_purchase").performClick();
        // The press reports code 20003, finishes the check screen and opens the store app's splash
        // screen.
        assertEquals(List.of("20003 not purchase this game"), told);
        assertTrue(check.isFinishing());
        assertEquals("com.xmcy.hykb.app.ui.splash.SplashActivity",
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingOrOldStoreApp() {
        HykbCheckActivity check = startCheck();
        assertEquals("未检测到好游快爆", text(check, "tv_check_app"));
        // With no store app the check stops at the app step and never opens the login screen.
        assertNull(shadowOf(check).getNextStartedActivity());
        view(check, "btn_check_download").performClick();
        assertEquals("market://details?id=com.xmcy.hykb", shadowOf(check).getNextStartedActivity().getDataString());
        // The download button opens the store app's market page, then reports 20002 and closes the
        // check.
        assertEquals(List.of("20002 not install hykb app"), told);
        assertTrue(check.isFinishing());

        Phone.installApp(STORE_APP, "1.5.4.6");
        check = startCheck();
        assertTrue(shown(check, "btn_check_download"));
        assertEquals("当前快爆版本过低，请安装最新版", text(check, "tv_check_bottom_tip"));
    }

    @Test
    public void failedLoginShowsItsMessageAndTheLoginButtonRetries() {
        Phone.installApp(STORE_APP, "1.5.5.1");
        HykbCheckActivity check = startCheck();
        Intent login = shadowOf(check).getNextStartedActivity();
        // The first login request asks the store app not to log in automatically. The login
        // button's retry in the next lines asks for automatic login.
        assertFalse(login.getBooleanExtra("need_auto_intent_login", true));
        // Result code 2002 counts as a failed login: the user row stays not logged in, and the
        // store app's fail message is shown as the bottom tip.
        shadowOf(check).receiveResult(login, 2002, new Intent().putExtra("user_info_sdk_failmsg", "登录失败"));
        assertEquals("未登录快爆账号", text(check, "tv_check_user"));
        assertEquals("登录失败", text(check, "tv_check_bottom_tip"));

        view(check, "btn_check_login").performClick();
        assertTrue(shadowOf(check).getNextStartedActivity().getBooleanExtra("need_auto_intent_login", false));
    }

    @Test
    public void reconnectingRetriesTheNetworkStep() {
        Phone.installApp(STORE_APP, "1.5.5.1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check stops at the network step, shows the check-network tip
        // and starts no login.
        shadowOf(cm).setActiveNetworkInfo(null);
        HykbCheckActivity check = startCheck();
        assertEquals("请检测网络", text(check, "tv_check_bottom_tip"));
        assertNull(shadowOf(check).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connectivity broadcast makes the check run the network step again. Once it passes, the
        // flow continues to login and the purchase step, as in a fresh check.
        check.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitUntil(() -> true);
        assertEquals("网络连接正常", text(check, "tv_check_network"));
        loggedIn(check);
        Phone.waitUntil(() -> shown(check, "btn_check_purchase"));
    }

    @Test
    public void leavingTheCheckRejects() {
        HykbCheckActivity check = startCheck();
        // Closing system dialogs, as the Home key does, counts as leaving the check. It is
        // reported as 20001 off the test thread, so the test waits for the single report.
        check.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Phone.waitUntil(() -> told.size() == 1);
        assertTrue(check.isFinishing());

        check = startCheck();
        // The back key also rejects with 20001 and finishes the screen, so two identical reports
        // are expected.
        check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(check.isFinishing());
        assertEquals(List.of("20001 illegal close check", "20001 illegal close check"), told);
    }

    @Test
    public void serverCodesOtherThanRefusal() {
        Phone.installApp(STORE_APP, "1.5.5.1");
        HykbCheckActivity check = startCheck();
        // Codes are fed to onResult directly, without a server. 1001 and 2002 are each reported
        // with their own text. 5001 only puts the purchase row back to its question and shows the
        // login-expired tip.
        check.onResult(new CheckResult("1001"));
        check.onResult(new CheckResult("2002"));
        assertEquals(List.of("1001 时间戳过期", "2002 签名错误"), told);

        check.onResult(new CheckResult("5001"));
        assertEquals("快爆账号是否已购买过该游戏", text(check, "tv_check_purchase"));
        assertEquals("登录过期，请到快爆重新登录", text(check, "tv_check_bottom_tip"));
    }

    @Test
    public void httpErrorRejectsWithItsStatus() {
        // The server answers this path with HTTP 404, and the reported message starts with that
        // status.
        System.setProperty("hykb.check.url", server.address() + "/missing");
        Phone.installApp(STORE_APP, "1.5.5.1");
        HykbCheckActivity check = startCheck();
        loggedIn(check);
        Phone.waitUntil(() -> !told.isEmpty());
        assertTrue(told.get(0), told.get(0).startsWith("404 "));
    }

    @Test
    public void debugLogSwitch() {
        Phone.installApp(STORE_APP, "1.5.5.1");
        // setDebugLog decides whether the check writes lines under the paidcheck tag.
        HykbPaidChecker.setDebugLog(true);
        startCheck();
        assertFalse(ShadowLog.getLogsForTag("paidcheck").isEmpty());

        // The log is cleared so that only lines from the second run, made with logging off, are
        // counted.
        ShadowLog.clear();
        HykbPaidChecker.setDebugLog(false);
        startCheck();
        assertTrue(ShadowLog.getLogsForTag("paidcheck").isEmpty());
    }
}
