package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URI;

/**
 * Stand-in server (test side): the operation entrances of the app host (EntranceIconService):
 * the icon or dialog ad of an iconId from stubs/data/operation.json (type "1" an inline icon,
 * type "2" a dialog ad), each one's image (one solid colour, its size written in its URL), and the
 * show report of a dialog ad, kept in "operation_reports".
 */
final class OperationEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"app.example", "app-test.example"}) {
            server.route(host, "/entranceIcon/geticon", ex -> {
                JsonObject icon = store.first("operation_icons", ex, "iconId");
                return StandInServer.ok(icon != null ? icon : JsonNull.INSTANCE);
            });
            server.route(host, "/entranceIcon/report", ex -> {
                JsonObject report = new JsonObject();
                report.addProperty("iconId", ex.param("iconId", ""));
                store.insert("operation_reports", report);
                return StandInServer.ok(JsonNull.INSTANCE);
            });
        }
        for (JsonElement item : store.all("operation_icons")) {
            final JsonObject icon = item.getAsJsonObject();
            URI url = URI.create(icon.get("url").getAsString());
            server.route(url.getHost(), url.getPath(), ex -> BackgroundEndpoints.solidPng(icon.get("color").getAsString()));
        }
    }
}
