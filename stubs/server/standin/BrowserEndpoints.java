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
 * Stand-in server (test side): the files that pages and ads in the in-app browser link to
 * (stubs/data/browser.json "download_files"), each served at its URL as a zip of its entries, as
 * an app package is.
 */
final class BrowserEndpoints {

    static void register(final StandInServer server) {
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
