/*
 * Robolectric tests of the playtime-limit session run by FcmManager and CountdownController. These
 * are process-wide singletons, so setUp waits for any heartbeat still running on the background
 * pool, resets their private state by reflection, and starts a fresh session whose first heartbeat
 * meets a refused address. Most tests feed server replies straight into handleResponse through
 * reply. Others run a HeartbeatServerStub whose address is given through the hykb.heartbeat.url
 * property. The assertions cover the popup screen intents and what HykbFcmActivity shows, the
 * floating tip window over the game, how the elapsed-seconds counter ticks on the main looper, and
 * the messages the RecordingListener receives.
 */
package com.m3839.sdk.paid.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.text;
import static testsupport.Views.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.CheckConfig;
import com.m3839.sdk.paid.internal.fcm.model.FcmConfig;
import com.m3839.sdk.paid.internal.fcm.model.FcmPopupConfig;
import com.m3839.sdk.paid.internal.util.BackgroundExecutor;
import com.m3839.sdk.paid.internal.util.ResourceUtil;
import com.mellevex.icelakes.TapTap.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.HeartbeatServerStub;
import testsupport.Phone;
import testsupport.RecordingListener;

@RunWith(RobolectricTestRunner.class)
public class FcmTest {
    /**
     * A full-screen popup entry (type 1) with HTML content, one warm tip and a detail link. Its %s
     * takes one or more button objects, each with a name and a func.
     */
    private static final String TYPE1 = "{\"type\":1,\"content\":\"<b>policy</b>\",\"tips\":[\"tip one\"],"
            + "\"link\":{\"name\":\"查看详情\",\"url_info\":{\"url\":\"https://example.org/policy\"}},\"buttons\":[%s]}";
    /**
     * A floating-tip entry (type 2). moment is the number of remaining seconds at which a
     * countdown item fires: with time_remaining 10, the first tick leaves 9, and a moment of 7
     * fires two ticks later.
     */
    private static final String TYPE2 = "{\"type\":2,\"moment\":%d,\"content\":\"%s\","
            + "\"link\":{\"name\":\"了解更多\",\"url_info\":{\"url\":\"https://example.org/more\"}}}";
    private final RecordingListener recorder = new RecordingListener();
    private final List<String> told = recorder.told;
    private Activity game;
    private HeartbeatServerStub server;

    @Before
    public void setUp() throws Exception {
        // no heartbeat server unless a test starts one: start's first heartbeat fails and is logged
        System.setProperty("hykb.heartbeat.url", "http://127.0.0.1:1/online/heartbeat");
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The listener given here is the one the popup buttons and the server error codes report
        // to, for example "-1 exit game" from an exit_game button.
        CheckConfig.init(game, "app-1", "key", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, recorder);
        // the manager and the controller live for the whole process: start each test from rest,
        // once all that was sent before (by other test classes too) has run to its end
        awaitHeartbeats();
        field(FcmManager.class, "tipDialog").set(FcmManager.getInstance(), null);
        field(FcmManager.class, "config").set(FcmManager.getInstance(), new FcmConfig());
        ((List<?>) field(CountdownController.class, "items").get(CountdownController.getInstance())).clear();
        CountdownController.getInstance().setFinished(false);
        CountdownController.getInstance().stopTicking();
        // Every test starts from a live session for uid-1. Its first heartbeat goes to port 1,
        // where the connection is refused.
        FcmManager.getInstance().start(game, "gid-1", "uid-1", "nick", "android");
        // its heartbeat has read the address and met the refusal before a test starts a server
        awaitHeartbeats();
    }

