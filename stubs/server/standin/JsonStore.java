package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server (test side): the sample data of stubs/data. Each *.json file there is one
 * object; each of its members is a collection (an array of items) or a single object, by name.
 * Reads filter by the request's parameters and page; what the app posts is added and shows in
 * later reads (in memory, for the life of the server).
 */
public final class JsonStore {

    private final Map<String, JsonElement> data = new LinkedHashMap<>();

    JsonStore(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no sample data in " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                data.put(e.getKey(), e.getValue());
            }
        }
    }

    /** A copy of a collection, taken under the store's lock: the stand-in may be adding to it meanwhile. */
    public synchronized JsonArray copy(String name) {
        return all(name).deepCopy();
    }

    /** A collection by name (live: changes show in later reads); an empty one if unknown. */
    public synchronized JsonArray all(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.put(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A single object by name; null if unknown. */
    public synchronized JsonObject object(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /**
     * The items of a collection that match the request: each filter is "param" (the item field of
     * the same name) or "param=field"; a filter whose parameter is absent or empty is skipped, a
     * value with commas matches any of its parts (lists of ids).
     */
    public synchronized JsonArray select(String name, Exchange ex, String... filters) {
        JsonArray result = new JsonArray();
        for (JsonElement item : all(name)) {
            boolean match = true;
            for (String filter : filters) {
                String param = filter.contains("=") ? filter.substring(0, filter.indexOf('=')) : filter;
                String field = filter.contains("=") ? filter.substring(filter.indexOf('=') + 1) : filter;
                String value = ex.param(param);
                if (value == null || value.isEmpty()) {
                    continue;
                }
                JsonElement have = item.getAsJsonObject().get(field);
                match &= have != null && !have.isJsonNull() && Arrays.asList(value.split(",")).contains(have.getAsString());
            }
            if (match) {
                result.add(item);
            }
        }
        return result;
    }

    /** The first match of {@link #select}, or null. */
    public JsonObject first(String name, Exchange ex, String... filters) {
        JsonArray items = select(name, ex, filters);
        return items.size() == 0 ? null : items.get(0).getAsJsonObject();
    }

    /** The first of the items whose field equals the value, or null. */
    public static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            JsonElement have = item.getAsJsonObject().get(field);
            if (have != null && have.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Page {@code page} (from 1) of {@code size} items. */
    public static JsonArray page(JsonArray items, int page, int size) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < items.size() && i < page * size; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    /** Adds an item to a collection, with the next numeric "id" unless it has one; returns it. */
    public synchronized JsonObject insert(String name, JsonObject item) {
        JsonArray items = all(name);
        if (!item.has("id")) {
            long max = 0;
            for (JsonElement e : items) {
                JsonElement id = e.getAsJsonObject().get("id");
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, id.getAsLong());
                }
            }
            item.addProperty("id", max + 1);
        }
        items.add(item);
        return item;
    }

    /** Removes the items of a collection whose field equals the value; returns how many. */
    public synchronized int remove(String name, String field, String value) {
        JsonArray items = all(name);
        int removed = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonElement have = items.get(i).getAsJsonObject().get(field);
            if (have != null && !have.isJsonNull() && have.getAsString().equals(value)) {
                items.remove(i);
                removed++;
            }
        }
        return removed;
    }
}
