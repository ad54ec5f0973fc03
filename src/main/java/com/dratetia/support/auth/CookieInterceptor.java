/*
 * OkHttp interceptor that attaches the stored auth cookie to outgoing requests and passes every
 * response to AuthCookieManager, so new Set-Cookie values are captured.
 */
package com.dratetia.support.auth;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {

    private AuthCookieManager cookieManager = null;

    public CookieInterceptor(AuthCookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        Cookie cookie = cookieManager.getCookie(request.url());
        if (cookie != null) {
            // The auth cookie goes first and any Cookie header the caller set is appended after
            // it. For example, "a=1" becomes "dratetia_auth=v; a=1". header() replaces the
            // existing Cookie header rather than adding a second one.
            String cookieSource = toHeaderValue(cookie);
            String orgCookie = request.header("Cookie");
            if (!TextUtils.isEmpty(orgCookie)) {
                cookieSource += "; " + orgCookie;
            }
            builder.header("Cookie", cookieSource);
        }
        Response response = chain.proceed(builder.build());
        // Runs on every response whatever its status, so a response that clears the cookie takes
        // effect before the caller sees it.
        this.cookieManager.saveCookies(response);
        return response;
    }

    private String toHeaderValue(Cookie cookie) {
        return cookie.name() + "=" + cookie.value();
    }

}
