package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server (test side): the car-price host's price cuts (CarPriceApi): the cuts of a
 * series, car type and city in one of four orders and paged (stubs/data/baojia_price.json).
 */
final class BaojiaPriceEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"api.carquote.example", "pre.carquote.example", "test.carquote.example"}) {
            server.route(host, "/v2-price-decline.html", ex -> {
                List<JsonObject> cuts = new ArrayList<>();
                for (JsonElement e : store.select("bj_price_cuts", ex, "serialId=serialID", "carId=carID", "cityId=cityID")) {
                    cuts.add(e.getAsJsonObject());
                }
                cuts.sort(order(ex.intParam("orderType", 1)));
                JsonArray list = new JsonArray();
                cuts.forEach(list::add);
                int size = ex.intParam("pageSize", 0);
                return StandInServer.ok(size == 0 ? list : JsonStore.page(list, ex.intParam("pageIndex", 1), size));
            });
        }
    }

    /** 1 the largest cut first, 2 the newest, 3 the dearest, 4 the cheapest. */
    private static Comparator<JsonObject> order(int type) {
        Comparator<JsonObject> price = Comparator.comparingDouble(c -> c.get("actPrice").getAsDouble());
        switch (type) {
            case 2:
                return Comparator.comparing((JsonObject c) -> c.get("publishTime").getAsString()).reversed();
            case 3:
                return price.reversed();
            case 4:
                return price;
            default:
                return Comparator.comparingDouble((JsonObject c) -> c.get("favPrice").getAsDouble()).reversed();
        }
    }
}
