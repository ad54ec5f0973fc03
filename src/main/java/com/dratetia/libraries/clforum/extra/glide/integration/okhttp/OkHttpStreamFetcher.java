package com.dratetia.libraries.clforum.extra.glide.integration.okhttp;

import com.bumptech.glide.k;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.d;
import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.support.util.http.ClUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements c<InputStream> {
    private final Call.Factory callFactory;
    private final d glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because c() may run on a different thread than b(k) and must see the call that b(k)
     * stored.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, d url) {
        this.callFactory = client;
        this.glideUrl = url;
    }

    @Override
    public InputStream b(k priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.b());
        // Every request sends the app's User-Agent, built from the courier client's context.
        requestBuilder.addHeader("User-Agent", ClUtils.getUserAgent(ForumDraftHelper.getCourierClient().getContext()));
        Request request = requestBuilder.build();
        call = callFactory.newCall(request);
        Response response;
        response = call.execute();
        // The body is kept before the status check, so a() still closes it when the request fails.
        responseBody = response.body();
        // A non-success status throws with its code, for example "Request failed with code: 404".
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // Wraps the body stream with its declared length. OkHttp reports -1 when the length is
        // unknown.
        stream = com.bumptech.glide.h.b.a(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void a() {
        // A close error on the stream is swallowed so that the response body below is still
        // closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String b() {
        return glideUrl.d();
    }

    @Override
    public void c() {
        // Read once into a local so the null check and cancel see the same call. Before b(k) has
        // run, there is nothing to cancel.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
