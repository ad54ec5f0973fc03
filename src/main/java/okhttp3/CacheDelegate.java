/*
 * Each method forwards unchanged to the wrapped Cache. The delegate adds no checks or state of its
 * own, and several delegates may wrap one Cache.
 */
package okhttp3;

import java.io.IOException;

import okhttp3.internal.cache.CacheRequest;

/**
 * Opens the package-private read, write and remove calls of an OkHttp {@link Cache} to the
 * network layer's cache call adapter and cache interceptor; lives in package okhttp3 for that.
 */
public final class CacheDelegate {

    private final Cache cache;

    public CacheDelegate(Cache cache) {
        this.cache = cache;
    }

    public Response get(Request request) {
        return cache.get(request);
    }

    public CacheRequest put(Response response) {
        return cache.put(response);
    }

    public void remove(Request request) throws IOException {
        cache.remove(request);
    }
}
