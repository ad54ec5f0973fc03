// Stand-in for the in-house HTTP library com.net.request (not served by any registry):
// only the members that the ad code calls.
package com.net.request.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters in the order they were added; put replaces a key's values, add appends one.
 */
public class RequestParams {
    private final List<String[]> entries = new ArrayList<>();

    public void put(String key, Object value) {
        remove(key);
        add(key, value);
    }

    public void add(String key, Object value) {
        entries.add(new String[]{key, value == null ? "" : String.valueOf(value)});
    }

    public void remove(String key) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i)[0].equals(key)) {
                entries.remove(i);
            }
        }
    }

    /**
     * "k1=v1&k2=v2", values URL-encoded as UTF-8.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (String[] entry : entries) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(entry[0]).append('=').append(URLEncoder.encode(entry[1], "UTF-8"));
            } catch (Exception e) {
                sb.append(entry[0]).append('=').append(entry[1]);
            }
        }
        return sb.toString();
    }
}
