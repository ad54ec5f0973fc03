/*
 * Builds and caches one Retrofit service per interface class. NetworkClient.init must call init
 * first; init stores the build type, the shared OkHttp client and the cache delegate, and empties
 * the service map. create then reads the interface's ServiceConfig, picks the base URL for the
 * build type, registers a HostEntry for that host and builds a Retrofit around the shared client.
 * Both methods are synchronized on the class, so create never sees half-applied settings from
 * init.
 */
package com.dratetia.support.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.cache.CacheCallAdapterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description：服务创建工厂<br>
 * One Retrofit per service interface, built from its {@link ServiceConfig} for the build type on
 * the client that {@link NetworkClient#init} made; the service's host is entered in the
 * {@link HostRegistry} with its alias (tag) and sign type (priority).
 */
public class ApiFactory {

    /**
     * NetworkClient.init sets this to the Application.
     */
    static Context appContext;

    /**
     * Held for writing while {@link HostUpdater} fetches the auth cookie and the host list.
     */
    static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    static HostUpdater hostUpdater;

    static int buildType;
    static OkHttpClient client;
    static CacheDelegate cacheDelegate;

    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Answers of the services reach their callbacks on the main thread.
     */
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each task gets a new Handler on the main looper, so callbacks run on the UI thread
            // in the order they were posted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    static synchronized void init(int type, OkHttpClient okHttpClient, CacheDelegate cache) {
        buildType = type;
        client = okHttpClient;
        cacheDelegate = cache;
        // Services built before a re-init used the old client; clearing the map makes create
        // rebuild them with the new one.
        services.clear();
    }

    public static synchronized <T> T create(Class<T> service) {
        Object api = services.get(service);
        if (api == null) {
            ServiceConfig config = service.getAnnotation(ServiceConfig.class);
            // 0 release (name), 1 pre-release (path), 2 test (group); an empty one falls back to name
            String baseUrl = config.name();
            if (buildType == 1 && !config.path().isEmpty()) {
                baseUrl = config.path();
            } else if (buildType == 2 && !config.group().isEmpty()) {
                baseUrl = config.group();
            }
            // The chosen value must be an absolute http or https URL: parse returns null
            // otherwise, and url.host() below fails.
            HttpUrl url = HttpUrl.parse(baseUrl);

            // Entries are keyed by host, so two services on the same host overwrite each other's
            // entry and the later create wins. replacementHost starts out as the service's own
            // host.
            HostEntry entry = new HostEntry();
            entry.alias = config.tag();
            entry.signType = config.priority();
            entry.signed = config.enabled();
            entry.replacementHost = url.host();
            HostRegistry.hostEntries.put(url.host(), entry);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addCallAdapterFactory(new CacheCallAdapterFactory(cacheDelegate, mainThreadExecutor, null))
                    .addConverterFactory(new TextConverterFactory())
                    .addConverterFactory(new JsonConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            api = retrofit.create(service);
            services.put(service, api);
        }
        // The map holds Object, so cast restores the service type.
        return service.cast(api);
    }

    public static <T> T createApi(Class<T> service) {
        return create(service);
    }
}
