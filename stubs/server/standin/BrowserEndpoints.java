package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server (test side): the pages that the app's links open in the in-app browser
 * (stubs/data/browser.json "browser_pages"), each served at its URL as its HTML, the landing page
 * of each ad (stubs/data/ads.json "openURL"), a page with the ad's text, and the files that pages
 * and ads link to ("download_files"), each served at its URL as a zip of its entries, as an app
 * package is.
 */
final class BrowserEndpoints {

    static void register(final StandInServer server) {
        for (JsonElement item : server.store().all("browser_pages")) {
            final JsonObject page = item.getAsJsonObject();
            URI url = URI.create(page.get("url").getAsString());
            server.route(url.getHost(), url.getPath(), ex -> page.get("html").getAsString());
        }
        for (JsonElement item : server.store().all("ads")) {
            final String text = item.getAsJsonObject().get("text").getAsString();
            URI url = URI.create(item.getAsJsonObject().get("openURL").getAsString());
            server.route(url.getHost(), url.getPath(), ex -> "<html><head><meta charset=\"utf-8\"><title>" + text
                    + "</title></head><body><h1>" + text + "</h1></body></html>");
        }
        for (JsonElement item : server.store().all("download_files")) {
            final JsonObject file = item.getAsJsonObject();
            URI url = URI.create(file.get("url").getAsString());
            server.route(url.getHost(), url.getPath(), ex -> {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("entries").entrySet()) {
                        zip.putNextEntry(new ZipEntry(entry.getKey()));
                        zip.write(entry.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                return bytes.toByteArray();
            });
        }
    }
}
