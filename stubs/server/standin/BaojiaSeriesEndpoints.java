package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server (test side): the car-price host's series pages (CarPriceApi): a series with its
 * details and its car types of each year and engine (those of baojia.json), its competitors, its pictures by category, colour
 * and car type, its colours by year and the page events; and the dealer host (YicheDealerApi): the
 * dealers of a car type's brand in a city with their prices and positions. All from
 * stubs/data/baojia.json and baojia_series.json.
 */
final class BaojiaSeriesEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"api.carquote.example", "pre.carquote.example", "test.carquote.example"}) {
            server.route(host, "/v2-car-getInfoAndListById.html", ex -> {
                JsonObject series = series(store, ex.param("SerialID", ""));
                if (series == null) {
                    return StandInServer.ok(JsonNull.INSTANCE);
                }
                JsonArray list = new JsonArray();
                for (JsonElement car : store.all("bj_cars")) {
                    if (car.getAsJsonObject().get("serialID").equals(series.get("serialID"))) {
                        list.add(car);
                    }
                }
                series.add("list", list);
                return StandInServer.ok(series);
            });
            server.route(host, "/v2-car-getCompetListBYSerialID.html", ex -> {
                JsonObject series = series(store, ex.param("SerialID", ""));
                JsonArray list = new JsonArray();
                for (JsonElement id : series == null ? new JsonArray() : series.getAsJsonArray("competitors")) {
                    JsonObject competitor = JsonStore.find(store.all("bj_series"), "serialID", id.getAsString());
                    JsonObject item = new JsonObject();
                    item.add("name", competitor.get("aliasName"));
                    item.add("picture", competitor.get("picture"));
                    item.add("serialID", competitor.get("serialID"));
                    list.add(item);
                }
                return StandInServer.ok(list);
            });
            server.route(host, "/v2-car-getModelImageYearColor.html", ex -> {
                JsonObject years = new JsonObject();
                for (JsonElement c : store.select("bj_colors", ex, "SerialID=serialID")) {
                    String year = c.getAsJsonObject().get("year").getAsString();
                    if (!years.has(year)) {
                        years.add(year, new JsonArray());
                    }
                    years.getAsJsonArray(year).add(c);
                }
                return StandInServer.ok(years);
            });
            server.route(host, "/v2-car-getImageList.html", ex -> {
                Map<String, JsonArray> byCategory = images(store, ex);
                JsonArray groups = new JsonArray();
                for (JsonElement c : store.all("bj_image_categories")) {
                    JsonArray pictures = byCategory.get(c.getAsJsonObject().get("id").getAsString());
                    if (pictures != null) {
                        JsonObject group = c.getAsJsonObject().deepCopy();
                        group.addProperty("count", String.valueOf(pictures.size()));
                        group.add("list", JsonStore.page(pictures, 1, 6));
                        groups.add(group);
                    }
                }
                return StandInServer.ok(groups);
            });
            server.route(host, "/v2-car-getCategoryImageList.html", ex -> {
                JsonArray pictures = images(store, ex).get(ex.param("ImageID", ""));
                return StandInServer.ok(JsonStore.page(pictures == null ? new JsonArray() : pictures, ex.intParam("Page", 1), ex.intParam("PageSize", 20)));
            });
            server.route(host, "/v1-event-push.html", ex -> {
                JsonObject event = new JsonObject();
                event.addProperty("refparams", ex.param("refparams", ""));
                store.insert("bj_events", event);
                return StandInServer.ok(JsonNull.INSTANCE);
            });
        }
        server.route("api.app.yiche.com", "/webapi/dealerinfolist.ashx", ex -> {
            JsonObject car = JsonStore.find(store.all("bj_cars"), "car_id", ex.param("carid", ""));
            JsonArray list = new JsonArray();
            if (car != null) {
                JsonObject series = JsonStore.find(store.all("bj_series"), "serialID", car.get("serialID").getAsString());
                double price = car.get("price").getAsDouble();
                for (JsonElement d : store.all("bj_dealers")) {
                    JsonObject dealer = d.getAsJsonObject().deepCopy();
                    if (dealer.get("cityID").getAsString().equals(ex.param("cityid", "")) && dealer.get("masterID").equals(series.get("masterID"))) {
                        dealer.addProperty("carVendorPrice", String.format("%.2f", price - dealer.get("discount").getAsDouble()));
                        dealer.addProperty("carAdvicePrice", String.format("%.2f", price));
                        dealer.add("carID", car.get("car_id"));
                        list.add(dealer);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", JsonStore.page(list, ex.intParam("pageindex", 1), ex.intParam("pagesize", 20)));
            return answer;
        });
    }

    /** A series of the finder's data with its page's details, or null. */
    static JsonObject series(JsonStore store, String id) {
        JsonObject series = JsonStore.find(store.all("bj_series"), "serialID", id);
        return series == null ? null : merge(series, JsonStore.find(store.all("bj_series_info"), "serialID", id));
    }

    /** A car type's name after its series' name, as a name shown alone reads (car_name holds the car type's part). */
    static String fullName(JsonStore store, JsonObject car) {
        return JsonStore.find(store.all("bj_series"), "serialID", car.get("serialID").getAsString()).get("aliasName").getAsString()
                + " " + car.get("car_name").getAsString();
    }

    /**
     * The pictures of a series (SerialID) of one car type (CarID, "" all) and colour (ColorID,
     * "" all), by category id, each set of a car type, colour and category expanded to its count.
     */
    private static Map<String, JsonArray> images(JsonStore store, Exchange ex) {
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonElement s : store.select("bj_image_sets", ex, "SerialID=serialID", "CarID=carID", "ColorID=colorID")) {
            JsonObject set = s.getAsJsonObject();
            String name = set.get("serialID").getAsString() + "_" + set.get("carID").getAsString() + "_" + set.get("colorID").getAsString()
                    + "_" + set.get("category").getAsString();
            JsonArray pictures = byCategory.computeIfAbsent(set.get("category").getAsString(), k -> new JsonArray());
            for (int i = 1; i <= set.get("count").getAsInt(); i++) {
                JsonObject picture = new JsonObject();
                picture.addProperty("lowSizePic", "http://img.carquote.example/photo/" + name + "_" + i + "_300_200.jpg");
                pictures.add(picture);
            }
        }
        return byCategory;
    }

    /** A copy of an item with the fields of another laid over it (none when it is null). */
    private static JsonObject merge(JsonObject item, JsonObject over) {
        JsonObject copy = item.deepCopy();
        if (over != null) {
            for (Map.Entry<String, JsonElement> e : over.entrySet()) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }
}
