/*
 * For hosts whose HostEntry sets signed or a signType, rebuilds the request. It may add appid, the
 * device and app query parameters, the same fields in a POST form body, and a sign parameter
 * computed through BranonexProtocol from the final query and body. Before that, with no valid
 * cookie, it runs HostUpdater on the calling thread and waits for any update another thread holds.
 * Requests to other hosts pass unchanged.
 */
package com.dratetia.support.network;

import android.os.Build;

import com.dratetia.support.common.utils.DeviceIdProvider;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.common.utils.StringUtils;
import com.dratetia.support.common.utils.SecurityUtils.CryptoUtils;
import com.dratetia.support.auth.AuthCookieManager;
import com.tecxy.libapie.BranonexProtocol;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Description：签名拦截器（根据路由表对请求数据进行统一的签名操作）
 */
class SignInterceptor implements Interceptor {

    /**
     * Computed once per instance at construction, so ApiFactory.appContext must be set before this
     * interceptor is created.
     */
    private final String udid = ScreenUtils.getUdid(ApiFactory.appContext);
    private final String appVersion = ScreenUtils.getVersionName(ApiFactory.appContext);
    private final String openUdid = DeviceIdProvider.getInstance(ApiFactory.appContext).getDeviceUuid().toString();
    private final String appChannel = ScreenUtils.getChannel(ApiFactory.appContext);
    private final String appName = HostCipher.getChannelName(ApiFactory.appContext);
    private final String systemVersion = Build.VERSION.RELEASE;
    private final String deviceModel = Build.MODEL;

    private AuthCookieManager signer;

    protected SignInterceptor(AuthCookieManager signer) {
        this.signer = signer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request r = chain.request();
        if (!signer.hasValidCookie()) {
            // Runs synchronously on the request thread, and returns at once if another thread is
            // already updating.
            if (ApiFactory.hostUpdater != null) {
                //请求最新的主机信息
                ApiFactory.hostUpdater.run();
            }
            try {
                // Taking and dropping the read lock blocks until any thread holding the write lock
                // releases it, so the request waits for the host update.
                ApiFactory.lock.readLock().lock();
            } finally {
                ApiFactory.lock.readLock().unlock();
            }
        }
        Response response;

        String host = r.url().host();
        HostEntry entry = HostRegistry.hostEntries.get(host);

        boolean signed = false;
        int signType = -1;

        if (entry != null) {
            signed = entry.signed;
            signType = entry.signType;
        }

        // signType -1 with signed false means no rewriting; signType 0 rebuilds the URL but adds
        // no sign.
        if (signed || signType != -1) {
            HttpUrl.Builder urlBuilder = r.url().newBuilder();
            // entry is non-null here, because a null entry leaves both flags at their defaults;
            // the check uses the entry's replacementHost, not the request host.
            boolean commonHost = HostRegistry.isApiHost(entry.replacementHost);
            if (commonHost) {
                // Added to the shared builder first, so appid is part of the query that gets
                // signed.
                urlBuilder.addQueryParameter("appid", "1");
            }
            HttpUrl redirectHttpUrl;
            FormBody redirectBody = null;
            if (signed) {
                if (StringUtils.isNotEmpty(udid)) {
                    urlBuilder.addQueryParameter("cUDID", udid);
                }
                redirectHttpUrl = urlBuilder
                        .addQueryParameter("appVersion", appVersion)
                        .addQueryParameter("openUDID", openUdid)
                        .addQueryParameter("appChannel", appChannel)
                        .addQueryParameter("os", "Android")
                        .addQueryParameter("app", appName)
                        .addQueryParameter("systemVersion", systemVersion)
                        .addQueryParameter("model", deviceModel)
                        .build();
                // Only FormBody posts get the fields in the body; any other POST body is sent as
                // it is but still hashed for the sign below.
                if ("POST".equals(r.method())) {
                    RequestBody body = r.body();

                    if (body instanceof FormBody) {
                        FormBody oldBody = (FormBody) r.body();
                        FormBody.Builder bodyBuilder = new FormBody.Builder();
                        // Existing fields are copied in their order and the common fields are
                        // appended after them, without removing fields of the same name.
                        for (int i = 0; i < oldBody.size(); i++) {
                            bodyBuilder.add(oldBody.name(i), oldBody.value(i));
                        }

                        if (StringUtils.isNotEmpty(udid)) {
                            bodyBuilder.add("cUDID", udid);
                        }
                        if (StringUtils.isNotEmpty(appVersion)) {
                            bodyBuilder.add("appVersion", appVersion);
                        }
                        if (StringUtils.isNotEmpty(openUdid)) {
                            bodyBuilder.add("openUDID", openUdid);
                        }
                        if (StringUtils.isNotEmpty(appChannel)) {
                            bodyBuilder.add("appChannel", appChannel);
                        }

                        if (StringUtils.isNotEmpty("Android")) {
                            bodyBuilder.add("os", "Android");
                        }
                        if (StringUtils.isNotEmpty(appName)) {
                            bodyBuilder.add("app", appName);
                        }
                        if (StringUtils.isNotEmpty(systemVersion)) {
                            bodyBuilder.add("systemVersion", systemVersion);
                        }
                        if (StringUtils.isNotEmpty(deviceModel)) {
                            bodyBuilder.add("model", deviceModel);
                        }

                        redirectBody = bodyBuilder.build();
                    }
                }
            } else {
                redirectHttpUrl = urlBuilder.build();
            }

            if (signType > 0) {
                String query = redirectHttpUrl.encodedQuery();
                String sign = "";

                // For the API host the signed text is "/violation2" + path + "?" + query; for
                // example, path /list with query appid=1&os=Android gives
                // /violation2/list?appid=1&os=Android.
                if (commonHost) {
                    String currentUrlSign = "/violation2" + r.url().encodedPath() + "?" + query;
                    sign = BranonexProtocol.generateQueryViolationsSign(ApiFactory.appContext, currentUrlSign);
                } else {
                    if ("POST".equals(r.method())) {
                        Buffer interceptorBuffer = new Buffer();

                        if (redirectBody != null) {
                            redirectBody.writeTo(interceptorBuffer);
                        } else {
                            // With no rebuilt form body, the original body bytes are hashed.
                            r.body().writeTo(interceptorBuffer);
                        }
                        sign = signFormBody(signType, query, interceptorBuffer);
                    } else {
                        sign = signQuery(signType, query);
                    }
                }

                // An empty sign adds no parameter; it comes from a caught exception or, off the
                // API host, a signType above 5.
                if (StringUtils.isNotEmpty(sign)) {
                    // 添加查询字符串
                    redirectHttpUrl = urlBuilder.addQueryParameter("sign", sign).build();
                }
            }
            // rebuild request
            Request.Builder newRequest = r.newBuilder();
            newRequest.url(redirectHttpUrl);
            // post replaces the body and keeps POST as the method.
            if (redirectBody != null) {
                newRequest.post(redirectBody);
            }
            response = chain.proceed(newRequest.build());
        } else {
            response = chain.proceed(r);
        }
        return response;
    }

