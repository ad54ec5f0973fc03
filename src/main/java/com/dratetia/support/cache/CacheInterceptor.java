/*
 * OkHttp interceptor that writes network responses into a CacheDelegate, but only for requests
 * CacheTag has marked and only when the response has a body. It strips the Vary header and asks
 * the delegate for a CacheRequest. It then wraps the response body so that the bytes the caller
 * reads are copied into that cache entry as they stream. The entry completes only if the caller
 * reads the body to its end; a read error or an early close aborts it. Reading stored entries is
 * done by CacheCallAdapterFactory, not here.
 */
package com.dratetia.support.cache;

import com.dratetia.support.common.utils.DebugLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheDelegate;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

public class CacheInterceptor implements Interceptor {

    private CacheDelegate cacheDelegate;

    public CacheInterceptor(CacheDelegate cacheDelegate) {
        this.cacheDelegate = cacheDelegate;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A new HttpUrl equal to the request's, attached to the response that is stored.
        HttpUrl url = request.url().newBuilder().build();

        // The network call always runs first; this interceptor only writes to the cache and never
        // answers from it.
        Response networkResponse = chain.proceed(request);

        Response pendingResponse = networkResponse;

        // 该请求需要写入缓存并且我们拿到了相应的Body可以缓存
        if (!CacheTag.needsCache(request) || !HttpHeaders.hasBody(networkResponse)) {
            return networkResponse;
        }

        Headers.Builder builder = networkResponse.headers().newBuilder();
        // Vary is removed both from the stored response and from the one returned to the caller,
        // since both are built from cacheResponse.
        builder.removeAll("Vary");
        Response cacheResponse = networkResponse.newBuilder()
                .headers(builder.build())
                .request(request.newBuilder().url(url).build()).build();

        // putToCache may return null, in which case teeResponse returns the response unchanged.
        CacheRequest cacheRequest = putToCache(cacheResponse, request, cacheDelegate);
        // 将流写入到缓存
        pendingResponse = teeResponse(cacheRequest, cacheResponse);
        DebugLog.d("写入缓存成功");

        return pendingResponse;
    }

    /**
     * 缓存响应数据
     */
    private CacheRequest putToCache(Response response, Request request, CacheDelegate cacheDelegate) throws
            IOException {
        CacheRequest cacheRequest = null;
        if (cacheDelegate != null) {
            // CacheStrategy.isCacheable judges the status code and any no-store directive. For a
            // response that is not cacheable, if the method invalidates caches (such as POST), the
            // existing entry is removed instead.
            if (!CacheStrategy.isCacheable(response, request)) {
                if (HttpMethod.invalidatesCache(request.method())) {
                    try {
                        cacheDelegate.remove(request);
                    } catch (IOException ignored) {
                        // The cache cannot be written.
                    }
                }
            } else {
                // Offer this request to the cache.
                cacheRequest = cacheDelegate.put(response);
            }
        }
        return cacheRequest;
    }

    /**
     * The returned body is a tee: every read by the caller also writes the same bytes into the
     * cache sink.
     */
    private Response teeResponse(final CacheRequest cacheRequest, final Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }
        Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }

        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);

        Source cacheWritingSource = new Source() {
            // Ensures the cache request is aborted or closed at most once.
            boolean cacheRequestClosed;

            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = 0;
                try {
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        cacheRequest.abort(); // Failed to write a complete cache response.
                    }
                    throw e;
                }
                if (bytesRead == -1) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        // End of stream closes the cache sink, which completes the entry.
                        cacheBody.close(); // The cache response is complete!
                    }
                    return -1;
                }

                // The newly read bytes sit at the end of sink, starting at sink.size() -
                // bytesRead. For example, with 10 bytes already buffered and 5 just read, the copy
                // starts at offset 10 and takes 5 bytes.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                // Pushes full segments to the cache without waiting for the rest of the body.
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override public Timeout timeout() {
                return source.timeout();
            }

            @Override public void close() throws IOException {
                // If the body is closed before its end, the rest is first drained for up to 100 ms
                // so the entry can still complete; if draining fails, the entry is aborted.
                if (!cacheRequestClosed
                        && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                    cacheRequestClosed = true;
                    cacheRequest.abort();
                }
                source.close();
            }
        };

        return response.newBuilder()
                .body(new RealResponseBody(response.headers(), Okio.buffer(cacheWritingSource)))
                .build();
    }


}
