/*
 * Stand-in for the WeChat web API (a sign-in service): /sns/oauth2/access_token trades a non-empty
 * code for an access token and the user's openid, and /sns/userinfo answers the profile of the
 * user a token was issued to. Anything else gets errcode and errmsg.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatApiStub extends StubServer {
    private final Map<String, String> openIdByToken = new HashMap<>();
    /** A token reply carries the unionid only for an app bound to an open-platform account. */
    public volatile boolean appBound = true;

    public WeChatApiStub() throws IOException {
        super("/sns/oauth2/access_token", "/sns/userinfo");
    }

    @Override
    protected synchronized String answer(String path, HttpExchange exchange) {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        JsonObject reply = new JsonObject();
        if (path.endsWith("/access_token")) {
            String code = query.getOrDefault("code", "");
            if (code.isEmpty()) return error(40029, "invalid code");
            String token = UUID.randomUUID().toString();
            String openId = "openid-" + Integer.toHexString(code.hashCode());
            openIdByToken.put(token, openId);
            reply.addProperty("access_token", token);
            reply.addProperty("expires_in", 7200);
            reply.addProperty("refresh_token", UUID.randomUUID().toString());
            reply.addProperty("openid", openId);
            reply.addProperty("scope", "snsapi_userinfo");
            if (appBound) reply.addProperty("unionid", "union-" + openId);
        } else {
            String openId = openIdByToken.get(query.get("access_token"));
            if (openId == null || !openId.equals(query.get("openid"))) return error(40001, "invalid credential, access_token is invalid");
            reply.addProperty("openid", openId);
            reply.addProperty("nickname", "Player " + openId.substring(7));
            reply.addProperty("sex", 0);
            reply.addProperty("province", "");
            reply.addProperty("city", "");
            reply.addProperty("country", "CN");
            reply.addProperty("headimgurl", address() + "/head/" + openId + ".png");
        }
        return reply.toString();
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error.toString();
    }
}
