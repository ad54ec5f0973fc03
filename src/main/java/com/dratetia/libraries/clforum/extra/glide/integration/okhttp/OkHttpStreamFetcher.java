package com.dratetia.libraries.clforum.extra.glide.integration.okhttp;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.support.util.http.ClUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel() may run on a different thread than loadData and must see the call that loadData
     * stored.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.callFactory = client;
        this.glideUrl = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        // Every request sends the app's User-Agent, built from the courier client's context.
        requestBuilder.addHeader("User-Agent", ClUtils.getUserAgent(ForumDraftHelper.getCourierClient().getContext()));
        Request request = requestBuilder.build();
        call = callFactory.newCall(request);
        Response response;
        response = call.execute();
        // The body is kept before the status check, so cleanup() still closes it when the request fails.
        responseBody = response.body();
        // A non-success status throws with its code, for example "Request failed with code: 404".
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // Wraps the body stream with its declared length. OkHttp reports -1 when the length is
        // unknown.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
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
    public String getId() {
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and cancel see the same call. Before loadData has
        // run, there is nothing to cancel.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
