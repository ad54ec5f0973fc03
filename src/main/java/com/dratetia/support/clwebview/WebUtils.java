/*
 * Static helpers for the web view layer: matching hosts against three fixed domains, recognising a
 * few native action links, pushing cookies into the WebView cookie store, and picking a photo
 * directory on external storage.
 */
package com.dratetia.support.clwebview;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpCookie;
import java.util.List;

public class WebUtils {

    /**
     * A host passes when it equals one of the three domains, or ends with a dot followed by one of
     * them, ignoring case. A subdomain passes, but a host with other letters directly before the
     * domain name fails. Null URIs and URIs without a host return false.
     */
    public static boolean isTrustedHost(Uri uri) {
        boolean result = false;
        if (uri != null) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)
                    && (host.toLowerCase().endsWith(".firstsite.example") || host.toLowerCase().endsWith(".secondsite.example")
                    || host.toLowerCase().endsWith(".thirdsite.example")
                    || host.equalsIgnoreCase("firstsite.example") || host.equalsIgnoreCase("secondsite.example")
                    || host.equalsIgnoreCase("thirdsite.example"))) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isTrustedHost(String url) {
        // Null or empty strings return false without parsing.
        return !TextUtils.isEmpty(url) ? isTrustedHost(Uri.parse(url)) : false;
    }

    /**
     * Matches on the URI host and the last path segment, whatever the scheme; for example, host ui
     * with path /setTitle matches. && binds tighter than ||, so exactly three host/action pairs
     * are accepted.
     */
    public static boolean isNativeAction(Uri uri) {
        String nav = uri.getHost();
        String action = uri.getLastPathSegment();
        return "app".equals(nav) && "pay".equals(action)
                || "ui".equals(nav) && "setTitle".equals(action)
                || "ui".equals(nav) && "setTitleBarMenu".equals(action);
    }

    public static void syncCookies(WebView webView, List<HttpCookie> cookies) {
        // A null WebView or cookie list does nothing.
        if (webView != null && cookies != null) {
            // createInstance must run before the getInstance().sync() call below.
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);

            cookieManager.acceptCookie();
            // Each cookie is written for two domains as name=value;domain=.... Only the name and
            // value are copied, so attributes such as path or expiry are not carried over.
            for (HttpCookie cookie : cookies) {
                cookieManager.setCookie(".firstsite.example", cookie.getName() + "=" + cookie.getValue() + ";domain=.firstsite.example");
                cookieManager.setCookie(".secondsite.example", cookie.getName() + "=" + cookie.getValue() + ";domain=.secondsite.example");
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    protected static File getPhotoDir() {
        File baseDir = Environment.getExternalStorageDirectory();
        File photoDir = new File(baseDir, "Photo");

        // Order of choice: an existing Photo directory, else an existing DCIM directory, else
        // Photo created with mkdir.
        if (!photoDir.exists() || !photoDir.isDirectory()) {
            photoDir = new File(baseDir, "DCIM");
            if (!photoDir.exists() || !photoDir.isDirectory()) {
                photoDir = new File(baseDir, "Photo");
                if (photoDir.exists() && photoDir.isDirectory()) {

                } else {
                    photoDir.mkdir();
                }
            }
        }

        return photoDir;
    }
}
