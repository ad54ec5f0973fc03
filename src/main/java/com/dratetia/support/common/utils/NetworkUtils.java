/*
 * Reads the active network from the ConnectivityManager and classifies it in several ways:
 * connected or not; Wi-Fi, mobile or other; a 2G/3G/4G label from the mobile subtype; and the raw
 * type and subtype names. Every lookup goes through getActiveNetworkInfo, which returns null
 * instead of throwing. Each method therefore falls back to NONE, false or an empty string when the
 * service is missing or the call fails. getCarrierTypes reads the SIM operator from the telephony
 * service on its own path, with the same fall-back to empty strings.
 */
package com.dratetia.support.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * State of the active network connection.
 */
public class NetworkUtils {

    public enum NetworkType {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * Any exception from the system service is swallowed and reported as null, which callers treat
     * the same as having no active network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting, or is disconnected, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNoNetwork(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The connection check comes before the type check, so a disconnected Wi-Fi network gives
        // NONE, not WIFI.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        // Any other connected type, such as ConnectivityManager.TYPE_ETHERNET, ends up here.
        return NetworkType.OTHER;
    }

    /**
     * @return "WiFi", "2G", "3G", "4G", or "" when not connected or unknown.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        // Connected networks other than Wi-Fi and mobile get no label.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Mobile subtypes are grouped by generation, so NETWORK_TYPE_EDGE gives "2G",
        // NETWORK_TYPE_HSPA "3G" and NETWORK_TYPE_LTE "4G". Any subtype not listed gives an empty
        // string.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "";
        }
    }

    /**
     * @return the type name and subtype name of the active network, e.g. "MOBILE/LTE".
     */
    public static String getNetworkDetail(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Unlike the methods above, this one makes no connection check, so a network that is still
        // connecting is described too.
        if (info == null) {
            return "";
        }
        String subtype = info.getSubtypeName();
        // With an empty subtype name the slash is left out, leaving just the type name such as
        // "WIFI".
        return TextUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + "/" + subtype;
    }

    /**
     * @return the SIM operator code (MCC+MNC) and the operator name; "" where unknown.
     */
    public static String[] getCarrierTypes(Context context) {
        // Both slots start empty, so a missing service or a thrown exception returns {"", ""}. A
        // failure on the second read keeps the operator code already read into the first slot.
        String[] result = new String[]{"", ""};
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                result[0] = tm.getSimOperator() == null ? "" : tm.getSimOperator();
                result[1] = tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
