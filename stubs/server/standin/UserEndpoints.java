package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in server (test side): the user's endpoints. Passport (sign-in) is a plain stand-in:
 * password or SMS-code login against the sample users (stubs/data/users.json; every SMS code sent
 * is the sample one), a session per ac_token, logout. The community host's user/logininfo answers
 * the session's user; user/save_info and user/update_info keep the profile fields sent.
 */
final class UserEndpoints {

    /** The profile fields that the app sends (signature is kept as the user's sign). */
    private static final String[] PROFILE_FIELDS = {"nick", "sex", "driving_years", "cartype", "cityid", "avatar", "signature"};

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"passport.api.example", "passport-test.api.example"}) {
            server.route(host, "/api_v2/login", ex -> {
                for (JsonElement user : store.all("users")) {
                    JsonObject u = user.getAsJsonObject();
                    if (u.get("phone").getAsString().equals(ex.param("phone")) && u.has("password")
                            && u.get("password").getAsString().equals(ex.param("password"))) {
                        return StandInServer.ok(session(store, u, false));
                    }
                }
                return answer(0, "手机号或密码错误");
            });
            server.route(host, "/api_v2/get_sms_captcha", ex -> {
                JsonObject data = new JsonObject();
                data.add("get_captcha_interval", store.object("sms_captcha").get("get_captcha_interval"));
                return StandInServer.ok(data);
            });
            server.route(host, "/api_v2/login_with_captcha", ex -> {
                if (ex.param("phone", "").isEmpty() || !store.object("sms_captcha").get("code").getAsString().equals(ex.param("captcha"))) {
                    return answer(0, "验证码错误");
                }
                JsonObject user = store.first("users", ex, "phone");
                boolean newUser = user == null;
                if (newUser) {
                    user = new JsonObject();
                    user.addProperty("uid", String.valueOf(2000 + store.all("users").size()));
                    user.addProperty("phone", ex.param("phone"));
                    user.addProperty("nick", "车友" + ex.param("phone").substring(7));
                    store.insert("users", user);
                }
                return StandInServer.ok(session(store, user, newUser));
            });
            server.route(host, "/api_v2/logout", ex -> {
                store.remove("user_sessions", "ac_token", ex.param("ac_token", ""));
                return StandInServer.ok(new JsonObject());
            });
        }

        for (String host : new String[]{"community.api.example", "community-pre.api.example", "community-test.api.example"}) {
            server.route(host, "/user/logininfo", ex -> {
                JsonObject user = user(store, ex);
                if (user == null) {
                    return answer(0, "请先登录");
                }
                JsonObject data = user.deepCopy();
                data.remove("password");
                return StandInServer.ok(data);
            });
            Endpoint saveInfo = ex -> {
                JsonObject user = user(store, ex);
                if (user == null) {
                    return answer(0, "请先登录");
                }
                for (String field : PROFILE_FIELDS) {
                    if (ex.param(field) != null) {
                        user.addProperty("signature".equals(field) ? "sign" : field, ex.param(field));
                    }
                }
                return StandInServer.ok(new JsonObject());
            };
            server.route(host, "/user/save_info", saveInfo);
            server.route(host, "/user/update_info", saveInfo);
        }
    }

    /** A new session of the user: the tokens the app keeps. */
    private static JsonObject session(JsonStore store, JsonObject user, boolean newUser) {
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", "standin-ac-" + UUID.randomUUID());
        session.addProperty("uid", user.get("uid").getAsString());
        store.insert("user_sessions", session);
        JsonObject data = new JsonObject();
        data.add("ac_token", session.get("ac_token"));
        data.addProperty("rf_token", "standin-rf-" + UUID.randomUUID());
        data.addProperty("expire", 2592000);
        data.addProperty("new_user", newUser);
        return data;
    }

    /** The user of the request's ac_token, or null. */
    private static JsonObject user(JsonStore store, Exchange ex) {
        JsonObject session = store.first("user_sessions", ex, "ac_token");
        if (session == null || ex.param("ac_token", "").isEmpty()) {
            return null;
        }
        for (JsonElement user : store.all("users")) {
            if (user.getAsJsonObject().get("uid").getAsString().equals(session.get("uid").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
