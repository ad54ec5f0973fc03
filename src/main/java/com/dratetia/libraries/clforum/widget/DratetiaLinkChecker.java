/*
 * Tells whether a URL string points at one of three fixed domains or at a subdomain of one.
 * isDratetiaUrl parses the string and passes the Uri to isTrustedUri, which lowercases the host
 * and matches it against each domain.
 */
package com.dratetia.libraries.clforum.widget;

import android.net.Uri;
import android.text.TextUtils;

public abstract class DratetiaLinkChecker {

    public static boolean isDratetiaUrl(String uriString) {
        // Null and empty strings are rejected before parsing.
        if (TextUtils.isEmpty(uriString)) return false;
        final Uri uri = Uri.parse(uriString);
        return isTrustedUri(uri);
    }

    /**
     * A null or empty host, as in a relative URI, is rejected; hosts are compared in lower case.
     */
    public static boolean isTrustedUri(final Uri uri) {
        String host = uri.getHost();
        return !TextUtils.isEmpty(host) && (matchesDomain(host.toLowerCase(), "portal-a.example")
                || matchesDomain(host.toLowerCase(), "portal-b.example")
                || matchesDomain(host.toLowerCase(), "portal-c.example"));
    }

    /**
     * The dot before the domain makes sure a look-alike host such as "evilportal-a.example" does
     * not count as a subdomain.
     */
    private static boolean matchesDomain(String host, String domain) {
        // Matches the domain itself or any host ending in a dot followed by it, such as
        // "m.portal-a.example".
        return host.equals(domain) || host.endsWith("." + domain);
    }

}
