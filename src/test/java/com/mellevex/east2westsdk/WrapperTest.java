/*
 * Tests the game's licence-and-login wrapper under Robolectric. Each test builds a fresh game
 * activity and hands it, with a recording callback, to a wrapper, then checks what the callback
 * heard and which activity the game tried to start. Other tests read the eight payment settings
 * from the app's asset, from a JSON string, and from what the application's onCreate loads once
 * the singleton is cleared.
 */
package com.mellevex.east2westsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.mellevex.icelakes.TapTap.GameApplication;
import com.mellevex.icelakes.TapTap.UnityPlayerActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    /**
     * Holds each callback call in order, as "licence" for a passed check or the code and message
     * of a login result, so one assertEquals checks both content and count.
     */
    private final List<String> told = new ArrayList<>();
    private final BaseWrapper.GameCallback callback = new BaseWrapper.GameCallback() {
        @Override
        public void onLicenseSuccess() {
            told.add("licence");
        }

        @Override
        public void onLoginResult(int code, String message) {
            told.add(code + " " + message);
        }
    };
    private Activity game;

    /** A game whose package holds no assets. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // System resources carry only the platform's assets, so the app's parameter asset is
            // not found here.
            return Resources.getSystem().getAssets();
        }
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void licenceStandInRefusesAndTheGameHearsNothing() {
        BaseWrapper wrapper = Wrapper.getInstance();
        wrapper.SetGameActivity(game, callback);
        wrapper.InitSDK();
        wrapper.checkLienceAction();
        // Runs anything the wrapper posted to the main looper, so an asynchronous callback would
        // have arrived before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // After InitSDK, the object from getInstance is the one held in ActivityTap.taptap.
        assertSame(wrapper, ActivityTap.taptap);
        // The licence check in this build never calls onLicenseSuccess, so the game hears nothing
        // and no login request is started.
        assertTrue(told.isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void passedWrapperAnswersAtOnceAndTheLoginRequestGoesOut() {
        ActivityTap wrapper = new ActivityTap();
        wrapper.SetGameActivity(game, callback);
        // Marking the licence as passed makes checkLienceAction answer at once, with no looper
        // idle needed.
        wrapper.isLienceSucess = true;
        wrapper.checkLienceAction();
        assertEquals(List.of("licence"), told);

        wrapper.excuteNextAction();
        Intent request = shadowOf(game).getNextStartedActivity();
        // The request is the intent sendReq builds: WeChat's package, command 1 (a SendAuth
        // login), the configured app id and the snsapi_userinfo scope.
        assertEquals(IWXAPI.WECHAT_PACKAGE, request.getPackage());
        assertEquals(1, request.getIntExtra(IWXAPI.EXTRA_COMMAND, 0));
        assertEquals(ConfigParamEx.getInstance(game).E2WAppid, request.getStringExtra(IWXAPI.EXTRA_APP_ID));
        assertEquals("snsapi_userinfo", request.getStringExtra(IWXAPI.EXTRA_SCOPE));
    }

    @Test
    public void configReadsTheEightPaymentFields() {
        ConfigParamEx config = new ConfigParamEx(game);
        assertEquals("wx_placeholder_app_id", config.E2WAppid);
        assertEquals("placeholder_mch_id", config.E2WMchId);
        assertEquals("placeholder_ali_app_id", config.E2wAliAppID);
        assertEquals("placeholder_api_key", config.E2WApiKey);
        assertEquals("placeholder_ali_partner", config.E2WAliPartner);
        assertEquals("placeholder_ali_seller", config.E2WAliSeller);
        assertEquals("placeholder_ali_rsa_public", config.E2WAliRsaPublic);
        assertEquals("placeholder_ali_rsa_private", config.E2WAliRsaPrivate);
    }

    @Test
    public void missingAssetOrKeyLeavesFieldsNull() {
        ConfigParamEx config = new ConfigParamEx(Robolectric.buildActivity(NoAssetsActivity.class).get());
        // Without the asset every field stays null, and the failure is only logged, not thrown.
        assertNull(config.E2WAppid);
        assertTrue(ShadowLog.getLogsForTag("EAST2WESTSDK").stream().anyMatch(log -> log.msg.contains("[parameter]")));

        // The TapPay object sets MchId, and keys it lacks leave their fields null, as the two
        // Alipay checks show.
        config.setExternalParam("{\"TapPay\":{\"AppId\":\"a\",\"MchId\":\"m\"}}");
        assertEquals("m", config.E2WMchId);
        assertNull(config.E2wAliAppID);
        assertNull(config.E2WAliRsaPrivate);
    }

    @Test
    public void appStartReadsParameterExt() throws Exception {
        // ConfigParamEx is a singleton, so clearing sInstance by reflection makes getInstance
        // build a new one from what onCreate loaded instead of returning one an earlier test made.
        Field instance = ConfigParamEx.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((GameApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("wx_placeholder_app_id_ext", ConfigParamEx.getInstance(game).E2WAppid);
    }
}
