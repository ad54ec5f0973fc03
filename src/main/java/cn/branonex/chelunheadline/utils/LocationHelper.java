/*
 * Runs one-shot location fixes through the AMap client and passes each fix to every callback
 * registered before it, then forgets those callbacks. startLocating builds a fresh high-accuracy
 * client whose listener counts deliveries. The first successful fix is saved to LocationPrefs and
 * dispatched, while seven deliveries without one notify failure; either way stopLocating then
 * tears the client down. The latest good fix is also the start point for the distance helpers.
 * startLocating, stopLocating, addCallback and the two notify paths hold the static lock.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;

import com.dratetia.support.common.utils.DebugLog;

/**
 * 地址定位
 */

public class LocationHelper {

    private static final Object lock = new Object();

    /**
     * Values 0 to 4 as listed. startLocating and stopLocating use the literals 2 and 4, while the
     * listener and notifyFailure use the constants for 1 and 3.
     */
    public int locateState; // 0 默认值，未定位 1定位成功 2 正在定位 3 已经定位失败 4 停止定位

    private static LocationHelper instance;

    private Context appContext;

    private AmapLocationListener listener;

    private AMapLocationClient client;

    private AMapLocationClientOption clientOption = null;

    private List<LocationCallback> callbacks = new ArrayList<>();

    private AMapLocation lastLocation;

    private int retryCount;

