/*
 * Blocking HTTP POSTs on the calling thread: post sends a JSON body, request sends form fields.
 * The reply body goes to onSuccess; a non-2xx status goes to the error method with that status,
 * and an I/O failure with IO_ERROR.
 */
package com.m3839.sdk.paid.internal.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {

    /**
     * Passed as the status to the failure callbacks when there is no HTTP status; real statuses
     * are positive, so -1 cannot clash with one.
     */
    public static final int IO_ERROR = -1;
    /**
     * Used for both the connect timeout and the read timeout, each of which applies separately.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * The callback that post takes; send reports through Callback, and post forwards each result
     * to these methods under their own names.
     */
    public interface ResponseCallback {
        void onSuccess(String data);

        void onError(int errorCode, String errorMessage);
    }

    public interface Callback {
        void onSuccess(String result);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * Wraps the ResponseCallback in a Callback so both entry points share send. body.toString()
     * gives the compact JSON text.
     */
    public static void post(String url, JSONObject body, final ResponseCallback callback) {
        send(url, "application/json; charset=utf-8", body.toString(), new Callback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Builds a form body in the map's iteration order; for example, a=1 and b="x y" become
     * a=1&b=x+y. String.valueOf turns a null value into the text null. The catch covers
     * URLEncoder's UnsupportedEncodingException, which UTF-8 does not raise because it is a
     * required charset.
     */
    public static void request(String url, Map<String, Object> params, Callback callback) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            callback.onFailure(IO_ERROR, e.getMessage());
            return;
        }
        send(url, "application/x-www-form-urlencoded; charset=utf-8", form.toString(), callback);
    }

    /**
     * Blocks the calling thread and calls one callback method per call, unless a callback itself
     * throws a runtime exception.
     */
    private static void send(String url, String contentType, String body, Callback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Closing the output stream finishes the body before getResponseCode waits for the
            // reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 reaches onFailure with that status and the reason
            // phrase; for example, 500 arrives as 500 with its message.
            if (status < 200 || status > 299) {
                callback.onFailure(status, connection.getResponseMessage());
                return;
            }
            callback.onSuccess(readAll(connection.getInputStream()));
        } catch (IOException e) {
            callback.onFailure(IO_ERROR, e.getMessage());
        } finally {
            // Runs after success, after an error status and after an IOException alike, so the
            // connection is released on every path.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Collects the whole body in 4 KB chunks before decoding, so a multi-byte UTF-8 character
     * split across two chunks still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
