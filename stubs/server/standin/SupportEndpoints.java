package standin;

import com.dratetia.support.util.net.CipherProvider;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in server (test side): the endpoints of the support layer. The dynamic config answer
 * (passport.appconfig.example/app/config) carries the group's values encrypted as the protocol
 * has it, through the code's own CipherProvider in encrypt mode; the release answer
 * (passport.example/app/release) tells of a new release when the app's versionCode is below the
 * sample release's.
 */
final class SupportEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        server.route("passport.appconfig.example", "/app/config", ex -> {
            JsonObject group = store.first("app_config", ex, "project", "key");
            if (group == null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.addProperty("msg", "no config for project " + ex.param("project") + ", key " + ex.param("key"));
                return answer;
            }
            Cipher cipher = CipherProvider.getCipher(Cipher.ENCRYPT_MODE);
            byte[] encrypted = cipher.doFinal(group.get("config").toString().getBytes(StandardCharsets.UTF_8));
            JsonObject data = new JsonObject();
            data.addProperty("config", Base64.getEncoder().encodeToString(encrypted));
            data.addProperty("update_time", group.get("update_time").getAsString());
            return StandInServer.ok(data);
        });

        server.route("passport.example", "/app/release", ex -> {
            JsonObject release = store.first("app_release", ex, "package");
            JsonObject data = new JsonObject();
            boolean newRelease = release != null
                    && ex.intParam("versionCode", Integer.MAX_VALUE) < release.get("version_code").getAsInt();
            data.addProperty("new_release", newRelease);
            if (newRelease) {
                for (String field : new String[]{"force_upgrade", "version_number", "release_link", "prompt_title",
                        "prompt_content", "prompt_cancel_button_text", "prompt_confirm_button_text", "prompt_interval"}) {
                    data.add(field, release.get(field));
                }
            }
            return StandInServer.ok(data);
        });
    }
}
