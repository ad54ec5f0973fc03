package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in server (test side): the forum host's car lists (forum.example/carlist/*), from
 * stubs/data/forum_carlist.json: the tag groups that a list may carry, a list topic by its tid
 * (its text, tag ids and cars) and a picked car type as a list shows it. The cars are the
 * car-price data's car types (bj_cars), their series' name before theirs, with the series' picture
 * (bj_series).
 */
final class ForumCarListEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"forum.example", "forum-pre.example", "forum-test.example"}) {
            server.route(host, "/carlist/tags", ex -> StandInServer.ok(store.all("forum_car_tags")));
            server.route(host, "/carlist/topic", ex -> {
                JsonObject list = JsonStore.find(store.all("forum_carlists"), "tid", ex.param("tid", ""));
                if (list == null) {
                    return UserEndpoints.answer(0, "车单不存在");
                }
                JsonObject topic = list.deepCopy();
                JsonArray cars = new JsonArray();
                for (String id : topic.remove("car_ids").getAsString().split(",")) {
                    cars.add(car(store, id));
                }
                topic.add("cars", cars);
                JsonObject data = new JsonObject();
                data.add("topic", topic);
                return StandInServer.ok(data);
            });
            server.route(host, "/carlist/car", ex -> {
                JsonObject car = car(store, ex.param("car_id", ""));
                return car == null ? UserEndpoints.answer(0, "车型不存在") : StandInServer.ok(car);
            });
        }
    }

    /** A car type as a car list shows it; null if the car-price data has none of that id. */
    private static JsonObject car(JsonStore store, String id) {
        JsonObject type = JsonStore.find(store.all("bj_cars"), "car_id", id);
        if (type == null) {
            return null;
        }
        JsonObject series = JsonStore.find(store.all("bj_series"), "serialID", type.get("serialID").getAsString());
        JsonObject car = new JsonObject();
        car.addProperty("car_id", id);
        car.addProperty("car_name", BaojiaSeriesEndpoints.fullName(store, type));
        car.addProperty("cover", series.get("picture").getAsString().replace("{0}", "3"));
        return car;
    }
}
