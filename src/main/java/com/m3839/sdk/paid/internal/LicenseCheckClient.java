/*
 * Sends the license check to the server and turns the reply into a CheckResult. The credentials
 * are joined with | and encrypted with the public key from CheckConfig, wrapped in a JSON request,
 * and posted from a background thread. The reply is decrypted with the same key and parsed. Every
 * outcome, success or error, is posted to the main looper before it reaches the ResultCallback, so
 * the activity can touch its views directly.
 */
package com.m3839.sdk.paid.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.m3839.sdk.paid.internal.util.BackgroundExecutor;
import com.m3839.sdk.paid.internal.util.CryptoUtil;
import com.m3839.sdk.paid.internal.util.HttpClient;
import com.m3839.sdk.paid.internal.util.Logger;

import org.json.JSONObject;

public class LicenseCheckClient {
    private ResultCallback callback;
    private Handler mainHandler;


    public LicenseCheckClient(ResultCallback callback) {
        this.callback = callback;
        // Bound to the main looper so callbacks run on the UI thread, whatever thread HttpClient
        // answers on.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }


    public void requestCheck(String appId, String userId, String userType,
                             String userToken, String deviceInfo, String timeStamp) {
        // Encryption and JSON building run on the caller's thread; only the network call is moved
        // to the background.
        String innerData = encryptPayload(userId, userType, userToken, deviceInfo, timeStamp);
        final JSONObject request = buildRequest(appId, innerData);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = System.getProperty("hykb.check.url", "https://api.checker.example/kuaibao/android/devsdk.php");
                HttpClient.post(url, request, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            Logger.info("response", data);
                            if (TextUtils.isEmpty(data)) {
                                //返回的数据异常
                                dispatchError(20004, "server data error");
                            } else {
                                handleResponse(data);
                            }
                        } catch (Exception e) {
                            // A failure while decrypting or parsing becomes error 20004 with the
                            // exception message.
                            dispatchError(20004, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, final String errorMessage) {
                        Logger.info("response", "error-" + errorCode + ",errorMessage=" + errorMessage);
                        // HTTP errors keep their own code and are forwarded unchanged.
                        dispatchError(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /** 返回结果以|符号隔开*/
    private void handleResponse(String data) {
        // An empty plaintext yields a result with an empty code, which is not a success. With five
        // or more fields, for example "100|u1|t|tok|x", the fields map in order to code, userId,
        // type, token and extra, and further fields are dropped. With fewer fields, such as
        // "103|u1", only the code is kept, and text with no | becomes the code itself.
        String result = CryptoUtil.decrypt(data, CheckConfig.getPublicKey());
        Logger.info("response", "result -->" + result);
        if (TextUtils.isEmpty(result)) {
            dispatchResult(new CheckResult(""));
        } else {
            // split takes a regular expression, so the pipe has to be escaped.
            String splitCode = "\\|";
            if (result.indexOf("|") != -1) {
                String[] split = result.split(splitCode);
                if (split.length >= 5) {
                    dispatchResult(new CheckResult(split[0], split[1],
                            split[2], split[3], split[4]));
                } else {
                    dispatchResult(new CheckResult(split[0]));
                }
            } else {
                dispatchResult(new CheckResult(result));
            }
        }
    }

    private String encryptPayload(String userId,String userType,
                                  String userToken,
                                  String finger,
                                  String timeStamp) {
        StringBuilder builder = new StringBuilder();
        // Fields go in the order userId, userType, userToken, fingerprint, timeStamp; a null value
        // is appended as the text "null".
        builder.append(userId)
                .append("|")
                .append(userType)
                .append("|")
                .append(userToken)
                .append("|")
                .append(finger)
                .append("|")
                .append(timeStamp);
        return CryptoUtil.encrypt(builder.toString(),
                CheckConfig.getPublicKey());
    }



    private JSONObject buildRequest(String appId, String data) {
        try {
            JSONObject request = new JSONObject();
            // Fixed values for c, a and v travel with the app id in plain text, while the
            // credentials travel only in the encrypted content field.
            request.put("c", "authgame");
            request.put("a", "check");
            request.put("v", "1546");
            request.put("app_id", appId);
            request.put("content", data);
            return request;
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException; sneakyThrow rethrows it unwrapped
            // without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    private void dispatchResult(final CheckResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void dispatchError(final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    // rethrows the original throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public interface ResultCallback {
        void onResult(CheckResult result);
        void onFailed(int errorCode, String errorMessage);
    }
}
