package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

/**
 * Stand-in server (test side): the welfare shop's server (welfare.example and its pre/test hosts)
 * from stubs/data/welfare.json: the search hint, the cart and order links, the current sales
 * activity, the categories, the share orders, the badges, and the goods by category, type,
 * special, keyword and price range, the favourites, the cart and the recommended goods; and the
 * pictures (one solid colour each; a goods picture as the 320 copy that the cards ask for).
 * Answers are {"code":0,"data":...}.
 */
final class WelfareEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"welfare.example", "welfare-pre.example", "welfare-test.example"}) {
            server.route(host, "/search/hint", ex -> answer(store.object("welfare_search_hint")));
            server.route(host, "/toolbar/menu", ex -> answer(store.object("welfare_menu")));
            server.route(host, "/activity/current", ex -> answer(store.object("welfare_activity")));
            server.route(host, "/category/list", ex -> answer(store.all("welfare_categories")));
            server.route(host, "/shareorder/list", ex -> answer(store.all("welfare_share_orders")));
            server.route(host, "/badge/list", ex -> answer(store.all("welfare_badges")));
            server.route(host, "/goods/list", ex -> {
                JsonArray goods = new JsonArray();
                String keyword = ex.param("keyword", "");
                double min = Double.parseDouble(ex.param("price_min", "0"));
                double max = Double.parseDouble(ex.param("price_max", "1e9"));
                for (JsonElement item : store.select("welfare_goods", ex, "category_id", "type", "special_id")) {
                    double price = item.getAsJsonObject().get("cprice").getAsDouble();
                    if (item.getAsJsonObject().get("title").getAsString().contains(keyword) && price >= min && price <= max) {
                        goods.add(item);
                    }
                }
                return answer(goods);
            });
            server.route(host, "/goods/favorites", ex -> answer(marked(store, "favorite")));
            server.route(host, "/goods/cart", ex -> answer(marked(store, "in_cart")));
            server.route(host, "/goods/recommend", ex -> {
                JsonObject recommend = new JsonObject();
                recommend.add("goods", marked(store, "recommend"));
                recommend.addProperty("url", "dratetia://welfare/home");
                return answer(recommend);
            });
        }

        for (JsonElement item : store.all("welfare_goods")) {
            image(server, item.getAsJsonObject(), "picture", "_320_320.jpg");
        }
        for (JsonElement item : store.all("welfare_share_orders")) {
            image(server, item.getAsJsonObject(), "picture", "");
        }
        image(server, store.object("welfare_activity"), "goods_tag", "");
    }

    private static JsonObject answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return answer;
    }

    /** The goods whose field is true. */
    private static JsonArray marked(JsonStore store, String field) {
        JsonArray goods = new JsonArray();
        for (JsonElement item : store.all("welfare_goods")) {
            JsonElement mark = item.getAsJsonObject().get(field);
            if (mark != null && mark.getAsBoolean()) {
                goods.add(item);
            }
        }
        return goods;
    }

    private static void image(StandInServer server, final JsonObject item, String field, String suffix) {
        URI url = URI.create(item.get(field).getAsString() + suffix);
        server.route(url.getHost(), url.getPath(), ex -> BackgroundEndpoints.solidPng(item.get("color").getAsString()));
    }
}
