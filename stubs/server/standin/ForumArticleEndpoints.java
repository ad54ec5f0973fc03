/*
 * Registers forum routes on three hosts and on a static host, all reading and writing the shared
 * JsonStore. Article routes find an article by info_tid or tid. topic_get adds the comment count,
 * the admirers from forum_admires, and the signed-in user's admire and manager flags. The four
 * /post lists share comments(). It filters the topic's posts by list kind and reverses them on
 * desc=1. It then picks a start index from start, o or pos. It returns up to limit posts with
 * admire counts, author infos, quoted posts, and pos as the last pid returned. The admire routes
 * add or drop the user's record and answer code 18 when it is already in that state. post_del
 * removes only the user's own post. searchResult matches titles without regard to case and only
 * takes cards after the one named by pos. The static host serves /content/<info_tid>.js as a
 * content(...) call, else the template stored under the path, else "".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server (test side): the forum's articles, topics and comments (forum.example), from
 * stubs/data/forum_article.json. An article (information/info, or its info_tid by topic with
 * information/get_bytid) with its content file and template (static.forum.example) and what it
 * recommends; a topic (topic/topic_get) with its comment count, its admirers, whether the
 * signed-in user admires it and manages its forum, and its author, an atlas topic with its photos
 * and more atlases; the comments of a topic ("forum_posts", kept in the store so that comments
 * posted later show), in floor order or newest first ("desc=1"), all, the author's, those with
 * pictures or the user's own, from an offset ("start"), a floor ("o") or after the comment named
 * by "pos", with their authors (banned or not in the forum, ForumTopicEndpoints) and quoted
 * comments; admiring topics and comments, deleting one's own comment; the news search
 * (Headline/searchResult: the cards whose title holds the keyword, a page at a time after "pos").
 */
