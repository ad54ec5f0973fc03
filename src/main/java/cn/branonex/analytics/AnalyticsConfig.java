/*
 * Builds, once per construction, the device and app fields from the platform and the supplied
 * parameter provider, and owns a LogStore opened on the same context. Upload code reads these
 * public fields directly. pendingTask is public and left null here, so whoever schedules the
 * end-of-session upload sets and cancels it. endSession only forwards to the store.
 */
package cn.branonex.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.branonex.analytics.storage.LogStore;
import cn.branonex.stats.StatsAgent;

import java.util.TimerTask;
import java.util.UUID;

/**
 * What the statistics store and upload read: the log store, the app's parameter provider and the
 * device fields sent with every batch.
 */
public class AnalyticsConfig {

    public final Context context;
    public final StatsAgent.ParamsProvider userProvider;
    public final LogStore logStore;
    /**
     * Uploads everything when the session ends; cancelled when a page resumes first.
     */
    public TimerTask pendingTask;

    /**
     * The constructor never sets deviceType, macAddress, imei or connectType, so they stay null
     * until they are assigned from outside.
     */
    public String deviceId;
    public String osVersion;
    public String appName;
    public String model;
    public String deviceType;
    public String resolution;
    public String clientKey;
    public String macAddress;
    public String imei;
    public String connectType;
    public String location;

    public AnalyticsConfig(Context context, StatsAgent.ParamsProvider provider) {
        this.context = context;
        this.userProvider = provider;
        this.logStore = new LogStore(context);
        deviceId = provider.getDeviceId(context);
        osVersion = Build.VERSION.RELEASE;
        appName = context.getPackageName();
        model = Build.MODEL;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first and height second, joined by an asterisk: 1080 by 1920 pixels gives
        // "1080*1920".
        resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        clientKey = provider.getAppKey();
        // Both coordinates must be non-empty, otherwise location stays null instead of holding
        // half a pair. Latitude 31.2 and longitude 121.5 give "31.2,121.5".
        if (!TextUtils.isEmpty(provider.getLatitude()) && !TextUtils.isEmpty(provider.getLongitude())) {
            location = provider.getLatitude() + "," + provider.getLongitude();
        }
    }

    /**
     * The id of this installation, made once and kept in the statistics preferences.
     */
    public String getGuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
        String guid = sp.getString("guid", null);
        // Only the first call on an installation makes a UUID. commit writes it synchronously, so
        // later calls, in this process or after a restart, read the same value.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            sp.edit().putString("guid", guid).commit();
        }
        return guid;
    }

    /**
     * Closes the session's duration record.
     */
    public void endSession() {
        logStore.updateSessionDuration();
    }
}
