package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server (test side): the forum's news hosts. Channels (Headline/getIndexColumn); each
 * channel's cards from stubs/data/forum.json, newest first, a page at a time, less the cards the app
 * already holds ("info_tids"): "is_unread=1" asks for the newest page, "is_unread=0" for the next
 * page after the card named by "pos" (the tid of the last card passed); its pinned cards
 * (Headline/getPin); on a pull the channel's cards marked "fresh", which then join the top of its
 * list (Headline/unread_news, data null when there are none). The operation settings of each code
 * (Operation/GetSettings, the list only when newer than the "updated_at" sent); the cards'
 * pictures (one solid colour each).
 */
final class ForumEndpoints {

    static final int PAGE_SIZE = 6;

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"forum.example", "forum-pre.example", "forum-test.example"}) {
            server.route(host, "/Headline/getIndexColumn", ex -> StandInServer.ok(store.all("forum_channels")));
            server.route(host, "/Headline/news_list", ex -> {
                List<JsonObject> cards = cards(store, ex.param("cate_id", ""), false);
                boolean newest = "1".equals(ex.param("is_unread"));
                int from = 0;
                for (int i = 0; i < cards.size() && !newest; i++) {
                    if (tid(cards.get(i)).equals(ex.param("pos", ""))) {
                        from = i + 1;
                    }
                }
                List<String> held = Arrays.asList(ex.param("info_tids", "").split(","));
                JsonArray topics = new JsonArray();
                String pos = ex.param("pos");
                // the newest page is the first PAGE_SIZE cards less those held; an older page
                // skips the held cards and holds PAGE_SIZE cards while there are more
                for (int i = from; i < cards.size() && (newest ? i < PAGE_SIZE : topics.size() < PAGE_SIZE); i++) {
                    pos = tid(cards.get(i));
                    if (!held.contains(cards.get(i).get("info_tid").getAsString())) {
                        topics.add(cards.get(i));
                    }
                }
                return StandInServer.ok(page(topics, pos));
            });
            server.route(host, "/Headline/getPin", ex -> StandInServer.ok(page(store.select("forum_pins", ex, "cate_id=c_id"), null)));
            server.route(host, "/Headline/unread_news", ex -> {
                List<JsonObject> fresh = cards(store, ex.param("cate_id", ""), true);
                if (fresh.isEmpty()) {
                    return StandInServer.ok(JsonNull.INSTANCE);
                }
                JsonArray all = store.all("forum_news");
                JsonArray topics = new JsonArray();
                for (JsonObject card : fresh) {
                    card.remove("fresh");
                    all.remove(card);
                    topics.add(card);
                }
                JsonArray older = all.deepCopy();
                while (all.size() > 0) {
                    all.remove(0);
                }
                all.addAll(topics);
                all.addAll(older);
                return StandInServer.ok(page(topics, null));
            });
        }

        for (String host : new String[]{"promotion.example", "promotion-test.example"}) {
            server.route(host, "/Operation/GetSettings", ex -> {
                JsonObject data = new JsonObject();
                data.add("list", new JsonArray());
                for (JsonElement item : store.select("forum_settings", ex, "code")) {
                    JsonObject setting = item.getAsJsonObject();
                    if (setting.get("type").getAsString().equals(ex.param("type", ""))) {
                        data.add("updated_at", setting.get("updated_at"));
                        if (setting.get("updated_at").getAsLong() > ex.intParam("updated_at", 0)) {
                            data.add("list", setting.get("list"));
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", data);
                return answer;
            });
        }

        server.route("img.forum.example", "/news/image.png", ex -> BackgroundEndpoints.solidPng(ex.param("color", "5b9bd5").substring(0, 6)));
    }

    /** A channel's cards in list order: the ones delivered, or the fresh ones. */
    private static List<JsonObject> cards(JsonStore store, String channel, boolean fresh) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : store.all("forum_news")) {
            JsonObject card = item.getAsJsonObject();
            if (card.get("c_id").getAsString().equals(channel) && card.has("fresh") == fresh) {
                result.add(card);
            }
        }
        return result;
    }

    private static String tid(JsonObject card) {
        return card.get("tid").getAsString();
    }

    private static JsonObject page(JsonArray topics, String pos) {
        JsonObject data = new JsonObject();
        data.add("topic", topics);
        if (pos != null) {
            data.addProperty("pos", pos);
        }
        return data;
    }
}
