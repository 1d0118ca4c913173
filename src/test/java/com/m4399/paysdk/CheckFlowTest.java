/*
 * Robolectric tests of the launch flow through the store app's paid check. SetActivity finishes
 * itself and opens CheckActivity, which shows network, store-app and purchase rows. When the store
 * app is present, CheckActivity sends it a check request whose answer selects the purchase row's
 * text and its action. Result 3 counts as purchased: it saves a time stamp and then starts the
 * game activity. While a saved stamp is still within the limit time, the page starts the game
 * without waiting when the store app is missing. The tests confirm steps through views, started
 * intents and log lines under the east2west tag.
 */
package com.m4399.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.shown;
import static testsupport.Views.text;
import static testsupport.Views.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.mellevex.icelakes.TapTap.SetActivity;
import com.mellevex.icelakes.TapTap.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class CheckFlowTest {
    private static final String STORE_APP = "com.m4399.gamecenter";
    private static final String CHECK_ACTION = "com.m4399.gamecenter.action.CHECK_GAME_PAID";

    /** Starts the app from its launcher and follows into the page it opens. */
    private Activity launch() {
        // The launcher finishes itself after starting the check page, and the page is then built
        // from the intent it sent.
        SetActivity launcher = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(CheckActivity.class, opened).setup().get();
    }

    /** The store app answers the check request that the page sent it. */
    private static void storeAnswers(Activity page, Integer result) {
        Intent request = shadowOf(page).getNextStartedActivity();
        assertEquals(CHECK_ACTION, request.getAction());
        assertEquals(STORE_APP, request.getPackage());
        Intent data = result == null ? null : new Intent().putExtra("result", result);
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent click(Activity page, String name) {
        view(page, name).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void launchOpensCheckFlowPageWithoutStoreApp() {
        Activity page = launch();
        assertEquals("网络已连接", text(page, "tv_network_title"));
        assertEquals("未安装游戏盒", text(page, "tv_install_title"));
        assertEquals("立即安装", text(page, "tv_install_action"));
        assertTrue(shown(page, "tv_install_action"));
        assertFalse(shown(page, "tv_purchase_action"));
        // With no store app, the install action opens the store's download site.
        assertEquals("http://app.4399.cn/", click(page, "tv_install_action").getDataString());
    }

    @Test
    public void noNetworkOffersNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page offers the Wi-Fi settings in place of the install
        // action.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity page = launch();
        assertEquals("网络未连接", text(page, "tv_network_title"));
        assertTrue(shown(page, "tv_set_network_action"));
        assertFalse(shown(page, "tv_install_action"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click(page, "tv_set_network_action").getAction());
    }

    @Test
    public void storeAppVersionIsComparedNumerically() {
        // 3.7.9 is too low and no check request is sent. 3.10.0 passes, which a text comparison
        // would not allow, since "3.10.0" sorts before "3.7.9".
        Phone.installApp(STORE_APP, "3.7.9");
        Activity page = launch();
        assertEquals("游戏盒版本过低", text(page, "tv_install_title"));
        assertEquals("立即升级", text(page, "tv_install_action"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        Phone.installApp(STORE_APP, "3.10.0");
        page = launch();
        assertEquals("已安装游戏盒", text(page, "tv_install_title"));
        assertFalse(shown(page, "tv_install_action"));
        assertTrue(shown(page, "progress_purchase"));
        storeAnswers(page, 2);
    }

    @Test
    public void eachUnpaidAnswerShowsItsRowAndButton() {
        Phone.installApp(STORE_APP, "3.8.1");
        Activity page = launch();
        // Answer 1 means not logged in: the action opens the store app's login.
        storeAnswers(page, 1);
        assertEquals("未登录游戏盒", text(page, "tv_purchase_title"));
        assertEquals("立即登录", text(page, "tv_purchase_action"));
        assertEquals("com.m4399.gamecenter.action.LOGIN", click(page, "tv_purchase_action").getAction());

        page = launch();
        // Answer 2 means not purchased: the action opens the store app's game detail page for this
        // package.
        storeAnswers(page, 2);
        assertEquals("未购买该游戏", text(page, "tv_purchase_title"));
        assertEquals("立即购买", text(page, "tv_purchase_action"));
        assertEquals("m4399://gameDetail?package=" + SetActivity.packageName,
                click(page, "tv_purchase_action").getDataString());

        page = launch();
        // No answer data shows a failure. The retry sends the check request again, shows progress,
        // and saves no stamp.
        storeAnswers(page, null);
        assertEquals("验证失败", text(page, "tv_purchase_title"));
        assertEquals("重试", text(page, "tv_purchase_action"));
        assertEquals(CHECK_ACTION, click(page, "tv_purchase_action").getAction());
        assertTrue(shown(page, "progress_purchase"));
        assertFalse(M4399GameBoxClient.isInLimitTime(page));
    }

    @Test
    public void purchasedSavesTimeShowsPassAndStartsGame() {
        Phone.installApp(STORE_APP, "3.8.1");
        Activity page = launch();
        // Answer 3 marks the row as purchased and saves a stamp, so the limit time starts.
        storeAnswers(page, 3);
        assertEquals("已购买该游戏", text(page, "tv_purchase_title"));
        assertTrue(shown(page, "iv_purchased_ok"));
        assertTrue(M4399GameBoxClient.isInLimitTime(page));

        // Within three seconds the pass tip shows, the game activity starts, and the page
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(page, "tv_verify_pass_tip"));
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertTrue(logged("onVerifyPass onEnter"));
    }

    @Test
    public void withinLimitTheCheckRunsSilently() {
        Activity earlier = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Saving a stamp first puts this package inside its limit time.
        M4399GameBoxClient.getInstance().saveTime(earlier);

        // no store app: the game starts at once
        Activity page = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertTrue(shown(page, "tv_checking"));
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logged("onPassInLimitTime onEnter"));
        assertFalse(logged("onVerifyPass onEnter"));

        // Even within the limit, an installed store app still receives the request, and a
        // purchased answer goes through the normal pass.
        Phone.installApp(STORE_APP, "3.8.1");
        page = Robolectric.buildActivity(CheckActivity.class).setup().get();
        storeAnswers(page, 3);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logged("onVerifyPass onEnter"));
    }

    @Test
    public void limitTimeNeedsThisPackageAndAFreshStamp() {
        Context context = RuntimeEnvironment.getApplication();
        // Stamps are read as "<package>-<milliseconds>" and must name the package given to init.
        M4399GameBoxClient.getInstance().init(SetActivity.packageName, null);
        long now = System.currentTimeMillis();
        // A stamp for another package is not counted. One 8 days old is expired, while one 6 days
        // old still counts.
        stamp(context, "com.other.game-" + now);
        assertFalse(M4399GameBoxClient.isInLimitTime(context));
        stamp(context, SetActivity.packageName + "-" + (now - 8L * 24 * 60 * 60 * 1000));
        assertFalse(M4399GameBoxClient.isInLimitTime(context));
        stamp(context, SetActivity.packageName + "-" + (now - 6L * 24 * 60 * 60 * 1000));
        assertTrue(M4399GameBoxClient.isInLimitTime(context));
    }

    private static void stamp(Context context, String value) {
        // commit writes synchronously, so the check on the next line reads the new stamp.
        context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putString("time_stamp", value).commit();
    }

    private static boolean logged(String message) {
        // Matches whole messages only, so "onVerifyPass onEnter" does not match "onPassInLimitTime
        // onEnter".
        return ShadowLog.getLogsForTag("east2west").stream().anyMatch(item -> item.msg.equals(message));
    }
}
