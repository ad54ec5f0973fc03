package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in server (test side): the endpoints of the app's start and scan screens: the position
 * report of the splash (community host, user/position_update) and the photo upload (upload3.php,
 * the app's, the feedback module's and the forum's), which keeps the uploaded file (and a picture's size)
 * and answers its temporary name. The picture hosts (the app's two and the car-price module's
 * img.carquote.example) serve what was uploaded under that name and its sized names (name_360_360_wh.jpg),
 * and any other picture as a solid one of a colour of its path.
 */
final class AppEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();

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

        // the app's photo upload, and the feedback module's and the forum's under their own hosts
        for (String host : new String[]{"upload.api.example", "upload.photos.example", "photo-upload.example"}) {
            server.route(host, "/upload3.php", ex -> {
                JsonObject upload = new JsonObject();
                upload.addProperty("type", ex.param("type", ""));
                int size = 0;
                upload.addProperty("temp", "upload/" + System.nanoTime() + ".jpg");
                for (byte[] file : ex.files.values()) {
                    size += file.length;
                    uploaded.put(upload.get("temp").getAsString(), file);
                    BufferedImage picture = ImageIO.read(new ByteArrayInputStream(file));
                    if (picture != null) {
                        upload.addProperty("width", picture.getWidth());
                        upload.addProperty("height", picture.getHeight());
                    }
                }
                upload.addProperty("size", size);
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
        // the app's picture hosts (the user page's and the uploads' of the scan, the browser and feedback)
        // and the car-price module's
        for (String host : new String[]{"pictures.example", "picture.images.example", "img.carquote.example"}) {
            server.route(host, "/*", ex -> {
                String name = ex.path.substring(1).replaceFirst("\\.jpg_.*", ".jpg");
                return uploaded.containsKey(name) ? uploaded.get(name) : BackgroundEndpoints.pathPng(ex.path);
            });
        }
    }
}
