/*
 * Collects the device, screen and network identifiers that every request carries, caching two maps
 * in static fields after the first call. MsgRequest.addCommonParams merges the screen map into
 * outgoing parameters, and ApiConfig.addBaseParams merges the device map.
 */
package com.dratetia.support.clad.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.util.AdTextUtils;
import com.dratetia.support.common.utils.DeviceIdProvider;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

abstract class CommonParams {
    private static Map<String, String> screenParams;
    private static Map<String, String> deviceParams;

    protected static String getUserAgent() {
        return ScreenUtils.getUserAgent(AdManager.getInstance().getContext());
    }

    protected static Map<String, String> getScreenParams(Context ctx) {
        // Computed once per process. If the first call passes a null Context, an empty map is
        // cached, and later calls with a valid Context still get it empty.
        if (screenParams == null) {
            screenParams = new HashMap<>();
            if (ctx != null) {
                Pair screen = ScreenUtils.getScreenSize(ctx);
                screenParams.put("width", String.valueOf(screen.first));
                screenParams.put("height", String.valueOf(screen.second));
                screenParams.put("bundle", ctx.getPackageName());
                String operType[] = NetworkUtils.getCarrierTypes(ctx);
                // Only the first entry of the carrier types array is sent.
                screenParams.put("ct", operType[0]);
                screenParams.put("imsi", ScreenUtils.getImsi(ctx));
                screenParams.put("density", String.valueOf(ctx.getResources().getDisplayMetrics().densityDpi));
                // Reads the Settings.Secure ANDROID_ID value through its literal key.
                screenParams.put("adid", Settings.Secure.getString(ctx.getContentResolver(), "android_id"));
            }
        }

        Map<String, String> params = screenParams;

        return params;
    }

    protected static Map<String, String> getDeviceParams(Context ctx) {
        // Same once-only rule as getScreenParams: a null Context on the first call leaves the
        // cached map empty.
        if (deviceParams == null) {
            deviceParams = new HashMap<>();
            if (ctx != null) {
                deviceParams.put("cUDID", ScreenUtils.getCudid(ctx));
                deviceParams.put("appVersion", ScreenUtils.getAppVersion(ctx));
                deviceParams.put("appChannel", ScreenUtils.getChannel(ctx));
                deviceParams.put("openUDID", DeviceIdProvider.getInstance(ctx).getDeviceId().toString());
                // Release and model strings are encoded through AdTextUtils; the other values are
                // sent as returned.
                deviceParams.put("systemVersion", AdTextUtils.encodeParam(Build.VERSION.RELEASE));
                deviceParams.put("model", AdTextUtils.encodeParam(Build.MODEL));
            }
        }
        return deviceParams;
    }

}
