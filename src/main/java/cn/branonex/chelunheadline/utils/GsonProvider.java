/*
 * Lazily builds and caches two Gson instances that both read and write dates as yyyy-MM-dd. The
 * second also drops, in every class, any field named lucky or task_info through SkipFieldStrategy.
 */
package cn.branonex.chelunheadline.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    private static Gson gson;
    private static Gson gsonExcluding;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .create();
        }
        return gson;
    }

    public static Gson getGsonExcluding() {
        if (gsonExcluding == null) {
            ExclusionStrategy strategy = new SkipFieldStrategy();
            gsonExcluding = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .setExclusionStrategies(strategy)
                    .create();
        }
        return gsonExcluding;

    }

    static class SkipFieldStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Matching is by field name alone, so a field with either name is skipped wherever it
            // is declared, both when writing JSON and when reading it.
            return "lucky".equals(f.getName()) || "task_info".equals(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
