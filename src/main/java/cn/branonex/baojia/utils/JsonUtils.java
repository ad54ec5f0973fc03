/*
 * Holds one shared Gson for the module and a parse that turns malformed JSON into null instead of
 * throwing.
 */
package cn.branonex.baojia.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The car-price module's Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * The object read from json, or null when json can't be read as that class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
