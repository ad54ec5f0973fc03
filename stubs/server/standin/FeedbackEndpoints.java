/*
 * Serves the feedback routes on both hosts from the shared JsonStore. The category list is
 * returned as stored. Records are listed newest first, one page at a time, and "read" is set on
 * each record of the page. The read check ANDs every record's "read" flag, which gives true when
 * there are none. Submit refuses blank content with code 0. Otherwise it stores a record with its
 * category names, looked up level by level, and its comma-split image URLs.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in server (test side): the feedback service (feedback.service.example, its test host).
 * The category tree and the sample thread come from stubs/data/feedback.json; a submitted
 * feedback is kept as a record (its category names looked up in the tree, its image addresses
 * split) and shows first in later lists; a listed reply counts as read, and the read check
 * answers whether any reply is still unread.
 */
final class FeedbackEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();

        for (String host : new String[]{"feedback.service.example", "feedback-test.service.example"}) {
            server.route(host, "/feedBack/getCategories", ex -> StandInServer.ok(store.all("feedback_categories")));

            server.route(host, "/feedBack/getList", ex -> {
                JsonArray newestFirst = new JsonArray();
                JsonArray records = store.all("feedback_records");
                for (int i = records.size() - 1; i >= 0; i--) {
                    newestFirst.add(records.get(i));
                }
                JsonArray page = JsonStore.page(newestFirst, ex.intParam("currentPage", 1), ex.intParam("pageSize", 20));
                for (JsonElement record : page) {
                    record.getAsJsonObject().addProperty("read", true);
                }
                return StandInServer.ok(page);
            });

            server.route(host, "/feedBack/isReadCheck", ex -> {
                boolean read = true;
                for (JsonElement record : store.all("feedback_records")) {
                    read &= record.getAsJsonObject().get("read").getAsBoolean();
                }
                JsonObject data = new JsonObject();
                data.addProperty("isRead", read);
                return StandInServer.ok(data);
            });

            server.route(host, "/feedBack/submit", ex -> {
                if (ex.param("content", "").trim().isEmpty()) {
                    JsonObject refused = new JsonObject();
                    refused.addProperty("code", 0);
                    refused.addProperty("msg", "反馈内容不能为空");
                    return refused;
                }
                JsonObject record = new JsonObject();
                record.addProperty("type", 1);
                record.addProperty("carNumber", ex.param("carNumber"));
                record.addProperty("content", ex.param("content"));
                record.addProperty("contactInfo", ex.param("contactInfo"));
                record.addProperty("extraInfo", ex.param("extraInfo"));
                record.addProperty("cTime", String.valueOf(System.currentTimeMillis() / 1000));
                record.addProperty("read", true);
                // the names of the chosen category and its sub-levels, each looked up under the one before
                JsonArray level = store.all("feedback_categories");
                String[][] fields = {{"category", "categoryDesc"}, {"subCategory", "subCategoryDesc"}, {"subCategory3", "subCategory3Desc"}};
                for (String[] field : fields) {
                    JsonObject found = null;
                    for (int i = 0; level != null && i < level.size(); i++) {
                        if (level.get(i).getAsJsonObject().get("id").getAsString().equals(ex.param(field[0]))) {
                            found = level.get(i).getAsJsonObject();
                        }
                    }
                    if (found == null) {
                        break;
                    }
                    record.addProperty(field[0], ex.param(field[0]));
                    record.addProperty(field[1], found.get("name").getAsString());
                    level = found.has("subCategories") ? found.getAsJsonArray("subCategories") : null;
                }
                JsonArray images = new JsonArray();
                for (String url : ex.param("imageUrl", "").split(",")) {
                    if (!url.isEmpty()) {
                        images.add(url);
                    }
                }
                record.add("imageUrl", images);
                JsonObject data = new JsonObject();
                data.add("id", store.insert("feedback_records", record).get("id"));
                return StandInServer.ok(data);
            });
        }
    }
}
