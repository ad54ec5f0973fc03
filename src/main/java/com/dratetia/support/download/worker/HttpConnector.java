/*
 * Opens an HTTP connection that asks for the bytes from a given offset to the end, with a
 * five-second connect timeout and a twenty-second read timeout.
 */
package com.dratetia.support.download.worker;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnector {
    public static HttpURLConnection openConnection2(String url, long range) throws IOException {
        // ';' need to be encoded
        String encodedUrl = Uri.encode(url,"@#& =*+-_.,:!?()/~'%");
        URL realUrl = new URL(encodedUrl);
        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);
        conn.addRequestProperty("RANGE", "bytes=" + range + "-");
        return conn;
    }

}
