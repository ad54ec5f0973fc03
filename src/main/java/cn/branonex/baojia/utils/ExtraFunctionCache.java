/*
 * Stores the list of function tiles as one JSON string in private preferences, read and written
 * with the module's Gson. Updating one tile reads the whole list, replaces the matching entries
 * and writes the list back.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.branonex.baojia.model.CommodityItem;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The car finder's function tiles as last shown (with their red-dot state), kept as JSON in the
 * prefs "baojia_functions".
 */
public class ExtraFunctionCache {

    private final SharedPreferences prefs;

    public ExtraFunctionCache(Context context) {
        prefs = context.getSharedPreferences("baojia_functions", Context.MODE_PRIVATE);
    }

    /**
     * The kept tiles; empty when none were kept.
     */
    public ArrayList<CommodityItem> getFunctions() {
        String json = prefs.getString("functions", null);
        if (TextUtils.isEmpty(json)) {
            // When nothing has been saved yet, the result is an empty list rather than null.
            return new ArrayList<>();
        }
        return JsonUtils.getGson().fromJson(json, new TypeToken<ArrayList<CommodityItem>>() {
        }.getType());
    }

    public void saveFunctions(ArrayList<CommodityItem> functions) {
        // apply writes to disk in the background, but a later read in the same process already
        // sees the new value.
        prefs.edit().putString("functions", JsonUtils.getGson().toJson(functions)).apply();
    }

    /**
     * Replaces the kept tile of the same key.
     */
    public void updateFunction(CommodityItem function) {
        ArrayList<CommodityItem> functions = getFunctions();
        // Every tile with that key is replaced. With no match the list is saved back unchanged, so
        // a new key is never added.
        for (int i = 0; i < functions.size(); i++) {
            if (TextUtils.equals(functions.get(i).key, function.key)) {
                functions.set(i, function);
            }
        }
        saveFunctions(functions);
    }
}
