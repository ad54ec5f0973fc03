package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (test side): the forum's posting hosts. The voice upload (upload.example/upload.php,
 * its length in "sec") and the video upload (file.example/api/upload_video) keep the file and answer
 * its address, where the host then serves it; the forum host's topic/newtopic and post/newpost keep
 * the signed-in user's topic ("forum_topics") or reply ("forum_posts": its pictures are the
 * uploaded ones on the picture host, its voice the uploaded clip with its length) and answer it as
 * the app reads it. The picture upload (photo-upload.example/upload3.php) is AppEndpoints'.
 */
final class ForumPostEndpoints {

    private static final String PICTURES = "http://pictures.example/";

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        final Map<String, String> seconds = new ConcurrentHashMap<>();

        for (String[] upload : new String[][]{{"upload.example", "/upload.php"}, {"file.example", "/api/upload_video"}}) {
            server.route(upload[0], upload[1], ex -> {
                if (ex.files.isEmpty()) {
                    return UserEndpoints.answer(1, "没有文件");
                }
                String url = "http://" + upload[0] + "/files/" + System.nanoTime() + "_" + ex.files.keySet().iterator().next();
                files.put(url, ex.files.values().iterator().next());
                seconds.put(url, ex.param("sec", "0"));
                JsonObject data = new JsonObject();
                data.addProperty("file", url);
                JsonObject answer = UserEndpoints.answer(0, "ok");
                answer.add("data", data);
                return answer;
            });
            server.route(upload[0], "/*", ex -> {
                byte[] file = files.get("http://" + upload[0] + ex.path);
                if (file == null) {
                    ex.status(404);
                }
                return file == null ? new byte[0] : file;
            });
        }

        for (String host : new String[]{"forum.example", "forum-pre.example", "forum-test.example"}) {
            server.route(host, "/topic/newtopic", ex -> {
                JsonObject topic = post(store, "forum_topics", ex, seconds);
                if (topic == null) {
                    return UserEndpoints.answer(0, "请先登录");
                }
                topic.addProperty("tid", next(store, "tid", "forum_topics", "forum_news"));
                for (String field : new String[]{"fid", "title", "at_friend"}) {
                    topic.addProperty(field, ex.param(field, ""));
                }
                topic.addProperty("type", ex.param("classifty", "1"));
                topic.addProperty("posts", "0");
                for (String video : new String[]{"short_video", "long_video"}) {
                    if (ex.param(video) != null) {
                        JsonObject url = new JsonObject();
                        url.addProperty("url", ex.param(video));
                        JsonArray list = new JsonArray();
                        list.add(url);
                        topic.add(video, list);
                    }
                }
                JsonObject exInfo = new JsonObject();
                exInfo.add("user", author(UserEndpoints.user(store, ex)));
                JsonObject data = new JsonObject();
                data.add("topic", topic);
                data.add("ex_info", exInfo);
                return StandInServer.ok(data);
            });
            server.route(host, "/post/newpost", ex -> {
                JsonObject reply = post(store, "forum_posts", ex, seconds);
                if (reply == null) {
                    return UserEndpoints.answer(0, "请先登录");
                }
                reply.addProperty("pid", next(store, "pid", "forum_posts"));
                reply.addProperty("tid", ex.param("tid", ""));
                reply.addProperty("quote_pid", ex.param("quote", "0"));
                reply.addProperty("at_friend", ex.param("at_friend", ""));
                JsonArray replies = store.select("forum_posts", ex, "tid");
                reply.addProperty("oid", String.valueOf(replies.size()));
                JsonObject topic = store.first("forum_topics", ex, "tid");
                if (topic == null) {
                    topic = new JsonObject();
                    topic.addProperty("tid", ex.param("tid", ""));
                }
                topic.addProperty("posts", String.valueOf(replies.size()));
                JsonObject quotes = new JsonObject();
                JsonObject quote = "0".equals(ex.param("quote", "0")) ? null : store.first("forum_posts", ex, "quote=pid");
                if (quote != null) {
                    quotes.add(quote.get("pid").getAsString(), quote);
                }
                JsonObject users = new JsonObject();
                users.add(reply.get("uid").getAsString(), author(UserEndpoints.user(store, ex)));
                JsonArray posts = new JsonArray();
                posts.add(reply);
                JsonObject data = new JsonObject();
                data.add("post", posts);
                data.add("user", users);
                data.add("topic", topic);
                data.add("quote", quotes);
                return StandInServer.ok(data);
            });
        }
    }

    /**
     * A new topic or reply of the signed-in user, kept: its text, pictures (img[i], description[i],
     * the size of the uploaded picture) and voice; null without a session.
     */
    private static JsonObject post(JsonStore store, String collection, Exchange ex, Map<String, String> seconds) {
        JsonObject user = UserEndpoints.user(store, ex);
        if (user == null) {
            return null;
        }
        JsonObject post = new JsonObject();
        post.addProperty("uid", user.get("uid").getAsString());
        post.addProperty("content", ex.param("content", ""));
        post.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        JsonArray images = new JsonArray();
        for (int i = 0; ex.param("img[" + i + "]") != null; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("url", PICTURES + ex.param("img[" + i + "]"));
            image.addProperty("description", ex.param("description[" + i + "]", ""));
            JsonObject upload = JsonStore.find(store.all("uploads"), "temp", ex.param("img[" + i + "]"));
            for (String side : new String[]{"width", "height"}) {
                if (upload != null && upload.has(side)) {
                    image.addProperty(side, upload.get(side).getAsString());
                }
            }
            images.add(image);
        }
        post.add("img", images);
        if (ex.param("sound") != null && !ex.param("sound").isEmpty()) {
            JsonObject media = new JsonObject();
            media.addProperty("url", ex.param("sound"));
            media.addProperty("sound_time", seconds.getOrDefault(ex.param("sound"), "0"));
            post.add("media", media);
        }
        return store.insert(collection, post);
    }

    /** The next number of an id field, after those the collections hold (the sample data's too). */
    private static String next(JsonStore store, String field, String... collections) {
        long max = 0;
        for (String collection : collections) {
            for (JsonElement item : store.all(collection)) {
                JsonElement id = item.getAsJsonObject().get(field);
                max = Math.max(max, id == null ? 0 : Long.parseLong(id.getAsString()));
            }
        }
        return String.valueOf(max + 1);
    }

    /** The public part of a user: no phone, no password. */
    private static JsonObject author(JsonObject user) {
        JsonObject author = new JsonObject();
        for (String field : new String[]{"uid", "nick", "avatar", "sex", "level"}) {
            if (user.has(field)) {
                author.add(field, user.get(field));
            }
        }
        return author;
    }
}
