package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in server (test side): the forum's topic host (forum.example), from
 * stubs/data/forum_topic.json, for the viewer that the request's ac_token names. A topic with its
 * author, forum, likes and admirers (topic/topic_get); its replies in floor or newest order, all,
 * the author's, those with pictures or the viewer's, a page after the cursor, from a floor or an
 * offset, with their authors and quoted replies (post/by*); likes of topics and replies; deleting
 * one's own reply; reports (kept); the forum managers' actions (pin, essence, lock, flooding,
 * deleting topics and replies, banning and unbanning their authors), refused to anyone else; the
 * users who liked a topic; a user's replies (user/post) and the replies to the viewer
 * (notify/remind), newest first; replies' voice clips (a silent WAV as long as the clip's
 * sound_time, in ms).
 */
final class ForumTopicEndpoints {

    /** manage/* topic actions: the field and bit that each sets or clears. */
    private static final Object[][] TOPIC_ACTIONS = {
            {"topic_pin", "type", 1, true}, {"topic_unpin", "type", 1, false},
            {"topic_kernel", "type", 8, true}, {"topic_unkernel", "type", 8, false},
            {"topic_lock", "type", 0x20, true}, {"topic_unlock", "type", 0x20, false},
            {"topic_del", "type", 4, true},
            {"topic_move_flooding", "topic_status", 4, true}, {"topic_flooding2normal", "topic_status", 4, false},
    };

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"forum.example", "forum-pre.example", "forum-test.example"}) {
            server.route(host, "/topic/topic_get", ex -> {
                JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                if (topic == null) {
                    return UserEndpoints.answer(0, "该帖子不存在");
                }
                JsonObject data = new JsonObject();
                data.add("topic", topic(store, topic, ex));
                data.add("user", user(store, topic.get("uid").getAsString(), forum(store, topic)));
                data.add("forum", forum(store, topic));
                JsonArray admirers = new JsonArray();
                for (JsonElement uid : topic.getAsJsonArray("admirers")) {
                    admirers.add(user(store, uid.getAsString(), null));
                }
                data.add("admire_users", admirers);
                return StandInServer.ok(data);
            });
            for (final String by : new String[]{"byctime", "bylz", "byimg", "byme"}) {
                server.route(host, "/post/" + by, ex -> replies(store, ex, by));
            }
            server.route(host, "/post/admire_post", ex -> like(store, ex, item(store, "forum_posts", "pid", ex.param("pid")), true));
            server.route(host, "/post/unadmire_post", ex -> like(store, ex, item(store, "forum_posts", "pid", ex.param("pid")), false));
            server.route(host, "/topic/admire", ex -> like(store, ex, item(store, "forum_topics", "tid", ex.param("tid")), true));
            server.route(host, "/topic/unadmire", ex -> like(store, ex, item(store, "forum_topics", "tid", ex.param("tid")), false));
            server.route(host, "/post/post_del", ex -> {
                JsonObject post = item(store, "forum_posts", "pid", ex.param("pid"));
                if (post == null || !uid(store, ex).equals(post.get("uid").getAsString())) {
                    return UserEndpoints.answer(0, "只能删除自己的回复");
                }
                post.addProperty("type", "1");
                return StandInServer.ok(null);
            });
            server.route(host, "/manage/post_del", ex -> {
                JsonObject post = item(store, "forum_posts", "pid", ex.param("pid"));
                JsonObject forum = post == null ? null : forum(store, item(store, "forum_topics", "tid", post.get("tid").getAsString()));
                if (!manages(store, ex, forum)) {
                    return UserEndpoints.answer(0, "没有管理权限");
                }
                post.addProperty("type", "1");
                if (ex.intParam("ban", 0) == 1) {
                    forum.getAsJsonArray("banned").add(post.get("uid"));
                }
                return StandInServer.ok(null);
            });
            server.route(host, "/manage/unban", ex -> {
                JsonObject forum = item(store, "forum_forums", "fid", ex.param("fid"));
                if (!manages(store, ex, forum)) {
                    return UserEndpoints.answer(0, "没有管理权限");
                }
                forum.getAsJsonArray("banned").remove(new JsonPrimitive(ex.param("uid", "")));
                return StandInServer.ok(null);
            });
            for (final Object[] action : TOPIC_ACTIONS) {
                server.route(host, "/manage/" + action[0], ex -> {
                    JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                    if (topic == null || !manages(store, ex, forum(store, topic))) {
                        return UserEndpoints.answer(0, "没有管理权限");
                    }
                    String field = (String) action[1];
                    int bits = Integer.parseInt(topic.get(field).getAsString());
                    bits = (Boolean) action[3] ? bits | (Integer) action[2] : bits & ~(Integer) action[2];
                    topic.addProperty(field, String.valueOf(bits));
                    if (ex.intParam("ban", 0) == 1) {
                        forum(store, topic).getAsJsonArray("banned").add(topic.get("uid"));
                    }
                    return StandInServer.ok(null);
                });
            }
            server.route(host, "/manage/topic_can_edit", ex -> {
                JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                boolean author = topic != null && uid(store, ex).equals(topic.get("uid").getAsString());
                return author || topic != null && manages(store, ex, forum(store, topic))
                        ? StandInServer.ok(null) : UserEndpoints.answer(0, "不能编辑该话题");
            });
            server.route(host, "/common/report", ex -> {
                JsonObject report = new JsonObject();
                for (String name : new String[]{"tid", "pid", "uid", "type", "report_type"}) {
                    report.addProperty(name, ex.param(name));
                }
                report.addProperty("reporter", uid(store, ex));
                store.insert("forum_reports", report);
                return StandInServer.ok(null);
            });
            server.route(host, "/topic/get_admire_list", ex -> {
                JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                List<JsonElement> uids = new ArrayList<>();
                if (topic != null) {
                    topic.getAsJsonArray("admirers").forEach(uids::add);
                }
                Collections.reverse(uids);
                int from = ex.intParam("pos", 0);
                JsonArray users = new JsonArray();
                for (int i = from; i < uids.size() && users.size() < ex.intParam("limit", 20); i++) {
                    users.add(user(store, uids.get(i).getAsString(), null));
                }
                JsonObject data = new JsonObject();
                data.add("users", users);
                data.addProperty("pos", String.valueOf(from + users.size()));
                return StandInServer.ok(data);
            });
            server.route(host, "/user/post", ex -> notices(store, ex, ex.param("uid", ""), false));
            server.route(host, "/notify/remind", ex -> uid(store, ex).isEmpty()
                    ? UserEndpoints.answer(0, "请先登录") : notices(store, ex, uid(store, ex), true));
        }
        server.route("voice.forum.example", "/*", ex -> {
            JsonObject post = item(store, "forum_posts", "pid", ex.path.replaceAll("\\D", ""));
            return silence(post == null ? 1 : (post.getAsJsonObject("media").get("sound_time").getAsInt() + 999) / 1000);
        });
    }

    /** A topic's replies as post/by* pages them. */
    private static JsonObject replies(JsonStore store, Exchange ex, String by) {
        JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : store.all("forum_posts")) {
            JsonObject post = e.getAsJsonObject();
            String uid = post.get("uid").getAsString();
            if (topic != null && post.get("tid").equals(topic.get("tid"))
                    && (!by.equals("bylz") || uid.equals(topic.get("uid").getAsString()))
                    && (!by.equals("byimg") || post.getAsJsonArray("img").size() > 0)
                    && (!by.equals("byme") || uid.equals(uid(store, ex)))) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Integer.parseInt(a.get("oid").getAsString()) - Integer.parseInt(b.get("oid").getAsString()));
        if ("1".equals(ex.param("desc"))) {
            Collections.reverse(posts);
        }
        int from = ex.intParam("start", 0);
        for (int i = 0; i < posts.size(); i++) {
            String pid = posts.get(i).get("pid").getAsString();
            if (pid.equals(ex.param("pos"))) {
                from = i + 1;
            } else if (ex.param("pos", "").isEmpty() && posts.get(i).get("oid").getAsString().equals(ex.param("o"))) {
                from = i;
            }
        }
        JsonObject data = new JsonObject();
        JsonArray page = new JsonArray();
        JsonObject users = new JsonObject();
        JsonObject quotes = new JsonObject();
        JsonObject forum = forum(store, topic);
        for (int i = from; i < posts.size() && page.size() < ex.intParam("limit", 20); i++) {
            JsonObject post = post(store, posts.get(i), ex);
            page.add(post);
            users.add(post.get("uid").getAsString(), user(store, post.get("uid").getAsString(), forum));
            JsonObject quote = item(store, "forum_posts", "pid", post.has("quote_pid") ? post.get("quote_pid").getAsString() : null);
            if (quote != null) {
                quotes.add(quote.get("pid").getAsString(), post(store, quote, ex));
                users.add(quote.get("uid").getAsString(), user(store, quote.get("uid").getAsString(), forum));
            }
            data.add("pos", post.get("pid"));
        }
        data.add("post", page);
        data.add("user", users);
        data.add("quote", quotes);
        return StandInServer.ok(data);
    }

    /**
     * A user's replies (user/post), or the replies to the viewer (notify/remind: replies quoting
     * theirs, and replies without a quote in their topics), newest first, a page after "pos".
     */
    private static JsonObject notices(JsonStore store, Exchange ex, String uid, boolean toMe) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : store.all("forum_posts")) {
            JsonObject post = e.getAsJsonObject();
            JsonObject quote = item(store, "forum_posts", "pid", post.has("quote_pid") ? post.get("quote_pid").getAsString() : null);
            JsonObject topic = item(store, "forum_topics", "tid", post.get("tid").getAsString());
            String replied = quote != null ? quote.get("uid").getAsString() : topic == null ? "" : topic.get("uid").getAsString();
            if (toMe ? replied.equals(uid) && !post.get("uid").getAsString().equals(uid) : post.get("uid").getAsString().equals(uid)) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> b.get("ctime").getAsString().compareTo(a.get("ctime").getAsString()));
        int from = 0;
        for (int i = 0; i < posts.size(); i++) {
            from = posts.get(i).get("pid").getAsString().equals(ex.param("pos")) ? i + 1 : from;
        }
        JsonArray remind = new JsonArray();
        JsonObject users = new JsonObject();
        JsonObject forums = new JsonObject();
        JsonObject data = new JsonObject();
        for (int i = from; i < posts.size() && remind.size() < ex.intParam("limit", 20); i++) {
            JsonObject post = post(store, posts.get(i), ex);
            JsonObject topic = item(store, "forum_topics", "tid", post.get("tid").getAsString());
            JsonObject notice = new JsonObject();
            for (String name : new String[]{"uid", "tid", "pid", "quote_pid", "ctime"}) {
                notice.add(name, post.get(name));
            }
            notice.add("rid", post.get("pid"));
            notice.add("post", post);
            JsonObject quote = item(store, "forum_posts", "pid", post.has("quote_pid") ? post.get("quote_pid").getAsString() : null);
            if (quote != null) {
                notice.add("quote", post(store, quote, ex));
                users.add(quote.get("uid").getAsString(), user(store, quote.get("uid").getAsString(), null));
            }
            notice.add("topic", topic(store, topic, ex));
            forums.add(topic.get("fid").getAsString(), forum(store, topic));
            users.add(post.get("uid").getAsString(), user(store, post.get("uid").getAsString(), null));
            remind.add(notice);
            data.add("pos", post.get("pid"));
        }
        data.add("remind", remind);
        data.add("users", users);
        data.add("forums", forums);
        return StandInServer.ok(data);
    }

    /** A like (or its removal) by the viewer, who must be signed in. */
    private static JsonObject like(JsonStore store, Exchange ex, JsonObject item, boolean like) {
        if (item == null || uid(store, ex).isEmpty()) {
            return UserEndpoints.answer(0, "请先登录");
        }
        JsonPrimitive uid = new JsonPrimitive(uid(store, ex));
        item.getAsJsonArray("admirers").remove(uid);
        if (like) {
            item.getAsJsonArray("admirers").add(uid);
        }
        return StandInServer.ok(null);
    }

    /** A topic as the viewer sees it: its counts, the viewer's like and management. */
    private static JsonObject topic(JsonStore store, JsonObject stored, Exchange ex) {
        JsonObject topic = stored.deepCopy();
        JsonArray admirers = (JsonArray) topic.remove("admirers");
        topic.addProperty("admires", String.valueOf(admirers.size()));
        topic.addProperty("is_admire", admirers.contains(new JsonPrimitive(uid(store, ex))) ? 1 : 0);
        topic.addProperty("is_manager", manages(store, ex, forum(store, stored)) ? 1 : 0);
        int posts = 0;
        for (JsonElement post : store.all("forum_posts")) {
            posts += post.getAsJsonObject().get("tid").equals(stored.get("tid")) ? 1 : 0;
        }
        topic.addProperty("posts", String.valueOf(posts));
        return topic;
    }

    private static JsonObject post(JsonStore store, JsonObject stored, Exchange ex) {
        JsonObject post = stored.deepCopy();
        JsonArray admirers = (JsonArray) post.remove("admirers");
        post.addProperty("admires", String.valueOf(admirers.size()));
        post.addProperty("admired", admirers.contains(new JsonPrimitive(uid(store, ex))) ? 1 : 0);
        post.addProperty("imgs", String.valueOf(post.getAsJsonArray("img").size()));
        if (!post.has("type")) {
            post.addProperty("type", "0");
        }
        return post;
    }

    /** A user as forum pages show one (no sign-in details), banned or not in the forum. */
    private static JsonObject user(JsonStore store, String uid, JsonObject forum) {
        JsonObject user = new JsonObject();
        for (JsonElement e : store.all("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                for (String name : new String[]{"uid", "nick", "avatar", "auth", "level", "sex", "city_name"}) {
                    user.add(name, e.getAsJsonObject().get(name));
                }
            }
        }
        user.addProperty("is_ban", forum != null && forum.getAsJsonArray("banned").contains(new JsonPrimitive(uid)) ? 1 : 0);
        return user;
    }

    private static JsonObject forum(JsonStore store, JsonObject topic) {
        return topic == null ? null : item(store, "forum_forums", "fid", topic.get("fid").getAsString());
    }

    private static boolean manages(JsonStore store, Exchange ex, JsonObject forum) {
        return forum != null && forum.getAsJsonArray("managers").contains(new JsonPrimitive(uid(store, ex)));
    }

    /** The viewer's uid ("" when not signed in). */
    private static String uid(JsonStore store, Exchange ex) {
        JsonObject user = UserEndpoints.user(store, ex);
        return user == null ? "" : user.get("uid").getAsString();
    }

    private static JsonObject item(JsonStore store, String collection, String field, String value) {
        for (JsonElement e : store.all(collection)) {
            JsonElement have = e.getAsJsonObject().get(field);
            if (have != null && have.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A silent 8 kHz mono WAV of the given seconds. */
    private static byte[] silence(int seconds) throws Exception {
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(new byte[16000 * seconds]), format, 8000L * seconds),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }
}
