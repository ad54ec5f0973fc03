/*
 * Caches the last location fix in the location_pref file. saveLocation writes a whole snapshot in
 * one commit, and the getters read single fields back as strings. Coordinates are stored as
 * String.valueOf text, so readers must parse lat and lng themselves. The three no-argument getters
 * always go through AppInitializer.getApp() and return "" for missing keys. getLocationPrefs and
 * getLocationString swap a null context for the application context.
 */
package cn.branonex.chelunheadline.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;

import cn.branonex.chelunheadline.app.AppInitializer;

public class LocationPrefs extends PrefsHelper {

    public static String getPreLocationCityCode(){
        return AppInitializer
                .getApp()
                .getSharedPreferences("location_pref", Context.MODE_PRIVATE)
                .getString("pre_location_city_code", "");
    }

    public static String getPreLocationLat(){
        return AppInitializer
                .getApp()
                .getSharedPreferences("location_pref", Context.MODE_PRIVATE)
                .getString("pre_location_lat", "");
    }

    public static String getPreLocationLng(){
        return AppInitializer
                .getApp()
                .getSharedPreferences("location_pref", Context.MODE_PRIVATE)
                .getString("pre_location_lng", "");
    }

    /**
     * Returns false without writing when amapLocation is null; otherwise it returns the commit
     * result. Unlike getLocationPrefs, it uses context as given.
     */
    public static boolean saveLocation(Context context, AMapLocation amapLocation){
        boolean success = false;
        if(amapLocation != null){
            SharedPreferences sp = context.getSharedPreferences("location_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stores the wall-clock save time in milliseconds alongside the fix.
            editor.putLong("pre_location_update_time", System.currentTimeMillis());
            editor.putString("pre_location_country", amapLocation.getCountry());
            editor.putString("pre_location_province", amapLocation.getProvince());
            // Every 市 character is removed from the city name before it is stored, so a name
            // ending in 市 is saved without it.
            editor.putString("pre_location_city", amapLocation.getCity().replace("市", ""));
            editor.putString("pre_location_city_code", amapLocation.getCityCode());
            editor.putString("pre_location_district", amapLocation.getDistrict());
            editor.putString("pre_location_lng", String.valueOf(amapLocation.getLongitude()));
            editor.putString("pre_location_lat", String.valueOf(amapLocation.getLatitude()));
            editor.putString("pre_location_adcode", amapLocation.getAdCode());
            // String.valueOf turns a null address into the text "null" instead of removing the
            // key.
            editor.putString("pre_location_address", String.valueOf(amapLocation.getAddress()));
            success = editor.commit();
        }
        return success;
    }


    public static android.content.SharedPreferences getLocationPrefs(Context context) {
        return resolveContext(context).getSharedPreferences("location_pref", Context.MODE_PRIVATE);
    }

    public static String getLocationString(Context context, String key, String defaultValue){
        // Reads through the inherited PrefsHelper.getString with the same file name, so it sees
        // whatever saveLocation wrote.
        return getString("location_pref", context, key, defaultValue);
    }

    private static Context resolveContext(Context context) {
        Context ctx = context == null ? AppInitializer.getAppContext() : context;
        return ctx;
    }
}
