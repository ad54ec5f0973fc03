/*
 * Requests ad messages for one or more zones from the supplier/msgs endpoint, either
 * asynchronously through RequestManager or as a blocking call that returns the parsed MsgResponse.
 * Both paths add zoneIds and the common screen and network parameters before signing, so the
 * signature covers all of them. The tracking and link tasks also use appendParams and
 * addCommonParams to sign arbitrary URLs.
 */
package com.dratetia.support.clad.net;

import android.os.Build;
import android.text.TextUtils;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.MsgResponse;
import com.dratetia.support.common.http.HttpRequest;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.google.gson.Gson;
import com.net.request.NetRequest;
import com.net.request.http.JsonRequest;
import com.net.request.http.RequestManager;
import com.net.request.http.RequestParams;
import com.net.request.http.ResponseListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MsgRequest extends ApiConfig {
    /**
     * Shared Gson instance that SendMsgTask and OpenLinkTask also use to parse responses.
     */
    final static Gson gson = new Gson();

    /**
     * 消息Service API 广告数据请求
     *
     * @param adIds    广告位ID(内容ID)
     * @param callback 回调接口
     */
    public static NetRequest requestMsgs(String adIds, ResponseListener<MsgResponse> callback) {
        // Errors while building or queueing are logged and null is returned, so callers must
        // handle a null request.
        NetRequest request = null;
        try {
            RequestParams params = new RequestParams();
            params.put("zoneIds", adIds);
            addCommonParams(params);
            String url = ApiConfig.getBaseUrl() + "supplier/msgs";
            url = signRequest(params, url);
            // The parameters go to JsonRequest separately instead of being appended to the URL,
            // unlike in fetchMsgs.
            request = doRequest(url, params, callback);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return request;
    }

    /**
     * Blocks the calling thread for up to 20 seconds each on connect and read, and lets network
     * and parse errors reach the caller.
     */
    public static MsgResponse fetchMsgs(String adIds) throws Exception {
        RequestParams params = new RequestParams();
        params.put("zoneIds", adIds);
        addCommonParams(params);
        String url = ApiConfig.getBaseUrl() + "supplier/msgs";
        url = signRequest(params, url);
        url = appendParams(url, params);
        HttpRequest httpRequest = HttpRequest.create(url);
        httpRequest.applyConnectionSettings();
        httpRequest.applyHostSettings();
        httpRequest.header("connection", "close");
        httpRequest.readTimeout(20000);
        httpRequest.connectTimeout(20000);
        // 模拟UA
        String userAgent = CommonParams.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            httpRequest.userAgent(userAgent);
        }
        String result = httpRequest.body();
        // Gson returns null for an empty body, so the result can be null.
        MsgResponse msg = gson.fromJson(result, MsgResponse.class);
        return msg;
    }

    /**
     * The separator depends on the URL: a base without a query gets "?", one with a query gets
     * "&". Example: path x plus a=1 gives x?a=1, and x?b=2 plus a=1 gives x?b=2&a=1. An empty
     * parameter string or a lone "?" leaves the URL as it is.
     */
    static String appendParams(String url, RequestParams params) {
        if (url == null) {
            return null;
        }
        if (params != null) {
            String paramStr = params.getParamString().trim();
            if (!paramStr.equals("") && !paramStr.equals("?")) {
                url += (url.contains("?") ? "&" : "?");
                url += paramStr;
            }
        }
        return url;
    }

    public static void addCommonParams(RequestParams params) {
        Map<String, String> screenParams = CommonParams.getScreenParams(getAppContext());
        for (String key : screenParams.keySet()) {
            params.add(key, screenParams.get(key));
        }

        String netType = NetworkUtils.getNetworkTypeName(getAppContext());
        // Maps the network type name to a code: WiFi 1, 2G 2, 3G 3, 4G 4, and anything else,
        // including null, 0.
        if ("WiFi".equals(netType)) {
            params.put("nt", 1);
        } else if ("2G".equals(netType)) {
            params.put("nt", 2);
        } else if ("3G".equals(netType)) {
            params.put("nt", 3);
        } else if ("4G".equals(netType)) {
            params.put("nt", 4);
        } else {
            params.put("nt", 0);
        }
        params.put("mac", ScreenUtils.getMacAddress(getAppContext()));
        params.put("isSupportDeeplink", 1);
        try {
            // The brand is URL-encoded before it is added; if encoding fails, the brand is left
            // out.
            String brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            params.put("brand", brand);
        } catch (Exception e) {
        }

        AdManager.AdActionHandler actionHandler = AdManager.getInstance().getActionHandler();
        if (actionHandler != null) {
            String citycode = null;
            if (AdManager.getInstance().getActionHandler() != null) {
                citycode = AdManager.getInstance().getActionHandler().getCityCode();
            }
            // The city code is sent only when non-empty, while latitude and longitude are put even
            // when the handler returns null.
            if (!TextUtils.isEmpty(citycode)) {
                params.put("gd_citycode", citycode);
            }
            params.put("lat", actionHandler.getLatitude());
            params.put("lng", actionHandler.getLongitude());
        }
    }

    static NetRequest doRequest(String url, final RequestParams p, ResponseListener<MsgResponse> callback) {
        NetRequest request = null;
        try {
            // Method 0 with the params attached; caching is turned off so each call reaches the
            // server.
            JsonRequest<MsgResponse> req = new JsonRequest<>(0, url, p, null, callback);
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", ScreenUtils.getUserAgent(getAppContext()));
            req.setHeaders(headers);
            req.setShouldCache(false);
            request = RequestManager.getInstance().add(req);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return request;
    }

}
