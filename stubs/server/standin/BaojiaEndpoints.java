package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server (test side): the car-price host (CarPriceApi): brands and their series by make,
 * the car finder home, hot brands, series picked by price range, level and country (and the new
 * energy ones), the hot-sales months and ranking, the feature tags and their series, the selector's
 * categories and its car types grouped by series, and the cities of a province (a series with its
 * car types: BaojiaSeriesEndpoints); all from stubs/data/baojia.json, filtered by the request's parameters and paged.
 */
final class BaojiaEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"api.carquote.example", "pre.carquote.example", "test.carquote.example"}) {
            server.route(host, "/v2-car-getMasterBrandList.html", ex -> {
                JsonObject answer = StandInServer.ok(store.all("bj_brands"));
                answer.add("versionCode", store.object("bj_brand_list").get("versionCode"));
                return answer;
            });
            server.route(host, "/v1-brand-hotlist.html", ex -> StandInServer.ok(JsonStore.page(hot(store), 1, ex.intParam("limit", 12))));
            server.route(host, "/v2-car-getMakeListByMasterBrandId.html", ex -> {
                JsonArray groups = new JsonArray();
                for (JsonElement s : store.all("bj_series")) {
                    JsonObject series = s.getAsJsonObject();
                    if (!series.get("masterID").getAsString().equals(ex.param("MasterID"))) {
                        continue;
                    }
                    JsonObject group = null;
                    for (JsonElement g : groups) {
                        if (g.getAsJsonObject().get("GroupName").getAsString().equals(series.get("make").getAsString())) {
                            group = g.getAsJsonObject();
                        }
                    }
                    if (group == null) {
                        group = new JsonObject();
                        group.add("GroupName", series.get("make"));
                        group.add("GroupList", new JsonArray());
                        groups.add(group);
                    }
                    group.getAsJsonArray("GroupList").add(series);
                }
                return StandInServer.ok(groups);
            });
            server.route(host, "/v3-xuanche-getTag.html", ex -> {
                JsonObject home = store.object("bj_home").deepCopy();
                home.add("brandTag", hot(store));
                return StandInServer.ok(home);
            });
            server.route(host, "/v2-carpick-alllist.html", ex -> carpick(store, ex, false));
            server.route(host, "/v2-Carpick-getEnergyList.html", ex -> carpick(store, ex, true));
            server.route(host, "/v1-rexiao-datelist.html", ex -> StandInServer.ok(store.all("bj_hot_months")));
            server.route(host, "/v1-rexiao-alllist.html", ex -> {
                String month = ex.param("y", "") + "-" + ex.param("m", "");
                List<JsonObject> ranked = new ArrayList<>();
                for (JsonElement s : store.all("bj_series")) {
                    JsonObject series = s.getAsJsonObject();
                    if (series.get("hotLevel").getAsInt() == ex.intParam("level", 0) && series.getAsJsonObject("sales").has(month)) {
                        ranked.add(series);
                    }
                }
                ranked.sort((a, b) -> b.getAsJsonObject("sales").get(month).getAsInt() - a.getAsJsonObject("sales").get(month).getAsInt());
                JsonArray list = new JsonArray();
                ranked.forEach(list::add);
                return StandInServer.ok(list);
            });
            server.route(host, "/v1-tags-alllist.html", ex -> StandInServer.ok(store.all("bj_tags")));
            server.route(host, "/v1-tags-carlist.html", ex -> {
                JsonArray list = new JsonArray();
                for (JsonElement s : store.all("bj_series")) {
                    if (s.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(ex.param("tid", "")))) {
                        list.add(s);
                    }
                }
                return StandInServer.ok(JsonStore.page(list, ex.intParam("pindex", 1), 20));
            });
            server.route(host, "/v2-xuanche-getQueryConfig.html", ex -> StandInServer.ok(store.all("bj_query_config")));
            server.route(host, "/v2-xuanche-getChooseCar.html", ex -> chooseCar(store, ex));
            server.route(host, "/v1-city-alllist.html", ex -> {
                JsonArray list = new JsonArray();
                for (JsonElement c : store.all("bj_cities")) {
                    if (c.getAsJsonObject().get("provinceID").getAsString().equals(ex.param("provinceid", ""))) {
                        list.add(c);
                    }
                }
                return StandInServer.ok(list);
            });
        }
    }

    private static JsonArray hot(JsonStore store) {
        JsonArray hot = new JsonArray();
        for (JsonElement b : store.all("bj_brands")) {
            if (b.getAsJsonObject().get("hot").getAsBoolean()) {
                hot.add(b);
            }
        }
        return hot;
    }

    /**
     * Series of price range p ("low-high", 万, the lowest price in it), level l (0 all; SUV
     * classes 8 all, 13-17) and country g (0 all), page of pagesize; the energy list takes only the
     * new-energy series and no level.
     */
    private static JsonObject carpick(JsonStore store, Exchange ex, boolean energy) {
        String[] range = ex.param("p", "0-10000").split("-");
        int level = ex.intParam("l", 0);
        int country = ex.intParam("g", 0);
        JsonArray list = new JsonArray();
        for (JsonElement s : store.all("bj_series")) {
            JsonObject series = s.getAsJsonObject();
            double price = series.get("minPrice").getAsDouble();
            boolean levelMatch = energy || level == 0 || series.get("pickLevel").getAsInt() == level
                    || (level == 8 ? series.get("suvLevel").getAsInt() > 0 : series.get("suvLevel").getAsInt() == level);
            if ((!energy || series.get("energy").getAsBoolean()) && levelMatch
                    && price >= Double.parseDouble(range[0]) && price <= Double.parseDouble(range[1])
                    && (country == 0 || series.getAsJsonArray("countries").contains(new JsonPrimitive(country)))) {
                JsonObject item = new JsonObject();
                item.add("name", series.get("aliasName"));
                item.add("serialID", series.get("serialID"));
                item.add("picture", series.get("picture"));
                item.add("dealerPrice", series.get("dealerPrice"));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", JsonStore.page(list, ex.intParam("page", 1), ex.intParam("pagesize", 20)));
        return StandInServer.ok(data);
    }

    /**
     * The car types matching the selector's price ("min-max" 万) and options (each a
     * comma-separated list of values of the car's field of that key), grouped by series; the
     * count is of series, the page (page, page_size) of series too.
     */
    private static JsonObject chooseCar(JsonStore store, Exchange ex) {
        String[] keys = {"model_level", "country", "construct", "config", "exhaust", "fuel_type", "drive_type", "transmission_type", "seat_num"};
        String price = ex.param("price", "");
        JsonArray groups = new JsonArray();
        for (JsonElement s : store.all("bj_series")) {
            JsonObject series = s.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement c : store.all("bj_cars")) {
                JsonObject car = c.getAsJsonObject();
                boolean match = car.get("serialID").equals(series.get("serialID"));
                if (!price.isEmpty()) {
                    double p = car.get("price").getAsDouble();
                    match &= p >= Double.parseDouble(price.split("-")[0]) && p <= Double.parseDouble(price.split("-")[1]);
                }
                for (String key : keys) {
                    String values = ex.param(key, "");
                    match &= values.isEmpty() || (car.has(key) && Arrays.asList(values.split(",")).contains(car.get(key).getAsString()));
                }
                if (match) {
                    JsonObject item = new JsonObject();
                    item.add("id", car.get("car_id"));
                    item.add("name", car.get("car_name"));
                    item.add("description", car.get("description"));
                    item.addProperty("price", car.get("price").getAsString() + "万");
                    items.add(item);
                }
            }
            if (items.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("groupname", series.get("aliasName"));
                group.add("specitems", items);
                groups.add(group);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", groups.size());
        data.add("list", JsonStore.page(groups, ex.intParam("page", 1), ex.intParam("page_size", 20)));
        return StandInServer.ok(data);
    }
}
