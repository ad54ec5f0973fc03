package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in server (test side): the user's endpoints. Passport (sign-in) is a plain stand-in:
 * password or SMS-code login against the sample users (stubs/data/users.json; each SMS code sent is
 * a new random one, kept in "sms_codes" as the phone would show it), a session per ac_token,
 * logout. A banned user is refused (4180). After "captcha_after_failures" failed logins of a phone,
 * its logins and SMS requests need an image code first (15001: a ticket whose picture,
 * api_v2/captcha_image, shows the code and sets the ImageCode cookie; kept in "image_captchas").
 * The community host's user/logininfo answers the session's user; user/save_info and
 * user/update_info keep the profile fields sent; common/area, common/cartype and
 * user/default_avatar answer the pickers' lists.
 */
final class UserEndpoints {

    /** The profile fields that the app sends (signature is kept as the user's sign). */
    private static final String[] PROFILE_FIELDS = {"nick", "sex", "driving_years", "cartype", "cityid", "avatar", "signature"};
    private static final String PICTURES = "http://pictures.example/";
    private static final Random RANDOM = new Random();

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"passport.api.example", "passport-test.api.example"}) {
            server.route(host, "/api_v2/login", ex -> {
                JsonObject refused = imageCodeNeeded(store, ex);
                if (refused != null) {
                    return refused;
                }
                JsonObject user = store.first("users", ex, "phone");
                if (user == null || !user.has("password") || !user.get("password").getAsString().equals(ex.param("password"))) {
                    return failed(store, ex, "手机号或密码错误");
                }
                return session(store, user, false);
            });
            server.route(host, "/api_v2/get_sms_captcha", ex -> {
                JsonObject refused = imageCodeNeeded(store, ex);
                if (refused != null) {
                    return refused;
                }
                JsonObject sms = new JsonObject();
                sms.addProperty("phone", ex.param("phone", ""));
                sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
                sms.addProperty("voice", ex.param("voice", "0"));
                store.remove("sms_codes", "phone", ex.param("phone", ""));
                store.insert("sms_codes", sms);
                JsonObject data = new JsonObject();
                data.add("get_captcha_interval", store.object("sms_captcha").get("get_captcha_interval"));
                return StandInServer.ok(data);
            });
            server.route(host, "/api_v2/login_with_captcha", ex -> {
                JsonObject refused = imageCodeNeeded(store, ex);
                if (refused != null) {
                    return refused;
                }
                JsonObject sms = store.first("sms_codes", ex, "phone");
                if (ex.param("phone", "").isEmpty() || sms == null || !sms.get("code").getAsString().equals(ex.param("captcha"))) {
                    return failed(store, ex, "验证码错误");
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
                return session(store, user, newUser);
            });
            server.route(host, "/api_v2/captcha_image", ex -> {
                JsonObject ticket = store.first("image_captchas", ex, "api_ticket");
                ex.addHeader("Set-Cookie", "ImageCode=" + ticket.get("cookie").getAsString() + "; Path=/");
                return codePicture(ticket.get("code").getAsString());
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
                data.remove("banned");
                return StandInServer.ok(data);
            });
            Endpoint saveInfo = ex -> {
                JsonObject user = user(store, ex);
                if (user == null) {
                    return answer(0, "请先登录");
                }
                for (String field : PROFILE_FIELDS) {
                    String value = ex.param(field);
                    if (value == null) {
                        continue;
                    }
                    if ("cartype".equals(field)) {
                        user.addProperty("car_name", name(store.all("car_types"), value, "category_id", "category_name", "list", false));
                    } else if ("cityid".equals(field)) {
                        user.addProperty("city_name", name(store.all("areas"), value, "city_id", "city_name", "sub_list", true));
                    } else if ("avatar".equals(field)) {
                        value = PICTURES + value;
                    }
                    user.addProperty("signature".equals(field) ? "sign" : field, value);
                }
                return StandInServer.ok(new JsonObject());
            };
            server.route(host, "/user/save_info", saveInfo);
            server.route(host, "/user/update_info", saveInfo);
            server.route(host, "/common/area", ex -> StandInServer.ok(store.all("areas")));
            server.route(host, "/common/cartype", ex -> StandInServer.ok(store.all("car_types")));
            server.route(host, "/user/default_avatar", ex -> StandInServer.ok(store.all("default_avatars")));
        }
    }

    /**
     * The name of the item of this id in a two-level list (a second-level item's name after its
     * parent's when withParent, "广东 深圳"); "" when none has the id.
     */
    private static String name(JsonArray items, String id, String idField, String nameField, String subField, boolean withParent) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (id.equals(item.get(idField).getAsString())) {
                return item.get(nameField).getAsString();
            }
            for (JsonElement sub : item.has(subField) ? item.getAsJsonArray(subField) : new JsonArray()) {
                if (id.equals(sub.getAsJsonObject().get(idField).getAsString())) {
                    return (withParent ? item.get(nameField).getAsString() + " " : "") + sub.getAsJsonObject().get(nameField).getAsString();
                }
            }
        }
        return "";
    }

    /**
     * Null when the phone may go on: it has fewer failures than the limit, or the request answers
     * its image code (ticket, cookie and code), which clears the failures. Else a new ticket (15001).
     */
    private static JsonObject imageCodeNeeded(JsonStore store, Exchange ex) {
        String phone = ex.param("phone", "");
        JsonObject failures = store.object("login_failures");
        JsonElement count = failures.get(phone);
        if (count == null || count.getAsInt() < store.object("sms_captcha").get("captcha_after_failures").getAsInt()) {
            return null;
        }
        JsonObject ticket = store.first("image_captchas", ex, "api_ticket");
        if (ticket != null && ticket.get("cookie").getAsString().equals(ex.param("image_code"))
                && ticket.get("code").getAsString().equalsIgnoreCase(ex.param("verify_code", ""))) {
            store.remove("image_captchas", "api_ticket", ticket.get("api_ticket").getAsString());
            failures.remove(phone);
            return null;
        }
        ticket = new JsonObject();
        ticket.addProperty("api_ticket", UUID.randomUUID().toString());
        ticket.addProperty("cookie", UUID.randomUUID().toString());
        ticket.addProperty("code", UUID.randomUUID().toString().substring(0, 4).toUpperCase());
        ticket.addProperty("phone", phone);
        store.insert("image_captchas", ticket);
        JsonObject data = new JsonObject();
        data.addProperty("captcha_url", "http://" + ex.host + "/api_v2/captcha_image?api_ticket=" + ticket.get("api_ticket").getAsString());
        data.add("api_ticket", ticket.get("api_ticket"));
        JsonObject answer = answer(15001, "请输入图形验证码");
        answer.add("data", data);
        return answer;
    }

    /** A refused login: one more failure of the phone. */
    private static JsonObject failed(JsonStore store, Exchange ex, String msg) {
        JsonObject failures = store.object("login_failures");
        synchronized (store) {
            JsonElement count = failures.get(ex.param("phone", ""));
            failures.addProperty(ex.param("phone", ""), count == null ? 1 : count.getAsInt() + 1);
        }
        return answer(0, msg);
    }

    /** A new session of the user (the tokens the app keeps), or 4180 for a banned user. */
    private static JsonObject session(JsonStore store, JsonObject user, boolean newUser) {
        if (user.has("banned") && user.get("banned").getAsBoolean()) {
            return answer(4180, "账号已被封禁");
        }
        store.object("login_failures").remove(user.get("phone").getAsString());
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", "standin-ac-" + UUID.randomUUID());
        session.addProperty("uid", user.get("uid").getAsString());
        store.insert("user_sessions", session);
        JsonObject data = new JsonObject();
        data.add("ac_token", session.get("ac_token"));
        data.addProperty("rf_token", "standin-rf-" + UUID.randomUUID());
        data.addProperty("expire", 2592000);
        data.addProperty("new_user", newUser);
        return StandInServer.ok(data);
    }

    /** The user of the request's ac_token, or null. */
    static JsonObject user(JsonStore store, Exchange ex) {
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

    /** The image code's picture: the code in dark letters (a plain picture where no font is had). */
    private static byte[] codePicture(String code) throws Exception {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8F0F8));
        g.fillRect(0, 0, 200, 100);
        try {
            g.setColor(new Color(0x203040));
            g.setFont(g.getFont().deriveFont(48f));
            g.drawString(code, 40, 68);
        } catch (Throwable noFont) {
            // the code stays in the store for whoever answers it
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
