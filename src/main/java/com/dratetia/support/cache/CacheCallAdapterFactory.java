/*
 * Retrofit call adapter that wraps each Call in a CacheCall. For GET methods annotated with
 * Cacheable, CacheCall answers from a CacheDelegate before, instead of, or after the network,
 * depending on the chosen strategy. enqueue chooses between the cache path and a plain network
 * path. The cache path reads and converts the stored response on a new thread and tags the request
 * through CacheTag so that CacheInterceptor stores the fresh network response, then enqueues the
 * real call. Every result reaches the callback through the callback executor; execute bypasses the
 * cache.
 */
package com.dratetia.support.cache;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class CacheCallAdapterFactory extends CallAdapter.Factory {

    private CacheDelegate  cacheDelegate;
    private final Executor callbackExecutor;
    /**
     * Query parameter names. A request with a non-empty value for any of them skips the cache
     * entirely.
     */
    private String[]       cacheKeys;

    public CacheCallAdapterFactory(CacheDelegate cacheDelegate, Executor callbackExecutor, String[] cacheKeys) {
        this.cacheDelegate = cacheDelegate;
        this.callbackExecutor = callbackExecutor;
        this.cacheKeys = cacheKeys;
    }

    @Override
    public CallAdapter<Call<?>> get(final Type returnType, final Annotation[] annotations, final Retrofit retrofit) {

        // Returning null lets Retrofit try the next adapter factory for return types that are not
        // Call.
        if (getRawType(returnType) != Call.class) {
            return null;
        }

        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(
                    "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        // For Call<Foo> or Call<? extends Foo> this yields Foo, the type the converter decodes
        // cached bodies into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        final Executor executor = this.callbackExecutor;

        return new CallAdapter<Call<?>>() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> Call<R> adapt(Call<R> call) {
                // Each adapted call gets its own CacheCall. The annotations array belongs to the
                // service method, which is how the Cacheable annotation reaches it.
                return new CacheCall<R>(executor, call, responseType(), annotations, retrofit, cacheDelegate, cacheKeys);
            }
        };
    }

    private static class CacheCall<T> implements Call<T> {
        private final Executor                     callbackExecutor;
        private final Call<T>                      delegate;
        private final Type                         responseType;
        private final Annotation[]                 annotations;
        private final Retrofit converter;
        private final CacheDelegate                cache;
        private final Request                      request;
        private final HttpUrl                      url;

        /**
         * Stays 0 when the method has no Cacheable annotation, which keeps enqueue on the
         * network-only path.
         */
        private int  strategy;
        /**
         * Derived from maxAge and timeUnit. For example, maxAge 10 with MINUTES gives 600000; it
         * stays 0 without the annotation.
         */
        private long maxAgeMillis;

        private String[] paramKeys;

        public CacheCall(Executor callbackExecutor, Call<T> delegate, Type responseType, Annotation[] annotations, Retrofit converter, CacheDelegate cache, String[] paramKeys) {
            this.callbackExecutor = callbackExecutor;
            this.delegate = delegate;
            this.responseType = responseType;
            this.annotations = annotations;
            this.converter = converter;
            this.cache = cache;
            this.paramKeys = paramKeys;
            this.request = delegate.request();
            if (request != null) {
                this.url = request.url();
            } else {
                this.url = null;
            }
            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    Annotation methodAnnotation = annotations[i];
                    // Only the first Cacheable annotation found is used.
                    if (methodAnnotation instanceof Cacheable) {
                        Cacheable cacheable = (Cacheable) methodAnnotation;
                        this.strategy = cacheable.strategy();
                        this.maxAgeMillis = cacheable.timeUnit().toMillis(cacheable.maxAge());
                        break;
                    }
                }
            }
        }

        /**
         * Runs on a new thread so the cache read and the body conversion stay off the caller's
         * thread. For a fresh hit, the strategy decides what happens. CACHE_ELSE_NETWORK delivers
         * the cached result and stops. CACHE_THEN_NETWORK delivers it, then fetches but drops the
         * network result. NETWORK_ELSE_CACHE fetches first and delivers the cached result only if
         * the call fails. Any other positive strategy delivers the cached result and then the
         * network result.
         */
        private void fetchFromCache(final Callback<T> callback) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    okhttp3.Response cacheResponse = null;
                    Runnable cachedCallback = null;
                    boolean needRequest = true;
                    try {
                        long cacheFreshness;
                        boolean isExpried;
                        // Tagging happens before the request is sent, so that CacheInterceptor
                        // writes the network response to the cache when it comes back.
                        CacheTag.markNeedCache(request);
                        cacheResponse = cache.get(request);
                        if (cacheResponse == null) {
                            needRequest = true;
                            DebugLog.d("缓存没有找到");
                        } else {
                            // Age in milliseconds since the stored response was received. For
                            // example, a response received 5000 ms ago with maxAgeMillis 3000 is
                            // expired, so its body is closed and the network is used.
                            cacheFreshness = System.currentTimeMillis() - cacheResponse.receivedResponseAtMillis();
                            DebugLog.d("新鲜度: " + cacheFreshness);
                            isExpried = cacheFreshness > maxAgeMillis;
                            needRequest = isExpried;
                            if (!isExpried) {
                                // The cached body is decoded through Retrofit's converter for
                                // responseType; a null result is treated like a miss.
                                Object cacheObj = converter.responseBodyConverter(responseType, annotations).convert(cacheResponse.body());
                                if (cacheObj == null) {
                                    DebugLog.d("无效缓存");
                                    needRequest = true;
                                    cacheResponse = null;
                                } else {
                                    final Response<T> response = Response.success((T) cacheObj);
                                    cachedCallback = new Runnable() {
                                        @Override
                                        public void run() {
                                            DebugLog.d("缓存callback");
                                            callback.onResponse(CacheCall.this, response);
                                        }
                                    };

                                    // Under NETWORK_ELSE_CACHE the prepared callback is not run
                                    // now; it is kept in finalCachedCallback for the case where
                                    // the network call fails.
                                    if (strategy != Cacheable.NETWORK_ELSE_CACHE) {
                                        DebugLog.d("命中缓存: " + cacheResponse.toString());
                                        callbackExecutor.execute(cachedCallback);
                                    } else {
                                        DebugLog.d("缓存策略NETWORK_ELSE_CACHE 不进行缓存callback");
                                    }
                                    if (strategy == Cacheable.CACHE_ELSE_NETWORK) {
                                        DebugLog.d("缓存策略CACHE_ELSE_NETWORK 有效时间内命中直接返回不再请求网络");
                                        return;
                                    }
                                }
                            } else {
                                DebugLog.d("缓存过期");
                                cacheResponse.body().close();
                                needRequest = true;
                            }
                        }
                    } catch (Exception e) {
                        // Any error while reading or converting the cache falls back to a plain
                        // network fetch, as if nothing was cached.
                        DebugLog.d("去读缓存出错");
                        needRequest = true;
                        cacheResponse = null;
                        e.printStackTrace();
                    }
                    // True only after a fresh hit that converted successfully; under
                    // CACHE_THEN_NETWORK it means the caller already has the cached result.
                    final boolean isCacheValid = cacheResponse != null && !needRequest;
                    final Runnable finalCachedCallback = cachedCallback;
                    DebugLog.d("开始网络请求");
                    delegate.enqueue(new Callback<T>() {
                        @Override
                        public void onResponse(Call<T> call, final Response<T> response) {
                            DebugLog.d("请求成功");
                            if (strategy == Cacheable.CACHE_THEN_NETWORK && isCacheValid) {
                                // 如果是 CACHE_THEN_NETWORK 策略, 表示已回调过缓存了, 就不要再回调了.
                                DebugLog.d("缓存策略CACHE_THEN_NETWORK 有效时间内命中缓存更新后不再callback");
                                return;
                            }
                            // Cancellation is checked here on the network callback thread, before
                            // handing off to the executor.
                            if (delegate.isCanceled()) {
                                callback.onFailure(CacheCall.this, new IOException("Canceled"));
                            } else {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-2xx status goes to onFailure with an IOException.
                                        // The NETWORK_ELSE_CACHE fallback does not apply here,
                                        // because it lives only in onFailure.
                                        if (response.isSuccessful()) {
                                            DebugLog.d("网络callback");
                                            callback.onResponse(CacheCall.this, response);
                                        } else {
                                            callback.onFailure(CacheCall.this, new IOException("Http code not in the range [200..300) "));
                                        }
                                    }
                                };
                                callbackExecutor.execute(runnable);
                            }
                        }

                        @Override
                        public void onFailure(Call<T> call, final Throwable t) {
                            DebugLog.d("请求失败" + t.getMessage());
                            // Under CACHE_THEN_NETWORK, once a cached result has been delivered, a
                            // network failure is dropped without any callback.
                            if (strategy == Cacheable.CACHE_THEN_NETWORK && isCacheValid) {
                                return;
                            }
                            // 如果是NETWORK_ELSE_CACHE策略,
                            // 当请求网络失败的情况立刻调用本地缓存接口
                            if (strategy == Cacheable.NETWORK_ELSE_CACHE && finalCachedCallback != null) {
                                DebugLog.d("缓存策略NETWORK_ELSE_CACHE 请求失败使用缓存回调");
                                callbackExecutor.execute(finalCachedCallback);
                            } else {
                                // 回调放到callbackExecutor中执行
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(CacheCall.this, t);
                                    }
                                };
                                callbackExecutor.execute(runnable);
                            }
                        }
                    });
                }
            };
            // Starts a new thread for each call; no pool or limit applies.
            new Thread(runnable).start();
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // A null callback is replaced by EmptyCallback, so the code below never needs a null
            // check.
            if (callback == null) {
                callback = new EmptyCallback<>();
            }

            final Callback<T> finalCallback = callback;

            // 检测接口是否带指定的tag参数
            boolean needParamCache = false;
            // For example, with paramKeys {"page"}, a request to ?page=2 goes straight to the
            // network, while one without page, or with an empty page, may use the cache.
            if (paramKeys != null) {
                for (String key : paramKeys) {
                    String param = request.url().queryParameter(key);
                    if (StringUtils.isNotEmpty(param)) {
                        needParamCache = true;
                        break;
                    }
                }
            }

            // Only GET requests with a positive strategy use the cache; all other requests take
            // the plain network path.
            if (!needParamCache && request.method().equals("GET") && this.strategy > 0) {
                fetchFromCache(finalCallback);
            } else {
                // 直接访问网络接口，并将结果交给callbackExecutor回调
                delegate.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, final Response<T> response) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the cache path, this path checks cancellation on the
                                // callback executor.
                                if (delegate.isCanceled()) {
                                    finalCallback.onFailure(CacheCall.this, new IOException("Canceled"));
                                } else if (response.isSuccessful()) {
                                    DebugLog.d("网络callback");
                                    finalCallback.onResponse(CacheCall.this, response);
                                } else {
                                    finalCallback.onFailure(CacheCall.this, new IOException("Http code not in the range [200..300) "));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<T> call, final Throwable t) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                finalCallback.onFailure(CacheCall.this, t);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public Response<T> execute() throws IOException {
            // Synchronous execution skips both the cache and the callback executor; it returns the
            // delegate's response as is, including error statuses.
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            // The clone reads strategy and maxAgeMillis again from the same annotations, and takes
            // its request from the cloned delegate.
            return new CacheCall<T>(callbackExecutor, delegate.clone(), responseType, annotations, converter, cache, paramKeys);
        }

        @Override
        public Request request() {
            return delegate.request();
        }
    }
}
