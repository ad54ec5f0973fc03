/*
 * Keeps one authentication cookie in memory, loads it from AuthCookieStorage at construction, and
 * writes every change back to that storage. saveCookies takes the dratetia_auth cookie from a
 * response's Set-Cookie headers and stores it, or forgets it when its value is empty. getCookie
 * returns it only for hosts that pass isDratetiaHost and only while hasValidCookie holds.
 * CookieInterceptor calls getCookie before each request and saveCookies after it.
 */
package com.dratetia.support.auth;

import android.content.Context;

import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.StringUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class AuthCookieManager {
    /**
     * Null until a non-empty auth cookie is stored or loaded; a later matching cookie in a
     * response replaces it.
     */
    private Cookie                    authCookie = null;
    private AuthCookieStorage storage    = null;

    public AuthCookieManager(Context context) {
        this.storage = new AuthCookieStorage(context);
        this.authCookie = this.storage.loadCookie();
    }

    void saveCookies(Response response) {
        HttpUrl httpUrl = response.request().url();
        List<Cookie> cookies = Cookie.parseAll(httpUrl, response.headers());
        for (Cookie cookie : cookies) {
            // Only a cookie named dratetia_auth from a matching host counts; other cookies are
            // parsed but ignored.
            if (isDratetiaHost(httpUrl.host()) && "dratetia_auth".equals(cookie.name())) {
                // An empty value clears the cookie from memory and wipes the whole preferences
                // file, so hasValidCookie returns false afterwards.
                if (StringUtils.isNotEmpty(cookie.value())) {
                    // If one response carries several matching cookies, the last one in the loop
                    // is the one kept.
                    authCookie = cookie;
                    storage.saveCookie(cookie);
                } else {
                    authCookie = null;
                    storage.clearCookie();
                }
            }
        }
        // Only the count and the names are logged; values are masked with asterisks.
        if (DebugLog.isDebug()) {
            DebugLog.i("存入 cookie : " + cookies.size());
            for (Cookie cookie : cookies) {
                DebugLog.i(cookie.name() + " : ***");
            }
        }
    }

    /**
     * Returns null for a foreign host or for a missing, expired or empty cookie, so the
     * interceptor adds no header in those cases.
     */
    Cookie getCookie(HttpUrl httpUrl) {
        if (!isDratetiaHost(httpUrl.host())) {
            return null;
        }
        if (hasValidCookie()) {
            return authCookie;
        }
        return null;
    }

    public boolean hasValidCookie() {
        // All three checks must pass. For example, a stored cookie whose expiresAt is one second
        // in the past is treated as absent, although it stays in memory and in storage.
        return authCookie != null && !isExpired(authCookie) && StringUtils.isNotEmpty(authCookie.value());
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * Suffix match with a leading dot, so a bare "dratetia.com" host does not match, only its
     * subdomains.
     */
    private static boolean isDratetiaHost(String host) {
        return host != null && (host.endsWith(".branonex.cn") || host.endsWith(".dratetia.com") || host.endsWith(".auto98.com") || host.endsWith(".example"));
    }
}
