/*
 * Builds the shared request parameters and signature for the message service and picks its base
 * URL from AdManager's mode. signRequest must run after the caller's own parameters are in place,
 * because the signature covers the full parameter string.
 */
package com.dratetia.support.clad.net;

import android.content.Context;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.common.utils.SecurityUtils.CryptoUtils;
import com.net.request.http.RequestParams;
import com.tecxy.libapie.BranonexProtocol;

import java.util.Map;

public class ApiConfig {

    public static String baseUrl;

    public static String signRequest(RequestParams params, String url) {
        // Order matters: base params first, then an empty sign placeholder so the signed string
        // includes the sign key, then the placeholder is replaced with the real value. The url is
        // returned unchanged.
        addBaseParams(params);
        params.put("sign", "");
        String sign = generateSign(getAppContext(), params.getParamString());
        params.remove("sign");
        params.put("sign", sign);
        return url;
    }

    /**
     * Removes the sign= text from the query, hashes the rest with CryptoUtils.digest and passes
     * the hash to BranonexProtocol.generateCommonSign. Any exception yields an empty string, and
     * the request then goes out with an empty sign.
     */
    public static String generateSign(Context context, String queryOrigin) {
        String result = "";
        try {
            String queryStr;
            if (!"&".equals(queryOrigin)) {
                queryStr = queryOrigin.replace("sign=", "");
            } else {
                queryStr = queryOrigin;
            }
            String sign = CryptoUtils.digest(queryStr);
            result = BranonexProtocol.generateCommonSign(context, sign);
        } catch (Exception e) {
        }
        return result;
    }

    public static void addBaseParams(RequestParams params) {
        Map<String, String> deviceParams = CommonParams.getDeviceParams(getAppContext());
        for (String key : deviceParams.keySet()) {
            params.add(key, deviceParams.get(key));
        }
        AdManager sdkManager = AdManager.getInstance();
        params.put("app", sdkManager.getZoneId());
        // Without a handler the token is empty and the city code falls back to a fixed string.
        params.put("token",
                sdkManager.getActionHandler() != null ? sdkManager.getActionHandler().getAcToken() : "");
        params.put("_cityCode",
                sdkManager.getActionHandler() != null ? sdkManager.getActionHandler().getCityCode() : "021");
        params.put("os", "Android");
    }

    protected static Context getAppContext() {
        return AdManager.getInstance().getContext();
    }

    public static String getBaseUrl() {
        String url;
        if (AdManager.getInstance().isTestMode()) {
            url = "http://msg-test.adhost.example/msg/";
        } else {
            url = "http://msg.adhost.example/msg/";
        }
        // Stored in baseUrl on every call, so the field reflects the mode at the last lookup.
        baseUrl = url;
        return url;
    }
}
