// Stand-in for the in-house HTTP library com.net.request (not served by any registry):
// only the members that the ad code calls.
package com.net.request.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.net.request.NetRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A GET (method 0) or POST whose JSON answer is parsed into T, the type given or else the listener's
 * type argument, and handed to the listener on the main thread.
 */
public class JsonRequest<T> extends NetRequest {
    private final Type type;
    private final ResponseListener<T> listener;

    public JsonRequest(int method, String url, RequestParams params, Type type, ResponseListener<T> listener) {
        super(method, url, params);
        this.listener = listener;
        this.type = type != null ? type
                : ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void perform() {
        try {
            String query = params == null ? "" : params.getParamString();
            String target = method == 0 && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setUseCaches(shouldCache);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method != 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.getOutputStream().write(query.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + target);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            final T result = new Gson().fromJson(out.toString("UTF-8"), type);
            deliver(result, null);
        } catch (final Exception e) {
            deliver(null, e);
        }
    }

    private void deliver(final T result, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResponse(result);
                } else {
                    listener.onErrorResponse(error);
                }
            }
        });
    }
}