    /**
     * sign = md5(signQuery(query) + signByType(md5(body bytes))). readByteArray drains the buffer,
     * and any exception yields an empty string.
     */
    private String signFormBody(int signType, String queries, Buffer interceptorBuffer) {
        String sign = "";
        try {
            String current = this.signQuery(signType, queries);
            String post = CryptoUtils.md5(interceptorBuffer.readByteArray());
            sign = CryptoUtils.md5(current + signByType(signType, post));
        } catch (Exception e) {
        } finally {
            interceptorBuffer.close();
        }
        return sign;
    }

    /**
     * A null query becomes "&"; otherwise "&" is appended, except for signType 5. For example,
     * query a=1 hashes as "a=1&" with type 1 and as "a=1" with type 5, and the MD5 is then passed
     * to signByType.
     */
    private String signQuery(int signType, String querys) {
        String sign = "";
        if (querys == null) {
            querys = "&";
        } else if (signType != 5) {
            querys += "&";
        }
        try {
            sign = CryptoUtils.md5(querys);
            sign = signByType(signType, sign);
        } catch (Exception e) {
        }
        return sign;
    }

    /**
     * Types 3 and 5 both use generateCommonSign; any value outside 1 to 5 returns an empty string.
     */
    private String signByType(int signType, String parmarts) {
        String sign = "";
        if (signType == 1) {
            sign = BranonexProtocol.generateDratetiaSign(ApiFactory.appContext, parmarts);
        } else if (signType == 2) {
            sign = BranonexProtocol.generateQueryViolationsSign(ApiFactory.appContext, parmarts);
        } else if (signType == 3) {
            sign = BranonexProtocol.generateCommonSign(ApiFactory.appContext, parmarts);
        } else if (signType == 4) {
            sign = BranonexProtocol.generateTokenSign(ApiFactory.appContext, parmarts);
        } else if (signType == 5) {
            sign = BranonexProtocol.generateCommonSign(ApiFactory.appContext, parmarts);
        }
        return sign;
    }
}
