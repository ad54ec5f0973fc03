/*
 * Persists the auth cookie's value and expiry as two entries in a private SharedPreferences file
 * and rebuilds an okhttp Cookie from them. commit writes synchronously, which is why the lint
 * warning is suppressed.
 */
package com.dratetia.support.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Cookie;

@SuppressLint("ApplySharedPref") class AuthCookieStorage {

    private final SharedPreferences prefs;

    public AuthCookieStorage(Context context) {
        this(context.getSharedPreferences("dratetia_auth_cookie_pref", Context.MODE_PRIVATE));
    }

    public AuthCookieStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The rebuilt cookie keeps only the value and expiry; name, domain, path and flags are fixed
     * here, not taken from the cookie first received. A missing expiry reads as 0, which
     * hasValidCookie treats as expired.
     */
    public Cookie loadCookie() {
        String value = prefs.getString("dratetia_auth_value", null);
        long exp = prefs.getLong("dratetia_auth_expired", 0);
        return value != null
                ? new Cookie.Builder().name("dratetia_auth").domain("dratetia.com").path("/").secure().httpOnly().value(value).expiresAt(exp).build()
                : null;
    }

    public void saveCookie(Cookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dratetia_auth_value", cookie.value());
        editor.putLong("dratetia_auth_expired", cookie.expiresAt());
        editor.commit();
    }

    public void clearCookie() {
        // clear removes every key in this preferences file, not only the two cookie entries.
        prefs.edit().clear().commit();
    }
}
