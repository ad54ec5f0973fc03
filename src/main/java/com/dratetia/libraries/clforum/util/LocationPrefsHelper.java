/*
 * Copies the stored location from LocationPrefs' shared preferences into a caller's request map
 * under parameter keys. Each of the nine entries is copied only when non-empty, so an absent value
 * leaves the map's entry for that key as it was. A null map does nothing.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.content.prefs.LocationPrefs;

import java.util.Map;

public class LocationPrefsHelper {

	private static final Object lock = new Object();

    /**
     * The raw Map type accepts any map, and only String keys and values are put into it.
     */
    public static void putLocationParams(Context context, Map map) {
        if (map != null) {
            SharedPreferences preferences = LocationPrefs.getLocationPreferences(context);
            String temp = preferences.getString("pre_location_country", null);
            if (!TextUtils.isEmpty(temp)) {
                map.put("country", temp);
            }
            temp = preferences.getString("pre_location_province", null);
            if (!TextUtils.isEmpty(temp)) {
                map.put("province", temp);
            }
            temp = preferences.getString("pre_location_city", null);
            if (!TextUtils.isEmpty(temp)) {
                map.put("city", temp);
            }
            temp = preferences.getString("pre_location_district", null);
            if (!TextUtils.isEmpty(temp)) {
                map.put("district", temp);
            }
            temp = preferences.getString("pre_location_address", null);
            if (!TextUtils.isEmpty(temp)) {
                map.put("address", temp);
            }
            
          	// The adcode and city code get a gd_ prefix in the map, unlike the other keys.
          	temp = preferences.getString("pre_location_adcode", null);
          	if (!TextUtils.isEmpty(temp)) {
          		map.put("gd_adcode", temp);
          	}
          	temp = preferences.getString("pre_location_city_code", null);
          	if (!TextUtils.isEmpty(temp)) {
          		map.put("gd_citycode", temp);
          	}
          	// Coordinates stay strings exactly as stored, with no parsing or range check.
          	temp = preferences.getString("pre_location_lat", null);
          	if (!TextUtils.isEmpty(temp)) {
          		map.put("lat", temp);
          	}
          	temp = preferences.getString("pre_location_lng", null);
          	if (!TextUtils.isEmpty(temp)) {
          		map.put("lng", temp);
          	}
        }
    }

    
}
