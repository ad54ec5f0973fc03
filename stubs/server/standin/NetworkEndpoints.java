package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server (test side): the endpoints of the network layer's step. Passport (sign-in) is a
 * plain stand-in: it hands out the auth cookie and an empty host list (the hosts in the code stay),
 * encrypted as the protocol has it, with the code's own key (HostCipher).
 * Also the community area list, car recognition (with the sample cars' pictures) and the push device registration.
 */
final class NetworkEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        final AtomicInteger cookies = new AtomicInteger();

        for (String host : new String[]{"passport.example", "passport-pre.example", "passport-test.example"}) {
            server.route(host, "/api_v2/get_auth_cookie", ex -> {
                ex.addHeader("Set-Cookie", "dratetia_auth=standin-" + cookies.incrementAndGet() + "; Path=/; Max-Age=2592000");
                return StandInServer.ok(new JsonObject());
            });
            server.route(host, "/app/host", ex -> {
                JsonObject data = new JsonObject();
                data.addProperty("hosts", encryptHosts(new JsonObject().toString()));
                return StandInServer.ok(data);
            });
        }

        for (String host : new String[]{"community.api.example", "community-pre.api.example", "community-test.api.example"}) {
            server.route(host, "/common/area", ex -> StandInServer.ok(store.select("areas", ex, "province_id")));
        }

        for (String host : new String[]{"carowner.api.example", "carowner-pre.api.example", "carowner-test.api.example"}) {
            // a photo the samples don't know is recognised as the first sample car
            server.route(host, "/KnowCar/create", ex -> {
                JsonObject car = store.first("knowcar", ex, "img_url");
                return StandInServer.ok(car != null ? car : store.all("knowcar").get(0));
            });
        }

        // the sample cars' pictures that the recognition answers
        for (JsonElement car : store.all("knowcar")) {
            URI url = URI.create(car.getAsJsonObject().get("img_url").getAsString());
            server.route(url.getHost(), url.getPath(), ex -> BackgroundEndpoints.pathPng(ex.path));
        }

        for (String host : new String[]{"push.api.example", "push-test.api.example"}) {
            server.route(host, "/user/update", ex -> {
                store.remove("push_devices", "device_token", ex.param("device_token", ""));
                JsonObject device = new JsonObject();
                for (Map.Entry<String, String> field : ex.form.entrySet()) {
                    device.addProperty(field.getKey(), field.getValue());
                }
                return StandInServer.ok(store.insert("push_devices", device)).toString();
            });
            server.route(host, "/user/location", ex -> {
                for (JsonElement device : store.select("push_devices", ex, "device_token")) {
                    device.getAsJsonObject().addProperty("citycode", ex.param("citycode"));
                    device.getAsJsonObject().addProperty("location_type", ex.param("type"));
                }
                return StandInServer.ok(new JsonArray()).toString();
            });
            server.route(host, "/user/unbind", ex -> {
                store.remove("push_devices", "device_token", ex.param("device_token", ""));
                return StandInServer.ok(new JsonArray()).toString();
            });
        }
    }

    /** AES/CBC (PKCS#5/7 padding, zero IV) with HostCipher's key, zero-padded to 32 bytes; Base64. */
    private static String encryptHosts(String json) throws Exception {
        byte[] key = Arrays.copyOf("AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }
}
