package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in server (test side): the endpoints of the app's start and scan screens: the position
 * report of the splash (community host, user/position_update) and the photo upload (upload3.php,
 * the app's and the feedback module's), which keeps the uploaded file and answers its temporary name.
 */
final class AppEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"community.api.example", "community-pre.api.example", "community-test.api.example"}) {
            server.route(host, "/user/position_update", ex -> {
                JsonObject position = new JsonObject();
                for (Map.Entry<String, String> field : ex.query.entrySet()) {
                    position.addProperty(field.getKey(), field.getValue());
                }
                store.insert("positions", position);
                return StandInServer.ok(new JsonArray());
            });
        }

        // the app's photo upload, and the feedback module's under its own host
        for (String host : new String[]{"upload.api.example", "upload.photos.example"}) {
            server.route(host, "/upload3.php", ex -> {
                JsonObject upload = new JsonObject();
                upload.addProperty("type", ex.param("type", ""));
                int size = 0;
                for (byte[] file : ex.files.values()) {
                    size += file.length;
                }
                upload.addProperty("size", size);
                upload.addProperty("temp", "upload/" + System.nanoTime() + ".jpg");
                store.insert("uploads", upload);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.addProperty("msg", "ok");
                JsonObject data = new JsonObject();
                data.addProperty("temp", upload.get("temp").getAsString());
                answer.add("data", data);
                return answer;
            });
        }
    }
}
