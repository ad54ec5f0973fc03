/*
 * Redirects requests whose host has a HostEntry with an alias. The URL resolved for that alias,
 * read under the shared read lock, supplies scheme, host and port. If no URL is resolved, or it
 * already matches, the entry's replacementHost is used instead; otherwise the request passes
 * unchanged.
 */
package com.dratetia.support.network;

import android.text.TextUtils;

import com.dratetia.support.common.utils.StringUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description：通过服务端下发修改别名地址<br>
 * 如果请求域名在本地保存的可以修改的路由列表中,则修改请求Url为对应路由中的地址
 */
class HostRewriteInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request r = chain.request();
        String scheme = r.url().scheme();
        String host = r.url().host();

        HostEntry entry = HostRegistry.hostEntries.get(host);
        if (entry != null && StringUtils.isNotEmpty(entry.alias)) {
            HttpUrl httpUrl;
            // Blocks while HostUpdater holds the write lock, so the table is not read while it is
            // being filled.
            ApiFactory.lock.readLock().lock();
            try {
                httpUrl = HostRegistry.resolvedUrls.get(entry.alias);
            } finally {
                ApiFactory.lock.readLock().unlock();
            }
            if (httpUrl != null) {
                boolean hostChanged = !httpUrl.host().equals(host);
                hostChanged |= !httpUrl.scheme().equals(scheme);
                if (hostChanged) {
                    HttpUrl newUrl = r.url().newBuilder()
                            .scheme(httpUrl.scheme())
                            .host(httpUrl.host())
                            .port(httpUrl.port())
                            .build();
                    return chain.proceed(r.newBuilder()
                            .url(newUrl)
                            .build());
                }
            }
            // Reached when the alias has no resolved URL or the URL matches the request; only the
            // host changes, and scheme and port stay.
            if (!TextUtils.isEmpty(entry.replacementHost)) {
                String newHost = entry.replacementHost;
                HttpUrl newUrl = r.url().newBuilder()
                        .host(newHost)
                        .build();
                return chain.proceed(r.newBuilder()
                        .url(newUrl)
                        .build());
            }
        }
        return chain.proceed(r);
    }
}
