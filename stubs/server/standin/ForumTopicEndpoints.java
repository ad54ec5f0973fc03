package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in server (test side): what the forum's topic screens ask of the forum host
 * (forum.example) beside the topics and replies of ForumArticleEndpoints, for the user that the
 * request's ac_token names, from stubs/data/forum_topic.json (whose topics, replies and likes join
 * those of ForumArticleEndpoints): the forum managers' actions on topics and replies (pin, essence,
 * lock, flooding, deleting, deleting and banning the author, unbanning; refused to anyone else),
 * kept with each forum's managers and banned users ("forum_forums"); reports (kept); whether the
 * user may edit a topic; activities ("forum_activities") by id or by topic; votes (counted);
 * accepting an answer (the asker only); the users who liked a topic, newest first; a user's
 * replies (user/post) and the replies to the user (notify/remind: those quoting theirs, and those
 * without a quote in their topics), newest first; the replies' voice clips (a silent WAV as long as
 * the clip's sound_time, in ms).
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
        // the topics, replies and likes of forum_topic.json join those of forum_article.json
        for (Map.Entry<String, JsonElement> shared : store.object("forum_topic_screens").entrySet()) {
            store.all(shared.getKey()).addAll(shared.getValue().getAsJsonArray());
        }
        for (String host : new String[]{"forum.example", "forum-pre.example", "forum-test.example"}) {
            server.route(host, "/manage/post_del", ex -> {
                JsonObject post = item(store, "forum_posts", "pid", ex.param("pid"));
                JsonObject topic = post == null ? null : item(store, "forum_topics", "tid", post.get("tid").getAsString());
                if (!manages(store, ex, topic)) {
                    return UserEndpoints.answer(0, "没有管理权限");
                }
                post.addProperty("type", "1");
                if (ex.intParam("ban", 0) == 1) {
                    forum(store, topic).getAsJsonArray("banned").add(post.get("uid"));
                }
                return StandInServer.ok(null);
            });
            server.route(host, "/manage/unban", ex -> {
                JsonObject forum = item(store, "forum_forums", "fid", ex.param("fid"));
                if (forum == null || !forum.getAsJsonArray("managers").contains(new JsonPrimitive(uid(store, ex)))) {
                    return UserEndpoints.answer(0, "没有管理权限");
                }
                forum.getAsJsonArray("banned").remove(new JsonPrimitive(ex.param("uid", "")));
                return StandInServer.ok(null);
            });
            for (final Object[] action : TOPIC_ACTIONS) {
                server.route(host, "/manage/" + action[0], ex -> {
                    JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                    if (!manages(store, ex, topic)) {
                        return UserEndpoints.answer(0, "没有管理权限");
                    }
                    String field = (String) action[1];
                    int bits = topic.has(field) ? Integer.parseInt(topic.get(field).getAsString()) : 0;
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
                return author || manages(store, ex, topic) ? StandInServer.ok(null) : UserEndpoints.answer(0, "不能编辑该话题");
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
                List<String> uids = new ArrayList<>();
                for (JsonElement admire : store.all("forum_admires")) {
                    if (admire.getAsJsonObject().get("tid").getAsString().equals(ex.param("tid"))) {
                        uids.add(0, admire.getAsJsonObject().get("uid").getAsString());
                    }
                }
                int from = ex.intParam("pos", 0);
                JsonArray users = new JsonArray();
                for (int i = from; i < uids.size() && users.size() < ex.intParam("limit", 20); i++) {
                    users.add(ForumArticleEndpoints.userInfo(store, uids.get(i)));
                }
                JsonObject data = new JsonObject();
                data.add("users", users);
                data.addProperty("pos", String.valueOf(from + users.size()));
                return StandInServer.ok(data);
            });
            server.route(host, "/activity2/info", ex -> {
                JsonObject data = new JsonObject();
                data.add("activity", item(store, "forum_activities", "act2_id", ex.param("act2_id")));
                return StandInServer.ok(data);
            });
            server.route(host, "/activity2/get_bytid", ex -> {
                JsonObject activity = item(store, "forum_activities", "tid", ex.param("tid"));
                return activity == null ? UserEndpoints.answer(0, "活动不存在") : StandInServer.ok(activity);
            });
            server.route(host, "/vote/add", ex -> {
                JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                if (topic == null || uid(store, ex).isEmpty() || !topic.has("vote_options")) {
                    return UserEndpoints.answer(0, "投票失败");
                }
                JsonObject data = new JsonObject();
                data.add("user_vote", new JsonArray());
                for (JsonElement oid : JsonParser.parseString(ex.param("oid", "[]")).getAsJsonArray()) {
                    JsonObject option = JsonStore.find(topic.getAsJsonArray("vote_options"), "oid", oid.getAsString());
                    option.addProperty("num", option.get("num").getAsInt() + 1);
                    JsonObject choice = new JsonObject();
                    choice.add("oid", oid);
                    data.getAsJsonArray("user_vote").add(choice);
                }
                data.add("vote", topic.get("vote"));
                data.add("options", topic.get("vote_options"));
                return StandInServer.ok(data);
            });
            server.route(host, "/topic/set_good_answer", ex -> {
                JsonObject topic = item(store, "forum_topics", "tid", ex.param("tid"));
                JsonObject post = item(store, "forum_posts", "pid", ex.param("pid"));
                if (topic == null || post == null || !uid(store, ex).equals(topic.get("uid").getAsString())) {
                    return UserEndpoints.answer(0, "只有提问者可以采纳");
                }
                topic.addProperty("good_answer", 1);
                post.addProperty("good_answer", 1);
                return StandInServer.ok(null);
            });
            server.route(host, "/user/post", ex -> notices(store, ex, ex.param("uid", ""), false));
            server.route(host, "/notify/remind", ex -> uid(store, ex).isEmpty()
                    ? UserEndpoints.answer(0, "请先登录") : notices(store, ex, uid(store, ex), true));
        }
        server.route("voice.forum.example", "/*", ex -> {
            JsonObject post = item(store, "forum_posts", "pid", ex.path.replaceAll("\\D", ""));
            int seconds = post == null ? 1 : (post.getAsJsonObject("media").get("sound_time").getAsInt() + 999) / 1000;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000 * seconds]),
                    new AudioFormat(8000, 16, 1, true, false), 8000L * seconds), AudioFileFormat.Type.WAVE, out);
            return out.toByteArray();
        });
    }

    /** A user's replies, or the replies to the user, newest first, a page after "pos". */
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
            JsonObject post = post(posts.get(i));
            JsonObject topic = item(store, "forum_topics", "tid", post.get("tid").getAsString());
            JsonObject notice = new JsonObject();
            for (String name : new String[]{"uid", "tid", "pid", "quote_pid", "ctime"}) {
                notice.add(name, post.get(name));
            }
            notice.add("rid", post.get("pid"));
            notice.add("post", post);
            JsonObject quote = item(store, "forum_posts", "pid", post.has("quote_pid") ? post.get("quote_pid").getAsString() : null);
            if (quote != null) {
                notice.add("quote", post(quote));
                users.add(quote.get("uid").getAsString(), ForumArticleEndpoints.userInfo(store, quote.get("uid").getAsString()));
            }
            if (topic != null) {
                topic = topic.deepCopy();
                forums.add(topic.get("fid").getAsString(), topic.remove("forum"));
                notice.add("topic", topic);
            }
            users.add(post.get("uid").getAsString(), ForumArticleEndpoints.userInfo(store, post.get("uid").getAsString()));
            remind.add(notice);
            data.add("pos", post.get("pid"));
        }
        data.add("remind", remind);
        data.add("users", users);
        data.add("forums", forums);
        return StandInServer.ok(data);
    }

    /** A reply as the notices show it: with the count of its pictures. */
    private static JsonObject post(JsonObject stored) {
        JsonObject post = stored.deepCopy();
        post.addProperty("imgs", String.valueOf(post.has("img") ? post.getAsJsonArray("img").size() : 0));
        return post;
    }

    /** Whether the request's user manages the topic's forum. */
    static boolean manages(JsonStore store, Exchange ex, JsonObject topic) {
        JsonObject forum = forum(store, topic);
        return forum != null && forum.getAsJsonArray("managers").contains(new JsonPrimitive(uid(store, ex)));
    }

    /** The user, marked banned ("is_ban") or not in the topic's forum. */
    static JsonObject withBan(JsonStore store, JsonObject topic, JsonObject user) {
        JsonObject forum = forum(store, topic);
        user.addProperty("is_ban", forum != null && user.has("uid") && forum.getAsJsonArray("banned").contains(user.get("uid")) ? 1 : 0);
        return user;
    }

    private static JsonObject forum(JsonStore store, JsonObject topic) {
        return topic == null ? null : item(store, "forum_forums", "fid", topic.get("fid").getAsString());
    }

    /** The signed-in user's uid ("" when there is none). */
    private static String uid(JsonStore store, Exchange ex) {
        JsonObject user = UserEndpoints.user(store, ex);
        return user == null ? "" : user.get("uid").getAsString();
    }

    private static JsonObject item(JsonStore store, String collection, String field, String value) {
        return JsonStore.find(store.all(collection), field, value);
    }
}
