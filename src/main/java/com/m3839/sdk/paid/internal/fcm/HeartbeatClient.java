/*
 * Sends one heartbeat: gid, uid, duration and, when present, the token are posted from
 * BackgroundExecutor, and a non-empty reply is handed to FcmManager.handleResponse.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.text.TextUtils;

import com.m3839.sdk.paid.internal.util.BackgroundExecutor;
import com.m3839.sdk.paid.internal.util.HttpClient;
import com.m3839.sdk.paid.internal.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatClient {

    public void send(final String gameId, final String uid, final String token, final long duration) {
        final Map<String, Object> params = new HashMap<>();
        params.put("gid", gameId);
        params.put("uid", uid);
        // A null or empty token is left out entirely, as happens on the first heartbeat before any
        // reply has been parsed.
        if (!TextUtils.isEmpty(token)) params.put("token", token);
        params.put("duration", duration);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.request(System.getProperty("hykb.heartbeat.url", "https://sdk.example/online/heartbeat"), params, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        // Exceptions from handling the reply, including those rethrown by
                        // dispatchResponse, are logged here; an Error still propagates.
                        try {
                            Logger.info("response", result);
                            if (!TextUtils.isEmpty(result)) {
                                FcmManager.getInstance().handleResponse(result);
                            }
                        } catch (Exception e) {
                            Logger.info("response", "errorMessage=" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // Failures are only logged; no retry is made here.
                        Logger.info("response", "error-" + errorCode + ",errorMessage=" + errorMessage);
                    }
                });
            }
        });
    }
}