final class ForumArticleEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"forum.example", "forum-pre.example", "forum-test.example"}) {
            server.route(host, "/information/info", ex -> {
                JsonObject article = store.first("forum_articles", ex, "info_tid");
                if (article == null || ex.param("info_tid", "").isEmpty()) {
                    return UserEndpoints.answer(404, "资讯不存在");
                }
                JsonObject info = article.deepCopy();
                info.remove("body");
                info.remove("recommend");
                JsonObject data = new JsonObject();
                data.add("info", info);
                return StandInServer.ok(data);
            });
            server.route(host, "/information/get_bytid", ex -> {
                JsonObject article = store.first("forum_articles", ex, "tid");
                JsonObject data = new JsonObject();
                if (article != null && !ex.param("tid", "").isEmpty()) {
                    data.add("info_tid", article.get("info_tid"));
                }
                return StandInServer.ok(data);
            });
            server.route(host, "/information/recommend", ex -> {
                JsonObject article = store.first("forum_articles", ex, "info_tid");
                return StandInServer.ok(article != null && article.has("recommend") ? article.get("recommend") : new JsonObject());
            });
            server.route(host, "/topic/topic_get", ex -> {
                JsonObject user = UserEndpoints.user(store, ex);
                JsonObject topic = store.first("forum_topics", ex, "tid");
                if (topic == null || ex.param("tid", "").isEmpty()) {
                    // no data: the topic screen reads it as a topic that does not exist
                    return StandInServer.ok(JsonNull.INSTANCE);
                }
                JsonObject data = new JsonObject();
                JsonObject shown = topic.deepCopy();
                shown.remove("forum");
                shown.addProperty("posts", posts(store, topic.get("tid").getAsString()).size());
                JsonArray admirers = new JsonArray();
                boolean admired = false;
                for (JsonElement admire : store.all("forum_admires")) {
                    if (admire.getAsJsonObject().get("tid").equals(topic.get("tid"))) {
                        String uid = admire.getAsJsonObject().get("uid").getAsString();
                        admirers.add(userInfo(store, uid));
                        admired |= user != null && user.get("uid").getAsString().equals(uid);
                    }
                }
                shown.addProperty("admires", admirers.size());
                shown.addProperty("is_admire", admired ? 1 : 0);
                shown.addProperty("is_manager", ForumTopicEndpoints.manages(store, ex, topic) ? 1 : 0);
                data.add("topic", shown);
                data.add("user", ForumTopicEndpoints.withBan(store, topic, userInfo(store, topic.get("uid").getAsString())));
                data.add("forum", topic.get("forum"));
                data.add("admire_users", admirers);
                return StandInServer.ok(data);
            });
            for (String list : new String[]{"byctime", "bylz", "byimg", "byme"}) {
                server.route(host, "/post/" + list, ex -> comments(store, ex, list));
            }
            server.route(host, "/topic/admire", ex -> admire(store, ex, "forum_admires", "tid", true));
            server.route(host, "/topic/unadmire", ex -> admire(store, ex, "forum_admires", "tid", false));
            server.route(host, "/post/admire_post", ex -> admire(store, ex, "forum_post_admires", "pid", true));
            server.route(host, "/post/unadmire_post", ex -> admire(store, ex, "forum_post_admires", "pid", false));
            server.route(host, "/post/post_del", ex -> {
                JsonObject user = UserEndpoints.user(store, ex);
                JsonObject post = store.first("forum_posts", ex, "pid");
                if (user == null) {
                    return UserEndpoints.answer(401, "请先登录");
                }
                if (post == null || !post.get("uid").equals(user.get("uid"))) {
                    return UserEndpoints.answer(403, "只能删除自己的回复");
                }
                store.remove("forum_posts", "pid", post.get("pid").getAsString());
                return StandInServer.ok(new JsonObject());
            });
            server.route(host, "/Headline/searchResult", ex -> {
                String keyword = ex.param("keyword", "").toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                boolean after = ex.param("pos", "").isEmpty();
                String pos = null;
                for (JsonElement item : store.all("forum_news")) {
                    JsonObject card = item.getAsJsonObject();
                    if (after && found.size() < ex.intParam("limit", 20) && !keyword.isEmpty()
                            && card.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(card);
                        pos = card.get("tid").getAsString();
                    }
                    after |= card.get("tid").getAsString().equals(ex.param("pos"));
                }
                JsonObject data = new JsonObject();
                data.add("topic", found);
                data.addProperty("pos", pos);
                return StandInServer.ok(data);
            });
        }

        server.route("static.forum.example", "/*", ex -> {
            for (JsonElement article : store.all("forum_articles")) {
                if (ex.path.equals("/content/" + article.getAsJsonObject().get("info_tid").getAsString() + ".js")) {
                    return "content(" + article.getAsJsonObject().get("body") + ");";
                }
            }
            JsonElement template = store.object("forum_article_template").get(ex.path);
            return template == null ? "" : template.getAsString();
        });
    }

    /** A topic's comments in floor order. */
    private static List<JsonObject> posts(JsonStore store, String tid) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement post : store.all("forum_posts")) {
            if (post.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                posts.add(post.getAsJsonObject());
            }
        }
        return posts;
    }

    private static JsonObject comments(JsonStore store, Exchange ex, String list) {
        JsonObject user = UserEndpoints.user(store, ex);
        JsonObject topic = store.first("forum_topics", ex, "tid");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : posts(store, ex.param("tid", ""))) {
            if (list.equals("bylz") ? topic != null && post.get("uid").equals(topic.get("uid"))
                    : list.equals("byimg") ? post.has("img") && post.get("img").getAsJsonArray().size() > 0
                    : !list.equals("byme") || user != null && post.get("uid").equals(user.get("uid"))) {
                posts.add(post);
            }
        }
        if ("1".equals(ex.param("desc"))) {
            Collections.reverse(posts);
        }
        int from = Math.min(ex.intParam("start", 0), posts.size());
        for (int i = 0; i < posts.size(); i++) {
            from = posts.get(i).get("pid").getAsString().equals(ex.param("pos")) ? i + 1 : from;
            // with no cursor, a floor ("o") to start from
            from = ex.param("pos", "").isEmpty() && posts.get(i).get("oid").getAsString().equals(ex.param("o")) ? i : from;
        }
        JsonArray page = new JsonArray();
        JsonObject users = new JsonObject();
        JsonObject quotes = new JsonObject();
        String pos = null;
        for (int i = from; i < posts.size() && page.size() < ex.intParam("limit", 20); i++) {
            JsonObject post = posts.get(i).deepCopy();
            int admires = 0;
            boolean admired = false;
            for (JsonElement admire : store.all("forum_post_admires")) {
                if (admire.getAsJsonObject().get("pid").equals(post.get("pid"))) {
                    admires++;
                    admired |= user != null && admire.getAsJsonObject().get("uid").equals(user.get("uid"));
                }
            }
            post.addProperty("admires", String.valueOf(admires));
            post.addProperty("admired", admired ? 1 : 0);
            page.add(post);
            pos = post.get("pid").getAsString();
            users.add(post.get("uid").getAsString(), ForumTopicEndpoints.withBan(store, topic, userInfo(store, post.get("uid").getAsString())));
            if (post.has("quote_pid")) {
                for (JsonObject quoted : posts(store, post.get("tid").getAsString())) {
                    if (quoted.get("pid").equals(post.get("quote_pid"))) {
                        quotes.add(quoted.get("pid").getAsString(), quoted);
                        users.add(quoted.get("uid").getAsString(), userInfo(store, quoted.get("uid").getAsString()));
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("post", page);
        data.add("user", users);
        data.add("quote", quotes);
        data.addProperty("pos", pos);
        return StandInServer.ok(data);
    }

    /** Admires (or stops admiring) the topic or comment named by the key, as the signed-in user. */
    private static JsonObject admire(JsonStore store, Exchange ex, String collection, String key, boolean on) {
        JsonObject user = UserEndpoints.user(store, ex);
        if (user == null) {
            return UserEndpoints.answer(401, "请先登录");
        }
        String id = ex.param(key, "");
        boolean had = false;
        JsonArray admires = store.all(collection);
        for (int i = admires.size() - 1; i >= 0; i--) {
            JsonObject admire = admires.get(i).getAsJsonObject();
            if (admire.get(key).getAsString().equals(id) && admire.get("uid").equals(user.get("uid"))) {
                had = true;
                if (!on) {
                    admires.remove(i);
                }
            }
        }
        if (on == had) {
            return UserEndpoints.answer(18, on ? "已经赞过了" : "还没有赞过");
        }
        if (on) {
            JsonObject admire = new JsonObject();
            admire.addProperty(key, id);
            admire.add("uid", user.get("uid"));
            admires.add(admire);
        }
        return StandInServer.ok(new JsonObject());
    }

    /** A sample user as the forum shows them. */
    static JsonObject userInfo(JsonStore store, String uid) {
        JsonObject user = JsonStore.find(store.all("users"), "uid", uid);
        JsonObject info = new JsonObject();
        if (user != null) {
            for (String field : new String[]{"uid", "nick", "avatar", "sex", "level", "city_name"}) {
                info.add(field, user.get(field));
            }
        }
        return info;
    }
}
