/*
 * Drives WeChat's login answer through WXEntryActivity against a local WeChat web API server. Each
 * test opens the entry activity with a login response intent, idles the main looper until the game
 * callback records a result, and checks its code and message. A successful result carries the
 * player's profile as JSON, and each failure path gives its own negative code.
 */
package com.mellevex.theescapists2.TapTap.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mellevex.east2westsdk.BaseWrapper;
import com.mellevex.east2westsdk.Wrapper;
import com.mellevex.icelakes.TapTap.UnityPlayerActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.WeChatApiStub;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Synchronized because the result may be added off the test thread while waitUntil polls it.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<>());
    private WeChatApiStub weChat;

    @Before
    public void setUp() throws Exception {
        weChat = new WeChatApiStub();
        // Points the login's web calls at the local server; the last test swaps in an address with
        // no server there.
        System.setProperty("wechat.api.host", weChat.address());
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        BaseWrapper wrapper = Wrapper.getInstance();
        wrapper.SetGameActivity(game, new BaseWrapper.GameCallback() {
            @Override
            public void onLicenseSuccess() {
            }

            @Override
            public void onLoginResult(int code, String message) {
                told.add(code + " " + message);
            }
        });
        wrapper.InitSDK();
    }

    @After
    public void tearDown() {
        weChat.close();
    }

    /** WeChat opens the entry activity with its login response; the game's first word is returned. */
    private String weChatAnswers(int errCode, String code) {
        // Command 1 is SendAuth.COMMAND_SENDAUTH, the only command this build's handleIntent turns
        // into a login response carrying these errCode and code extras.
        Intent response = new Intent().putExtra(IWXAPI.EXTRA_COMMAND, 1)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, errCode).putExtra(IWXAPI.EXTRA_CODE, code);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
        // The entry activity closes itself at once, and the rest of the login goes on after it.
        assertTrue(entry.isFinishing());
        Phone.waitUntil(() -> !told.isEmpty());
        return told.get(0);
    }

    @Test
    public void loginResponseReachesTheGameWithThePlayersProfile() throws Exception {
        String result = weChatAnswers(0, "auth-code");
        assertTrue(result, result.startsWith("0 "));
        JSONObject player = new JSONObject(result.substring(2));
        assertTrue(player.getString("PlayerUid").startsWith("openid-"));
        // The server names the player "Player " followed by the openid after its 7-character
        // "openid-" prefix, so openid-1a2b gives "Player 1a2b".
        assertEquals("Player " + player.getString("PlayerUid").substring(7), player.getString("PlayerName"));
        assertEquals(weChat.address() + "/head/" + player.getString("PlayerUid") + ".png", player.getString("PlayerImgURL"));
    }

    @Test
    public void loginOfAnAppWithoutUnionId() {
        // With appBound off, the token reply has no unionid, and login must still succeed.
        weChat.appBound = false;
        String result = weChatAnswers(0, "auth-code");
        assertTrue(result, result.startsWith("0 "));
    }

    @Test
    public void eachFailureHasItsCode() {
        assertEquals("-1 login fail", weChatAnswers(-2, null));
        told.clear();
        assertEquals("-2 wx-login-fail", weChatAnswers(0, ""));
        told.clear();
        // The server never issued this token, so /sns/userinfo answers with errcode 40001, which
        // reaches the game as -5.
        new WXEntryActivity().getUserInfo("token-not-issued", "openid-x");
        Phone.waitUntil(() -> !told.isEmpty());
        assertTrue(told.get(0), told.get(0).startsWith("-5 "));
        told.clear();
        // Nothing listens on port 1 of this host, so the token request fails and the game gets -4.
        System.setProperty("wechat.api.host", "http://127.0.0.1:1");
        assertEquals("-4 getAccessToken get err!null!", weChatAnswers(0, "auth-code"));
    }
}
