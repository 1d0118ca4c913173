/*
 * The game's part (README example): the game (the engine's stand-in activity) runs the second
 * store's licence check against the licence server's stand-in, with the store app played by the
 * phone, then hands itself to the wrapper, whose licence stand-in refuses, and WeChat answers a
 * login. It prints the check screen's rows and what the game is told.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.m3839.sdk.paid.HykbCheckListener;
import com.m3839.sdk.paid.HykbPaidChecker;
import com.m3839.sdk.paid.internal.HykbCheckActivity;
import com.mellevex.east2westsdk.BaseWrapper;
import com.mellevex.east2westsdk.Wrapper;
import com.mellevex.icelakes.TapTap.UnityPlayerActivity;
import com.mellevex.theescapists2.TapTap.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.LicenseServerStub;
import stubserver.WeChatApiStub;
import testsupport.Phone;
import testsupport.Views;

/**
 * Runs under Robolectric, so the activities, the main looper and the installed packages the test
 * sees are all simulated inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Synchronized so that adds from listener callbacks and the reads in wrapperAndLogin's checks
     * do not race if a callback arrives on another thread.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void game() throws Exception {
        // Both stubs are closed by try-with-resources when the test ends, even if a step throws.
        // The two system properties are set before any SDK call, so whatever reads hykb.check.url
        // and wechat.api.host gets the stubs' addresses.
        try (LicenseServerStub licenseServer = new LicenseServerStub(); WeChatApiStub weChat = new WeChatApiStub()) {
            System.setProperty("hykb.check.url", licenseServer.url());
            System.setProperty("wechat.api.host", weChat.address());
            // setup() drives the activity through create, start and resume, so the game is a
            // resumed activity when it is passed on.
            Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            // The licence check runs first, and wrapperAndLogin then reuses the same game activity
            // and told list.
            checkLicense(game, licenseServer.publicKey());
            wrapperAndLogin(game);
        }
    }

    private void checkLicense(Activity game, String publicKey) {
        Phone.installApp("com.xmcy.hykb", "1.5.5.1");
        HykbPaidChecker.checkLicense(game, "example-app-id", publicKey, new HykbCheckListener() {
            @Override
            public void onAllowEnter() {
                say("onAllowEnter");
            }

            @Override
            public void onReject(int code, String message) {
                say("onReject(" + code + ", " + message + ")");
            }
        });
        // Robolectric records started activities instead of launching them. The Intent that
        // checkLicense started is therefore taken here, and its activity is built by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        HykbCheckActivity check = Robolectric.buildActivity(HykbCheckActivity.class, started).setup().get();
        Screen.print(check);

        System.out.println("-- the store app's login screen answers: logged in");
        // The check screen in turn started the store app's login. receiveResult answers it with
        // request code 100 and extras carrying a user id, token, type, timestamp and nickname.
        Intent login = shadowOf(check).getNextStartedActivity();
        Intent answer = new Intent()
                .putExtra("user_info_sdk_id", "10001").putExtra("user_info_sdk_token", "login-token")
                .putExtra("user_info_sdk_type", "1").putExtra("time_stamp", String.valueOf(System.currentTimeMillis()))
                .putExtra("user_info_sdk_nick", "player");
        shadowOf(check).receiveResult(login, 100, answer);
        // Blocks until the tv_check_purchase row contains the not-purchased text, so the second
        // print shows the screen after the login answer was processed.
        Phone.waitUntil(() -> Views.text(check, "tv_check_purchase").contains("未购买"));
        Screen.print(check);

        System.out.println("-- the player taps the purchase button");
        Views.view(check, "btn_check_purchase").performClick();
    }

    private void wrapperAndLogin(Activity game) {
        System.out.println("-- the game hands itself to the wrapper and asks for the licence");
        // The callback is registered before InitSDK and checkLienceAction, so any answer they give
        // reaches say.
        BaseWrapper wrapper = Wrapper.getInstance();
        wrapper.SetGameActivity(game, new BaseWrapper.GameCallback() {
            @Override
            public void onLicenseSuccess() {
                say("onLicenseSuccess");
            }

            @Override
            public void onLoginResult(int code, String message) {
                say("LoginCallBack(" + code + ", " + message + ")");
            }
        });
        wrapper.InitSDK();
        wrapper.checkLienceAction();
        // Idling the main looper runs every task already posted to it, so a licence answer posted
        // there is delivered before told is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game callback after checkLienceAction: " + (told.contains("onLicenseSuccess") ? "passed" : "nothing (refused)"));

        System.out.println("-- WeChat opens WXEntryActivity with a login response");
        // The size taken before the response lets waitUntil detect any new callback, whatever its
        // text.
        int before = told.size();
        // Builds the login response with command 1, error code 0 and an auth code. Building
        // WXEntryActivity with it runs its onCreate with these extras.
        Intent response = new Intent().putExtra(IWXAPI.EXTRA_COMMAND, 1)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, 0).putExtra(IWXAPI.EXTRA_CODE, "example-auth-code");
        Robolectric.buildActivity(WXEntryActivity.class, response).setup();
        Phone.waitUntil(() -> told.size() > before);
    }

    /**
     * Records each callback line and echoes it, so the printed log shows what the game was told
     * and in what order.
     */
    private void say(String line) {
        told.add(line);
        System.out.println("game told: " + line);
    }
}
