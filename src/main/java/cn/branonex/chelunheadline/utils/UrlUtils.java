/*
 * Recognises the app's own hosts and, only for their URLs, appends a query string of device, app
 * and location parameters while keeping any fragment at the end. isOwnHost decides which URLs
 * qualify, and buildCommonParams collects the values from device helpers, Build and stored
 * location prefs.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;

import com.dratetia.support.common.utils.DeviceIdProvider;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class UrlUtils {

    /**
     * URLs whose lowercased host equals an entry here are returned by appendCommonParams
     * unchanged, before the own-host check.
     */
    private static final String[] HOST_WHITELIST = { //
            ""
    };

    private static final Pattern ILLEGAL_CHAR_PATTERN = Pattern.compile("[#%&+=?\\s]");// 文字中的非法字符

    public static boolean isOwnUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return isOwnHost(Uri.parse(url));
    }

    public static boolean isOwnHost(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lowerHost = host.toLowerCase();
        return matchesDomain(lowerHost, "site-one.example")
                || matchesDomain(lowerHost, "site-two.example") || matchesDomain(lowerHost, "site-three.example");
    }

    /**
     * Matches the domain itself or any subdomain; the dot keeps "xsite-one.example" from matching
     * "site-one.example" while "m.site-one.example" matches.
     */
    private static boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Removes the characters in ILLEGAL_CHAR_PATTERN, whitespace included, then trims; "Pixel 7+"
     * becomes "Pixel7". Null or empty input is returned as is.
     */
    public static String stripSpecialChars(String content) {
        if (!TextUtils.isEmpty(content)) {
            content = ILLEGAL_CHAR_PATTERN.matcher(content).replaceAll("").trim();
        }
        return content;
    }

    /**
     * Empty url or null context returns the input untouched, as do URLs without a host or on other
     * hosts.
     */
    public static String appendCommonParams(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            for (String returnHost : HOST_WHITELIST) {
                if (returnHost.equals(host.toLowerCase())) {
                    return url;
                }
            }
            if (isOwnHost(uri)) {
                String fragment = uri.getFragment();
                if (!TextUtils.isEmpty(fragment)) {
                    url = url.replace("#" + fragment, "");
                }
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                // The separator depends only on whether a "?" appears anywhere in the URL.
                boolean containsParams = url.contains("?");
                if (containsParams) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                sb.append(buildCommonParams(context));

                if (!TextUtils.isEmpty(fragment)) {
                    sb.append("#").append(fragment);
                }
                url = sb.toString();
            }
        }
        return url;
    }

    private static String buildCommonParams(Context context) {
        // A HashMap, so the order of parameters in the result is not fixed.
        Map<String, String> params = new HashMap<String, String>();

        params.put("appVersion", ScreenUtils.getAppVersion(context));
        params.put("openUDID", DeviceIdProvider.getInstance(context).getOpenUDID().toString());
        String cUDID = ScreenUtils.getCudid(AppInitializer.getAppContext());
        if (!TextUtils.isEmpty(cUDID)){
            params.put("cUDID", cUDID);
        }
        params.put("appChannel", ScreenUtils.getAppChannel(context));
        params.put("os", "Android");
        params.put("app", "NewsReader");
        params.put("systemVersion", stripSpecialChars(Build.VERSION.RELEASE));
        // The model is stripped of reserved characters and lowercased in the default locale.
        params.put("model", stripSpecialChars(Build.MODEL).toLowerCase(Locale.getDefault()));

        // 附加定位信息
        String cityCode = LocationPrefs.getLocationString(context,
                "pre_location_city_code", null);
        String lat = LocationPrefs.getLocationString(context,
                "pre_location_lat", null);
        String lng = LocationPrefs.getLocationString(context,
                "pre_location_lng", null);

        // The city code is sent under two keys; each location value is added only when stored and
        // non-empty.
        if (!TextUtils.isEmpty(cityCode)) {
            params.put("gd_citycode", cityCode);
            params.put("_cityCode", cityCode);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.put("gd_lat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            params.put("gd_lng", lng);
        }
        return TextLengthUtils.toQueryString(params);
    }
}
