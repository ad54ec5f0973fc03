package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in server (test side): the endpoints of what the app starts in the background.
 * The ad host is a plain stand-in: the sample ads of stubs/data/ads.json by zone id, their images
 * (one solid colour each), the show and click reports and the activity links of ads; the
 * statistics collector keeps the events of each uploaded batch (gzip JSON) in "stats_events".
 */
final class BackgroundEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"msg.adhost.example", "msg-test.adhost.example"}) {
            // {"code":0,"data":{"<zoneId>":advert,...}} for the known zones among zoneIds
            server.route(host, "/msg/supplier/msgs", ex -> {
                JsonObject data = new JsonObject();
                for (JsonElement ad : store.select("ads", ex, "zoneIds=zoneid")) {
                    data.add(ad.getAsJsonObject().get("zoneid").getAsString(), ad);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", data);
                return answer;
            });
            server.route(host, "/msg/supplier/show", ex -> report(store, "show", ex));
            server.route(host, "/msg/supplier/click", ex -> report(store, "click", ex));
            // an activity link of an ad (acttype=1) opens the zone's landing page
            server.route(host, "/msg/supplier/open", ex -> {
                JsonObject ad = store.first("ads", ex, "zoneid");
                JsonObject answer = new JsonObject();
                answer.addProperty("code", ad != null ? 0 : 1);
                if (ad != null) {
                    JsonObject link = new JsonObject();
                    link.addProperty("dstlink", ad.get("openURL").getAsString());
                    answer.add("data", link);
                }
                return answer;
            });
        }
        server.route("img.adhost.example", "/ad/image.png", ex -> solidPng(ex.param("color", "3f7fbf")));

        // each item of "collector_refusals" refuses one upload (answer code 1), as a collector that
        // is down would
        server.route("collector.example", "/rtanalysis/dcdatacoll.do", ex -> {
            JsonObject answer = new JsonObject();
            synchronized (store) {
                JsonArray refusals = store.all("collector_refusals");
                if (refusals.size() > 0) {
                    refusals.remove(0);
                    answer.addProperty("code", 1);
                    answer.addProperty("msg", "collector refused the batch");
                    return answer;
                }
            }
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(ex.body));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            JsonObject batch = JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement event : batch.getAsJsonArray("d")) {
                JsonObject item = event.getAsJsonObject().deepCopy();
                item.add("c", batch.get("c"));
                item.addProperty("sign", ex.param("sign", ""));
                store.insert("stats_events", item);
            }
            answer.addProperty("code", 0);
            return answer;
        });
    }

    private static JsonObject report(JsonStore store, String kind, Exchange ex) {
        JsonObject report = new JsonObject();
        report.addProperty("kind", kind);
        report.addProperty("zoneid", ex.param("zoneid", ""));
        store.insert("ad_reports", report);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", new JsonArray());
        return answer;
    }

    /** A solid picture of a colour of its path, for a picture that the data names without a colour. */
    static byte[] pathPng(String path) throws Exception {
        return solidPng(String.format("%06x", path.hashCode() & 0xffffff));
    }

    static byte[] solidPng(String rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
