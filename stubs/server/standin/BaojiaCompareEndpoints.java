package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in server (test side): the car-price host's compare and garage endpoints (CarPriceApi): the
 * parameter list, and car types with their parameter values, their prices (the dealer price their
 * lowest) and their series (with its cover and picture count), by ids (in the order asked) or by
 * series; the garage's collected cars and their removal ("cityId-carId" ids); from
 * stubs/data/baojia_compare.json, the car types and series of baojia.json and the series' details
 * of baojia_series.json.
 */
final class BaojiaCompareEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"api.carquote.example", "pre.carquote.example", "test.carquote.example"}) {
            server.route(host, "/v2-car-getParameterList.html", ex -> StandInServer.ok(store.all("bj_parameter_groups")));
            server.route(host, "/v2-car-getStyleByIds.html", ex -> {
                JsonArray cars = new JsonArray();
                String ids = ex.param("CarIDs", "");
                for (String id : ids.isEmpty() ? new String[]{null} : ids.split(",")) {
                    for (JsonElement c : store.all("bj_cars")) {
                        JsonObject car = c.getAsJsonObject();
                        if (id == null ? car.get("serialID").getAsString().equals(ex.param("SerialID", "")) : car.get("car_id").getAsString().equals(id)) {
                            cars.add(style(store, car));
                        }
                    }
                }
                return StandInServer.ok(cars);
            });
            server.route(host, "/v1-collect-alllist.html", ex -> StandInServer.ok(store.all("bj_collects")));
            server.route(host, "/v1-Collect-del.html", ex -> {
                for (int i = 0; ex.param("ids[" + i + "]") != null; i++) {
                    String[] id = ex.param("ids[" + i + "]").split("-");
                    JsonArray cars = store.all("bj_collects");
                    for (int c = cars.size() - 1; c >= 0; c--) {
                        JsonObject car = cars.get(c).getAsJsonObject();
                        if (car.get("cityID").getAsString().equals(id[0]) && car.get("carID").getAsString().equals(id[1])) {
                            cars.remove(c);
                        }
                    }
                }
                return StandInServer.ok(JsonNull.INSTANCE);
            });
        }
    }

    /**
     * A car type as the compare table and the car type page read it: its market data from its row
     * (its dealer price its lowest one), its values from bj_car_params, its series with the series
     * page's details (cover, picture count).
     */
    private static JsonObject style(JsonStore store, JsonObject car) {
        JsonObject style = new JsonObject();
        style.add("car_id", car.get("car_id"));
        style.add("car_name", car.get("car_name"));
        JsonObject market = car.getAsJsonObject("market_attribute").deepCopy();
        JsonArray params = new JsonArray();
        for (JsonElement p : store.all("bj_car_params")) {
            JsonObject values = p.getAsJsonObject();
            if (!values.get("car_id").equals(car.get("car_id"))) {
                continue;
            }
            if (values.has("activity_url")) {
                JsonObject quote = new JsonObject();
                quote.addProperty("param_id", "2");
                quote.addProperty("activity_text", "询底价");
                quote.add("activity_url", values.get("activity_url"));
                params.add(quote);
            }
            for (Map.Entry<String, JsonElement> value : values.getAsJsonObject("params").entrySet()) {
                JsonObject param = new JsonObject();
                param.addProperty("param_id", value.getKey());
                param.add("param_val", value.getValue());
                params.add(param);
            }
        }
        market.add("dealer_price", market.get("dealer_price_min"));
        style.add("market_attribute", market);
        style.add("params", params);
        style.add("serial", BaojiaSeriesEndpoints.series(store, car.get("serialID").getAsString()));
        return style;
    }
}