    @After
    public void tearDown() throws Exception {
        CountdownController.getInstance().stopTicking();
        // replies still on their way are handled within the test that caused them
        awaitHeartbeats();
        if (server != null) server.close();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Waits until every heartbeat sent so far, with the handling of its reply, has ended on the
     * background threads. With no keep-alive an idle thread leaves at once, so an empty pool means
     * that nothing sent is still to run.
     */
    private static void awaitHeartbeats() throws Exception {
        // The executor is a private static field, so it is read by reflection.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field(BackgroundExecutor.class, "EXECUTOR").get(null);
        pool.setKeepAliveTime(0, TimeUnit.MILLISECONDS);
        // The test polls instead of calling awaitTermination, because the pool is never shut down
        // and later tests still use it.
        Phone.waitUntil(() -> pool.getPoolSize() == 0);
    }

    /**
     * Wraps the result in the server's code/message/result envelope and handles it on the test
     * thread. Idling the main looper then lets UI work posted by the handler run before the
     * assertions.
     */
    private static void reply(int code, String result) {
        FcmManager.getInstance().handleResponse("{\"code\":" + code + ",\"message\":\"m\",\"result\":" + result + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String button(String name, String func) {
        return "{\"name\":\"" + name + "\",\"func\":\"" + func + "\"}";
    }

    private Intent nextPopupScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no popup screen was started", intent);
        assertEquals(HykbFcmActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The popup screen that the server's popup list opens. */
    private HykbFcmActivity popupScreen(String... configs) {
        // A 203 reply that carries a pop_config list opens the popup screen. The screen is built
        // from the intent that was started, so it receives the config list.
        reply(203, "{\"pop_config\":[" + String.join(",", configs) + "]}");
        return Robolectric.buildActivity(HykbFcmActivity.class, nextPopupScreen()).setup().get();
    }

    /** The floating tip's view over the game, if one is showing. */
    private View floatingTip() {
        // Idles first, so a tip posted to the main thread is attached before the windows are
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View tip = root.findViewById(ResourceUtil.getId(game, "tv_tip"));
            // Only an attached root on the game's context counts, so a tip that has been removed,
            // or a tip view in another window, gives null.
            if (tip != null && root.getContext() == game && root.isAttachedToWindow()) return root;
        }
        return null;
    }

    private static String tipText(View tip, String name) {
        return ((TextView) tip.findViewById(ResourceUtil.getId(tip.getContext(), name))).getText().toString();
    }

    @Test
    public void heartbeatSessionAgainstTheServer() throws Exception {
        // the allowance lasts until the first tick, which runs at once: the server then ends the
        // session. The clock stays still, so no later tick sends a heartbeat of its own
        int before = CountdownController.getInstance().getElapsedSeconds();
        // The first heartbeat carries duration 0 and no token. The second carries the elapsed
        // seconds plus one and a token, so with before equal to 5 its duration is "6".
        server = new HeartbeatServerStub(1, before + 1);
        System.setProperty("hykb.heartbeat.url", server.url());
        FcmManager.getInstance().start(game, "gid-1", "uid-1", "nick", "android");
        // peek leaves the intent in place, so nextPopupScreen can still take it and check it.
        Phone.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(2, server.heartbeats().size());
        Map<String, String> first = server.heartbeats().get(0);
        assertEquals("gid-1", first.get("gid"));
        assertEquals("uid-1", first.get("uid"));
        assertEquals("0", first.get("duration"));
        assertNull(first.get("token"));
        Map<String, String> second = server.heartbeats().get(1);
        assertEquals(String.valueOf(before + 1), second.get("duration"));
        assertFalse(second.get("token").isEmpty());
        // When the session ends, the popup screen opens with its flag set.
        assertTrue(nextPopupScreen().getBooleanExtra("flag", false));
    }

    @Test
    public void allowanceEndsWhileATipShows() throws Exception {
        // the end of the allowance comes back on the heartbeat's own thread, as in a session
        FcmManager.getInstance().showTipDialog("时间到", "查看规则", "");
        assertEquals("时间到", tipText(floatingTip(), "tv_tip"));
        // The server answers with no time left. The ended allowance must both open the flagged
        // popup screen and take down the tip showing over the game.
        server = new HeartbeatServerStub(10, 0);
        System.setProperty("hykb.heartbeat.url", server.url());
        // The heartbeat is sent directly with token T1 and duration 3, so its reply is handled off
        // the main thread.
        new HeartbeatClient().send("gid-1", "uid-1", "T1", 3);
        awaitHeartbeats();
        assertTrue(nextPopupScreen().getBooleanExtra("flag", false));
        assertNull(floatingTip());
    }

    @Test
    public void repliesThatOpenThePopupScreen() {
        // 201 with a popup list opens the popup screen carrying the session's uid and the parsed
        // configs as parcelables.
        reply(201, "{\"interval\":60,\"time_remaining\":600,\"pop_config\":[" + String.format(TYPE1, button("好", "exit_popup")) + "]}");
        Intent intent = nextPopupScreen();
        assertEquals("uid-1", intent.getStringExtra("uid"));
        assertEquals("<b>policy</b>", intent.<FcmPopupConfig>getParcelableArrayListExtra("config").get(0).content);

        // 202 opens the screen with its offline config, here one whose button func is exit_game.
        reply(202, "{\"interval\":60,\"time_remaining\":0,\"offline\":" + String.format(TYPE1, button("退出", "exit_game")) + "}");
        assertEquals("exit_game", nextPopupScreen().<FcmPopupConfig>getParcelableArrayListExtra("config").get(0).buttons.get(0).func);

        // 100 opens the screen with only its flag set, and the screen finishes as soon as it is
        // built.
        reply(100, "{}");
        intent = nextPopupScreen();
        assertTrue(intent.getBooleanExtra("flag", false));
        assertTrue(Robolectric.buildActivity(HykbFcmActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void repliesThatStopOrReject() {
        // 201 with 600 seconds left starts the ticker: two seconds of looper time add exactly 2 to
        // the elapsed seconds.
        reply(201, "{\"interval\":60,\"time_remaining\":600}");
        int elapsed = CountdownController.getInstance().getElapsedSeconds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(elapsed + 2, CountdownController.getInstance().getElapsedSeconds());
        // 203 stops the ticker: three more seconds pass, and the counter stays where it was.
        reply(203, "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(elapsed + 2, CountdownController.getInstance().getElapsedSeconds());

        // 403 and 401 are reported to the listener with fixed texts, in the order they arrived.
        reply(403, "{}");
        reply(401, "{}");
        assertEquals(List.of("403 token异常, 请退出游戏重新登录", "401 参数不全"), told);
    }

    @Test
    public void withNoCountdownTheTickerKeepsGoing() {
        // time_remaining -1: no countdown is set, so nothing ends the ticking
        reply(200, "{\"interval\":60,\"time_remaining\":-1}");
        int elapsed = CountdownController.getInstance().getElapsedSeconds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(elapsed + 2, CountdownController.getInstance().getElapsedSeconds());
    }

    @Test
    public void floatingTipClosesItsDetailOpensAndItTimesOut() {
        // With moment 0 in a popup list, the tip shows straight away, with its link name as the
        // detail text.
        reply(201, "{\"pop_config\":[" + String.format(TYPE2, 0, "tip text") + "]}");
        View tip = floatingTip();
        assertEquals("tip text", tipText(tip, "tv_tip"));
        assertEquals("了解更多", tipText(tip, "tv_detail"));
        tip.findViewById(ResourceUtil.getId(game, "tv_detail")).performClick();
        assertEquals("https://example.org/more", shadowOf(game).getNextStartedActivity().getDataString());
        // A second tip reuses the view that is already showing: the same detail view now opens the
        // new address.
        FcmManager.getInstance().showTipDialog("next", "详情", "https://example.org/next");
        tip.findViewById(ResourceUtil.getId(game, "tv_detail")).performClick();
        assertEquals("https://example.org/next", shadowOf(game).getNextStartedActivity().getDataString());
        tip.findViewById(ResourceUtil.getId(game, "iv_close")).performClick();
        assertNull(floatingTip());

        // A tip with no link closes itself within three seconds of looper time.
        FcmManager.getInstance().showTipDialog("again", "", "");
        assertEquals("again", tipText(floatingTip(), "tv_tip"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(floatingTip());
    }

    @Test
    public void countdownItemFiresAtItsMoment() {
        // the first tick runs at once: 9 seconds remain
        reply(200, "{\"interval\":1000,\"time_remaining\":10,\"countdown\":[" + String.format(TYPE2, 7, "seven left") + "]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(floatingTip());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("seven left", tipText(floatingTip(), "tv_tip"));
    }

    @Test
    public void popupScreenWithOneOrTwoButtons() {
        // With a single button, that button fills the negative slot and the positive slot is
        // hidden. The HTML content shows as plain text.
        HykbFcmActivity screen = popupScreen(String.format(TYPE1, button("退出游戏", "exit_game")));
        assertEquals("policy", text(screen, "tv_public_policy"));
        assertEquals("tip one", text(screen, "tv_warm_tip"));
        assertEquals("查看详情", text(screen, "tv_detail"));
        assertEquals("退出游戏", text(screen, "dlg_btn_negative"));
        assertEquals(View.GONE, view(screen, "dlg_btn_positive").getVisibility());
        view(screen, "tv_detail").performClick();
        assertEquals("https://example.org/policy", shadowOf(screen).getNextStartedActivity().getDataString());
        // exit_game reports "-1 exit game" and closes the screen.
        view(screen, "dlg_btn_negative").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("-1 exit game"), told);

        // With two buttons, the second fills the positive slot and is shown.
        screen = popupScreen(String.format(TYPE1, button("知道了", "exit_popup") + "," + button("去认证", "wssfxx")));
        assertEquals("去认证", text(screen, "dlg_btn_positive"));
        assertEquals(View.VISIBLE, view(screen, "dlg_btn_positive").getVisibility());
    }

    @Test
    public void exitPopupShowsTheFollowUpTip() {
        // exit_popup closes the screen and shows the type-2 entry that follows it in the list as a
        // floating tip.
        HykbFcmActivity screen = popupScreen(String.format(TYPE1, button("知道了", "exit_popup")), String.format(TYPE2, 0, "follow-up"));
        view(screen, "dlg_btn_negative").performClick();
        assertTrue(screen.isFinishing());
        assertEquals("follow-up", tipText(floatingTip(), "tv_tip"));
    }

    @Test
    public void tipsWithoutALink() {
        // the first tick runs at once: 9 seconds remain
        reply(200, "{\"interval\":1000,\"time_remaining\":10,\"countdown\":[{\"type\":2,\"moment\":9,\"content\":\"due\"}]}");
        assertEquals("due", tipText(floatingTip(), "tv_tip"));
        reply(201, "{\"pop_config\":[{\"type\":2,\"content\":\"listed\"}]}");
        assertEquals("listed", tipText(floatingTip(), "tv_tip"));
        HykbFcmActivity screen = popupScreen(String.format(TYPE1, button("知道了", "exit_popup")), "{\"type\":2,\"content\":\"follow-up\"}");
        view(screen, "dlg_btn_negative").performClick();
        assertEquals("follow-up", tipText(floatingTip(), "tv_tip"));
    }

    @Test
    public void identityCheckInTheStoreApp() throws Exception {
        // The wssfxx button sends the player to the store app's identity check, so the outcome
        // depends on whether the store app is installed and at what version.
        String config = String.format(TYPE1, button("去认证", "wssfxx"));
        HykbFcmActivity screen = popupScreen(config);
        view(screen, "dlg_btn_negative").performClick();
        assertEquals("未安装好游快爆", ShadowToast.getTextOfLatestToast());

        Phone.installApp("com.xmcy.hykb", "1.5.4.7");
        view(screen, "dlg_btn_negative").performClick();
        assertEquals("请前往快爆【我的-设置】中升级到最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        Phone.installApp("com.xmcy.hykb", "1.5.10");
        view(screen, "dlg_btn_negative").performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());

        Phone.installApp("com.xmcy.hykb", "1.5.5.1");
        view(screen, "dlg_btn_negative").performClick();
        Intent idCard = shadowOf(screen).getNextStartedActivity();
        // The identity screen is opened with the session's uid and the configured app id.
        assertEquals("com.xmcy.hykb.app.ui.idcard.IdCardActivity", idCard.getComponent().getClassName());
        assertEquals("uid-1", idCard.getStringExtra("uid"));
        assertEquals("app-1", idCard.getStringExtra("app_id"));

        server = new HeartbeatServerStub(60, 600);
        System.setProperty("hykb.heartbeat.url", server.url());
        // An OK result with status true makes the manager send one heartbeat at once, with the
        // current elapsed seconds as its duration.
        shadowOf(screen).receiveResult(idCard, Activity.RESULT_OK, new Intent().putExtra("status", true));
        Phone.waitUntil(() -> server.heartbeats().size() == 1);
        assertEquals(String.valueOf(CountdownController.getInstance().getElapsedSeconds()),
                server.heartbeats().get(0).get("duration"));
    }
}
