package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (test side): the car-price host's series information and reviews: the rating
 * categories (with a series' good and bad counts, "全部" first), the review summary, owners'
 * reviews by category, newest first and paged (kept when posted by a signed-in user), and the
 * media reviews with their scored sections; from stubs/data/baojia_praise.json.
 */
final class BaojiaPraiseEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"api.carquote.example", "pre.carquote.example", "test.carquote.example"}) {
            server.route(host, "/v2-car-getModelById.html", ex -> ex.param("SerialID", "").isEmpty()
                    ? StandInServer.ok(JsonNull.INSTANCE) : StandInServer.ok(store.first("bj_series", ex, "SerialID=serialID")));
            server.route(host, "/v3-prise-getRateConf.html", ex -> StandInServer.ok(
                    rates(store, "1".equals(ex.param("type")) ? null : ex.param("serialID", ""))));
            server.route(host, "/v3-prise-getPraiseIndex.html", ex -> {
                String series = ex.param("serialID", "");
                JsonArray owners = owners(store, series, "0");
                JsonArray media = store.select("bj_praise_media", ex, "serialID");
                JsonObject data = new JsonObject();
                data.add("rate", rates(store, series));
                data.add("cl_praise", JsonStore.page(owners, 1, 1));
                data.addProperty("cl_praise_count", owners.size());
                data.add("other_praise", JsonStore.page(media, 1, 1));
                data.addProperty("other_praise_count", media.size());
                data.addProperty("other_praise_score", average(media, null));
                return StandInServer.ok(data);
            });
            // the media list is asked by SerialID/Page/PageSize, the owners' by serialID/page/pageSize/rate
            server.route(host, "/v3-prise-getPraiseListBySerialID.html", ex -> {
                boolean media = ex.query.containsKey("SerialID");
                int page = ex.intParam(media ? "Page" : "page", 1);
                JsonObject data = new JsonObject();
                data.addProperty("page", String.valueOf(page + 1));
                if (!media) {
                    data.add("cl_praise", JsonStore.page(owners(store, ex.param("serialID", ""), ex.param("rate", "0")), page, ex.intParam("pageSize", 20)));
                    return StandInServer.ok(data);
                }
                JsonArray list = store.select("bj_praise_media", ex, "SerialID=serialID");
                JsonObject series = store.first("bj_series", ex, "SerialID=serialID");
                data.add("list", JsonStore.page(list, page, ex.intParam("PageSize", 20)));
                data.addProperty("comment_title", series == null ? "" : series.get("aliasName").getAsString() + " 汽车媒体车主口碑");
                data.addProperty("comment_score", average(list, null));
                data.addProperty("comment_count", String.valueOf(list.size()));
                JsonArray sections = new JsonArray();
                for (JsonElement s : list.size() == 0 ? new JsonArray() : list.get(0).getAsJsonObject().getAsJsonArray("score_detail")) {
                    String name = s.getAsJsonObject().get("name").getAsString();
                    if (s.getAsJsonObject().get("score").getAsFloat() != -1) {
                        JsonObject section = new JsonObject();
                        section.addProperty("name", name);
                        section.addProperty("score", Float.parseFloat(average(list, name)));
                        sections.add(section);
                    }
                }
                data.add("score_detail", sections);
                return StandInServer.ok(data);
            });
            server.route(host, "/v3-prise-getPriseDetail.html", ex -> {
                JsonObject review = store.first("bj_praise_media", ex, "PraiseID=item_id");
                return ex.param("PraiseID", "").isEmpty() || review == null ? UserEndpoints.answer(0, "口碑不存在") : StandInServer.ok(review);
            });
            server.route(host, "/v3-prise-addPraise.html", ex -> addPraise(store, ex));
        }
    }

    /**
     * The rating categories; for a series (not null) with its owners' good and bad counts and
     * "全部" (rate 0, the totals) first.
     */
    private static JsonArray rates(JsonStore store, String series) {
        JsonArray rates = new JsonArray();
        if (series != null) {
            JsonObject all = new JsonObject();
            all.addProperty("rate", "0");
            all.addProperty("name", "全部");
            rates.add(all);
        }
        for (JsonElement r : store.all("bj_praise_rates")) {
            rates.add(r.deepCopy());
        }
        for (JsonElement r : rates) {
            JsonObject rate = r.getAsJsonObject();
            int good = 0;
            int bad = 0;
            for (JsonElement o : series == null ? new JsonArray() : owners(store, series, rate.get("rate").getAsString())) {
                for (JsonElement item : o.getAsJsonObject().getAsJsonArray("rate_list")) {
                    JsonObject point = item.getAsJsonObject();
                    if ("0".equals(rate.get("rate").getAsString()) || point.get("rate").equals(rate.get("rate"))) {
                        good += point.get("good_num").getAsInt();
                        bad += point.get("bad_num").getAsInt();
                    }
                }
            }
            rate.addProperty("good_num", good);
            rate.addProperty("bad_num", bad);
        }
        return rates;
    }

    /** A series' owners' reviews with a point of that category ("0" all), newest first, each with its points. */
    private static JsonArray owners(JsonStore store, String series, String rate) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement o : store.all("bj_praise_owner")) {
            JsonObject review = o.getAsJsonObject();
            JsonArray points = new JsonArray();
            boolean match = "0".equals(rate);
            for (JsonElement r : store.all("bj_praise_rates")) {
                JsonObject point = r.getAsJsonObject().deepCopy();
                boolean good = review.getAsJsonArray("good").contains(point.get("rate"));
                boolean bad = review.getAsJsonArray("bad").contains(point.get("rate"));
                if (good || bad) {
                    point.addProperty("good_num", good ? 1 : 0);
                    point.addProperty("bad_num", bad ? 1 : 0);
                    points.add(point);
                    match |= point.get("rate").getAsString().equals(rate);
                }
            }
            if (review.get("serialID").getAsString().equals(series) && match) {
                JsonObject copy = review.deepCopy();
                copy.add("rate_list", points);
                found.add(copy);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        return result;
    }

    /** The mean score of the reviews (of one section when named, unrated ones left out), "0.0" for none. */
    private static String average(JsonArray reviews, String section) {
        float sum = 0;
        int count = 0;
        for (JsonElement r : reviews) {
            if (section == null) {
                sum += r.getAsJsonObject().get("score").getAsFloat();
                count++;
                continue;
            }
            for (JsonElement s : r.getAsJsonObject().getAsJsonArray("score_detail")) {
                float score = s.getAsJsonObject().get("score").getAsFloat();
                if (s.getAsJsonObject().get("name").getAsString().equals(section) && score != -1) {
                    sum += score;
                    count++;
                }
            }
        }
        return String.format("%.1f", count == 0 ? 0 : sum / count);
    }

    /** A signed-in owner's review of a car type: the text and the categories rated good or bad. */
    private static JsonObject addPraise(JsonStore store, Exchange ex) {
        JsonObject user = UserEndpoints.user(store, ex);
        if (user == null) {
            return UserEndpoints.answer(0, "请先登录");
        }
        JsonObject car = store.first("bj_cars", ex, "carId=car_id");
        if (ex.param("carId", "").isEmpty() || car == null) {
            return UserEndpoints.answer(0, "请选择具体车型");
        }
        String comment = ex.param("comment", "").trim();
        if (comment.length() < 15) {
            return UserEndpoints.answer(0, "发布口碑至少需要15个字");
        }
        JsonArray good = new JsonArray();
        JsonArray bad = new JsonArray();
        for (JsonElement r : JsonParser.parseString(ex.param("rate", "[]")).getAsJsonArray()) {
            JsonObject point = r.getAsJsonObject();
            if (point.get("good_num").getAsInt() > 0) {
                good.add(point.get("rate"));
            } else if (point.get("bad_num").getAsInt() > 0) {
                bad.add(point.get("rate"));
            }
        }
        if (good.size() + bad.size() == 0) {
            return UserEndpoints.answer(0, "至少需要选择1个评价项");
        }
        JsonObject review = new JsonObject();
        review.add("serialID", car.get("serialID"));
        review.add("nick", user.get("nick"));
        review.add("avatar", user.get("avatar"));
        review.addProperty("car_full_name", BaojiaSeriesEndpoints.fullName(store, car));
        review.addProperty("rate_comment", comment);
        review.add("good", good);
        review.add("bad", bad);
        review.addProperty("create_time", System.currentTimeMillis() / 1000);
        return StandInServer.ok(store.insert("bj_praise_owner", review).get("id"));
    }
}
