package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in server (test side): what the share module calls. The share pictures that the code
 * falls back to (img.example, images.example) are solid PNGs; WeChat's OAuth host, a sign-in
 * service, is a plain stand-in that trades a sign-in code for a token made from it; the community
 * host's WeChat bind keeps the token's openid and unionid for the session's user.
 */
final class ShareEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        server.route("img.example", "/logo.png", ex -> BackgroundEndpoints.solidPng("3aa0e8"));
        server.route("images.example", "/app/icon/Icon-60@2x.png", ex -> BackgroundEndpoints.solidPng("4caf50"));
        server.route("images.example", "/app/icon/cwz_96.png", ex -> BackgroundEndpoints.solidPng("ff9800"));

        server.route("api.weixin.qq.com", "/sns/oauth2/access_token", ex -> {
            JsonObject answer = new JsonObject();
            String code = ex.param("code", "");
            // Any non-empty code, appid and secret pass, and the same code can be traded again.
            // WeChat's host instead checks the code against the app's id and secret and accepts
            // each code only once.
            if (code.isEmpty() || ex.param("appid", "").isEmpty() || ex.param("secret", "").isEmpty()) {
                answer.addProperty("errcode", 40029);
                answer.addProperty("errmsg", "invalid code");
                return answer;
            }
            answer.addProperty("access_token", "wx-access-" + code);
            answer.addProperty("expires_in", 7200);
            answer.addProperty("refresh_token", "wx-refresh-" + code);
            answer.addProperty("openid", "wx-open-" + code);
            answer.addProperty("scope", "snsapi_userinfo");
            answer.addProperty("unionid", "wx-union-" + code);
            return answer;
        });

        for (String host : new String[]{"community.api.example", "community-pre.api.example", "community-test.api.example"}) {
            server.route(host, "/oauth/bind_weixin", ex -> {
                JsonObject user = UserEndpoints.user(store, ex);
                if (user == null || ex.param("access_token", "").isEmpty()) {
                    return UserEndpoints.answer(0, "请先登录");
                }
                JsonObject bind = new JsonObject();
                bind.add("uid", user.get("uid"));
                bind.addProperty("oauthid", ex.param("openid", ""));
                bind.addProperty("unionid", ex.param("unionid", ""));
                store.remove("wechat_binds", "uid", user.get("uid").getAsString());
                store.insert("wechat_binds", bind);
                return UserEndpoints.answer(1, "ok");
            });
            server.route(host, "/oauth/get_wechat_bind", ex -> {
                JsonObject user = UserEndpoints.user(store, ex);
                if (user == null) {
                    return UserEndpoints.answer(0, "请先登录");
                }
                for (JsonElement bind : store.all("wechat_binds")) {
                    if (bind.getAsJsonObject().get("uid").equals(user.get("uid"))) {
                        return StandInServer.ok(bind);
                    }
                }
                return UserEndpoints.answer(1, "未绑定");
            });
        }
    }
}
