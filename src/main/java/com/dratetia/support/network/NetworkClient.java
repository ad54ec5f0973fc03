/*
 * Builds the single OkHttp client, hands it to ApiFactory.init and then starts a HostUpdater on
 * the TaskExecutor. One AuthCookieManager is shared by the signing and cookie interceptors and by
 * the updater. ApiFactory.create uses whatever client the latest init gave it, and a later init
 * drops the services already built.
 */
package com.dratetia.support.network;

import android.app.Application;

import com.dratetia.support.auth.AuthCookieManager;
import com.dratetia.support.auth.CookieInterceptor;
import com.dratetia.support.cache.CacheInterceptor;
import com.dratetia.support.clad.utils.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.CacheDelegate;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Description：网络初始化<br>
 * Makes the one OkHttp client of the services: the cache interceptor first (it stores under the
 * URL the service asked for), then the app's interceptors in their order, signing, the auth
 * cookie, the host rewrite and, last, the stand-in setting; then starts the host updater.
 */
public class NetworkClient {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk for the response cache, kept under the app's
     * cache directory.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    public static void init(Application application, int buildType, List<Interceptor> interceptors) {
        ApiFactory.appContext = application;
        AuthCookieManager signer = new AuthCookieManager(application);
        CacheDelegate cacheDelegate = new CacheDelegate(new Cache(new File(application.getCacheDir(), "api_cache"), CACHE_SIZE));

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new CacheInterceptor(cacheDelegate));
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        builder.addInterceptor(new SignInterceptor(signer))
                .addInterceptor(new CookieInterceptor(signer))
                .addInterceptor(new HostRewriteInterceptor())
                .addInterceptor(new StandInInterceptor());
        ApiFactory.init(buildType, builder.build(), cacheDelegate);

        // The updater gets its own list without the cache, signing, cookie and host-rewrite
        // interceptors. The caller's list is copied, not changed.
        List<Interceptor> updaterInterceptors = new ArrayList<>();
        if (interceptors != null) {
            updaterInterceptors.addAll(interceptors);
        }
        updaterInterceptors.add(new StandInInterceptor());
        ApiFactory.hostUpdater = new HostUpdater(buildType, signer, updaterInterceptors);
        // The update runs off the calling thread, so init returns before the host list is fetched.
        TaskExecutor.getInstance().execute(ApiFactory.hostUpdater);
    }
}