    /**
     * Only the first caller's context is used, and only its application context is kept, so an
     * Activity passed here is not held.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public enum CoordType {
        GCJ /* 高德 */
        , BD09LL /* 百度 */
    }

    public void startLocating() {
        synchronized (lock) {
            // While a fix is in progress (state 2), repeated calls do nothing, so only one client
            // runs; from any other state a new client is created.
            if (locateState != 2) {
                locateState = 2;
                client = new AMapLocationClient(appContext);
                clientOption = new AMapLocationClientOption();
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                client.setLocationOption(clientOption);
                client.setLocationListener(listener);
                client.startLocation();
            }
        }
    }

    private void stopLocating() {
        synchronized (lock) {
            // Only an in-progress state becomes 4; a success (1) or failure (3) set just before
            // this call is left as is.
            if (locateState == 2) {
                locateState = 4;
            }
            retryCount = 0;
            if (client != null) {
                try {
                    client.stopLocation();
                    client.onDestroy();
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
            // Clearing the fields lets the next startLocating build a new client, and the counter
            // reset above lets the next run again allow seven deliveries.
            client = null;
            clientOption = null;
        }
    }

    public interface LocationCallback {

        void onLocationSuccess(AMapLocation location);

        void onLocationFailed();
    }

    private LocationHelper(Context context) {
        appContext = context.getApplicationContext();
        listener = new AmapLocationListener();
    }

    public void addCallback(LocationCallback callback) {
        synchronized (lock) {
            // Null and already-registered callbacks are ignored, so each callback is notified at
            // most once per fix.
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    private class AmapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Every delivery, good or bad, counts toward the limit of seven. On success
            // stopLocating zeroes the counter, so the failure check below cannot also fire for the
            // same delivery.
            retryCount++;
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                lastLocation = aMapLocation;
                locateState = LOCATE_STATE_OK;
                LocationPrefs.saveLocation(appContext, aMapLocation);
                dispatchLocation(aMapLocation);
                stopLocating();
            }
            if (retryCount >= 7) {
                notifyFailure();
                stopLocating();
            }
        }
    }

    private static final int LOCATE_STATE_OK = 1;
    private static final int LOCATE_STATE_FAILED = 3;

    private void dispatchLocation(AMapLocation location) {
        synchronized (lock) {
            // A fix at latitude or longitude exactly 0, or with neither city nor district, counts
            // as failure. Callbacks then get onLocationFailed and locateState becomes 3, even
            // though the fix was already stored and saved.
            if (location == null
                    || location.getLatitude() == 0
                    || location.getLongitude() == 0
                    || (
                    TextUtils.isEmpty(location.getCity())
                            && TextUtils.isEmpty(location.getDistrict())
            )) {
                notifyFailure();
            } else if (callbacks != null) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onLocationSuccess(location);
                }
                // Callbacks are one-shot: the list is cleared after delivery, so a caller must add
                // its callback again to hear about a later fix.
                callbacks.clear();
            }
        }
    }

    private void notifyFailure() {
        synchronized (lock) {
            locateState = LOCATE_STATE_FAILED;
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onLocationFailed();
            }
            callbacks.clear();
        }
    }

    public double getDistance(CoordType type, String latitude, String longitude) {
        // -1 means no result: an empty or unparsable coordinate string, or no stored fix yet.
        double distance = -1.0;
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            try {
                Double latDouble = Double.valueOf(latitude);
                Double lonDouble = Double.valueOf(longitude);
                distance = getDistance(type, latDouble, lonDouble);
            } catch (Exception e) {
                // ignore
            }
        }
        return distance;
    }

    /**
     * 获取两点之间的精度距离，单位为米
     */
    public double getDistance(CoordType type, double lat, double lon) {
        double distance = -1.0;
        if (lastLocation != null) {
            DPoint startPoint = new DPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
            DPoint endPoint = new DPoint(lat, lon);
            switch (type) {
                case GCJ:
                    distance = calculateDistance(startPoint, endPoint);
                    break;
                case BD09LL:
                    // Only the target point is converted from Baidu coordinates; the stored fix
                    // is already in the GCJ frame.
                    distance = calculateDistance(startPoint, convertBaiduPoint(endPoint));
                    break;
            }
        }
        return distance;
    }

    public static DPoint convertBaiduPoint(DPoint point) {
        return convertBaiduPoint(point.getLatitude(), point.getLongitude());
    }

    public static DPoint convertBaiduPoint(double lat, double lng) {
        CoordinateConverter converter = new CoordinateConverter(AppInitializer.getAppContext());
        converter.from(CoordinateConverter.CoordType.BAIDU);
        // sourceLatLng待转换坐标
        DPoint sourceLatLng = new DPoint(lat, lng);
        DPoint desLatLng;
        try {
            converter.coord(sourceLatLng);
            desLatLng = converter.convert();
        } catch (Exception e) {
            // If conversion throws, the Baidu point is returned unconverted, so a distance is
            // still computed.
            desLatLng = new DPoint(lat, lng);
        }
        return desLatLng;
    }

    /**
     * 计算两点之间距离，单位为米
     */
    public static float calculateDistance(DPoint p1, DPoint p2) {

        // Two equator points one degree of longitude apart give a chord of about 0.017453, so
        // asin(0.0087265) ≈ 0.0087266, and times 12,742,001.6 that is about 111,195 m.
        double lon1 = p1.getLongitude();
        double lat1 = p1.getLatitude();
        double lon2 = p2.getLongitude();
        double lat2 = p2.getLatitude();
        // degrees to radians
        double radLon1 = lon1 * 0.01745329251994329;
        double radLat1 = lat1 * 0.01745329251994329;
        double radLon2 = lon2 * 0.01745329251994329;
        double radLat2 = lat2 * 0.01745329251994329;
        double sinLon1 = Math.sin(radLon1);
        double sinLat1 = Math.sin(radLat1);
        double cosLon1 = Math.cos(radLon1);
        double cosLat1 = Math.cos(radLat1);
        double sinLon2 = Math.sin(radLon2);
        double sinLat2 = Math.sin(radLat2);
        double cosLon2 = Math.cos(radLon2);
        double cosLat2 = Math.cos(radLat2);
        // unit vectors of both points on the sphere
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        v1[0] = cosLon1 * cosLat1;
        v1[1] = cosLat1 * sinLon1;
        v1[2] = sinLat1;
        v2[0] = cosLat2 * cosLon2;
        v2[1] = cosLat2 * sinLon2;
        v2[2] = sinLat2;
        // chord length to arc length, scaled by the earth's diameter in meters
        return (float) (Math.asin(Math.sqrt((v1[0] - v2[0]) * (v1[0] - v2[0]) + (v1[1] - v2[1]) * (v1[1] - v2[1])
                + (v1[2] - v2[2]) * (v1[2] - v2[2])) / 2.0) * 1.27420015798544E07);
    }

    public void reset() {
        // Pending callbacks are dropped without being told of failure, then any running client is
        // stopped.
        callbacks.clear();
        stopLocating();
    }
}
