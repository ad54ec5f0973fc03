/*
 * Wraps an AMap location client in one lazily created instance that runs a single high-accuracy
 * request at a time and hands the outcome to registered callbacks. startLocation builds a fresh
 * client and sets state 2. The listener then stops at the first error-free fix after notifying the
 * callbacks, or reports failure after seven callbacks without one. Each notification empties the
 * callback list, so a callback hears one outcome per registration. A static helper gives the
 * spherical distance between two points.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dratetia.support.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    public interface LocationCallback {

        void onFailure();

        void onSuccess(AMapLocation location);
    }

    private class LocationChangeListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Counts every callback, successful or not; stopLocation resets it to 0, so after a
            // success the limit below is not reached.
            retryCount++;
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {// 定位成功
                    lastLocation = aMapLocation;
                    // State is set to 1 before stopping so that stopLocation, which only rewrites
                    // state 2, leaves it. dispatchLocation may still change it to 3 if the fix
                    // lacks coordinates or a city or district.
                    state = 1;
                    dispatchLocation(aMapLocation);
                    stopLocation();
                }
            }
            if (retryCount >= 7) {// 回调达到7次仍未定位成功
                notifyFailure();
                stopLocation();
            }
        }
    }

    private Context appContext;

    private LocationChangeListener listener;

    private AMapLocationClientOption clientOption = null;

    private AMapLocationClient locationClient;

    private List<LocationCallback> callbacks = new ArrayList<LocationHelper.LocationCallback>();

    private AMapLocation lastLocation;

    private static LocationHelper instance;

    private static final Object lock = new Object();

    /**
     * 0 before any request, 1 after a usable fix, 2 while locating, 3 after failure, 4 when
     * stopped while still locating.
     */
    public int state;

    private int retryCount;

    private LocationHelper(Context context) {
        appContext = context.getApplicationContext();
        listener = new LocationChangeListener();
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Ignored while state is 2. From any other state a new client and option are built, so a
     * request can be restarted after success or failure.
     */
    public void startLocation() {
        synchronized (lock) {
            if (state == 2) {
                return;
            }
            state = 2;
            locationClient = new AMapLocationClient(appContext);
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(clientOption);
            locationClient.setLocationListener(listener);
            locationClient.startLocation();
        }
    }

    public void stopLocation() {
        synchronized (lock) {
            if (state == 2) {
                state = 4;
            }
            // Resetting here gives the next request its full seven callbacks.
            retryCount = 0;
            if (locationClient != null) {
                try {
                    locationClient.stopLocation();
                    // The client is destroyed here and the field is cleared below, so
                    // startLocation never reuses it.
                    locationClient.onDestroy();
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
            }
            this.locationClient = null;
            this.clientOption = null;
        }
    }

    /**
     * Null and already-registered callbacks are ignored, so one listener is not told twice about
     * the same outcome.
     */
    public void addCallback(LocationCallback cb) {
        synchronized (lock) {
            if (cb != null && !callbacks.contains(cb)) {
                callbacks.add(cb);
            }
        }
    }

    private void dispatchLocation(AMapLocation aMapLocation) {
        // A fix counts as usable only with a nonzero latitude and longitude and a non-empty city
        // or district; otherwise the callbacks get onFailure instead.
        if (aMapLocation != null && aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0
                && (!TextUtils.isEmpty(aMapLocation.getCity()) || !TextUtils.isEmpty(aMapLocation.getDistrict()))) {
            if (callbacks != null) {
                synchronized (lock) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        LocationCallback cb = callbacks.get(i);
                        cb.onSuccess(aMapLocation);
                    }
                    callbacks.clear();
                }
            }
        } else {
            notifyFailure();
        }
    }

    private void notifyFailure() {
        synchronized (lock) {
            // State 3 is not 2, so a later startLocation starts a new request.
            state = 3;
            for (int i = 0; i < callbacks.size(); i++) {
                LocationCallback cb = callbacks.get(i);
                cb.onFailure();
            }
            callbacks.clear();
        }
    }

    public void cancel() {
        callbacks.clear();
        stopLocation();
    }

    // 由两点经纬度计算球面距离,单位米
    public static float calculateDistance(double lng1, double lat1, double lng2, double lat2) {
        // Converts degrees to radians by multiplying by π/180.
        lng1 = lng1 * 0.01745329251994329;
        lat1 = lat1 * 0.01745329251994329;
        lng2 = lng2 * 0.01745329251994329;
        lat2 = lat2 * 0.01745329251994329;

        // Each point becomes a unit vector; d below is the straight-line chord between the two.
        double x1 = Math.cos(lng1) * Math.cos(lat1);
        double y1 = Math.sin(lng1) * Math.cos(lat1);
        double z1 = Math.sin(lat1);

        double x2 = Math.cos(lng2) * Math.cos(lat2);
        double y2 = Math.sin(lng2) * Math.cos(lat2);
        double z2 = Math.sin(lat2);

        double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
        // On a sphere the arc length is 2R·asin(chord/2), so the constant acts as 2R in metres.
        // Example: two points one degree of latitude apart on the same meridian give asin(sin
        // 0.5°) ≈ 0.0087266 rad, which times the constant is ≈ 111195 m.
        double asin = Math.asin(d / 2) * 12742001.5798544;
        return (float) asin;
    }

    /**
     * 默认的地点
     */
    public Pair<Double, Double> getDefaultLocation() {
        // The second value, 121.391169, exceeds 90, so it can only be a longitude; a caller
        // passing this pair to calculateDistance must swap it, since that method takes longitude
        // first.
        return Pair.create(31.172226, 121.391169);
    }

}
