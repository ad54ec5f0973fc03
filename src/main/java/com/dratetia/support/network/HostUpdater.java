/*
 * Refreshes the auth cookie and the alias-to-URL host table while holding ApiFactory's write lock,
 * which the interceptors wait on through the read lock. run first fetches a cookie if the signer
 * has none. Only in mode 0 does it then load the cached table from files/hosts/cache into
 * HostRegistry.resolvedUrls, releasing the lock early when that succeeds. It then downloads the
 * encrypted table and decrypts it with HostCipher. It fills the registry only if the cache gave
 * nothing, and always rewrites the cache file.
 */
package com.dratetia.support.network;

import android.util.Base64;

import com.dratetia.support.common.utils.DeviceIdProvider;
import com.dratetia.support.common.utils.IoUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.auth.AuthCookieManager;
import com.dratetia.support.auth.CookieInterceptor;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * Description：服务域名地址更新器<br>
 */
class HostUpdater implements Runnable {
    /**
     * 请求环境
     */
    private int mode;
    private String host;
    private AuthCookieManager signer;
    private List<Interceptor> interceptors;

    /**
     * Modes 1 and 2 select the pre and test passport hosts; any other value, including 0, selects
     * the default host.
     */
    HostUpdater(int mode, AuthCookieManager signer, List<Interceptor> interceptors) {
        this.mode = mode;
        if (mode == 1) {
            host = "passport-pre.example";
        } else if (mode == 2) {
            host = "passport-test.example";
        } else {
            host = "passport.example";
        }
        this.signer = signer;
        this.interceptors = interceptors;
    }

    /**
     * Returns true only if the file exists, parses as a JSON object and at least one value parses
     * as an HttpUrl; values that do not parse are skipped. Entries stored before a later exception
     * stay in the registry even though false is returned.
     */
    private boolean loadCachedHosts(File hosts) {
        if (hosts.exists()) {
            BufferedSource bs = null;
            try {
                bs = Okio.buffer(Okio.source(hosts));
                String json = bs.readUtf8();
                JSONObject jsonObject = new JSONObject(json);
                boolean exists = false;
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);
                    HttpUrl resolved = HttpUrl.parse(value);
                    if (resolved != null) {
                        HostRegistry.resolvedUrls.put(key, resolved);
                        exists = true;
                    }
                }
                return exists;
            } catch (Exception e) {
                return false;
            } finally {
                IoUtils.closeQuietly(bs);
            }
        }
        return false;
    }


    @Override
    public void run() {
        // Does not block: if the write lock is already held, this run returns at once instead of
        // fetching a second time.
        if (ApiFactory.lock.isWriteLocked() || !ApiFactory.lock.writeLock().tryLock()) {
            return;
        }

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // CookieInterceptor is added before the caller's interceptors, so it runs first on
            // every request of this client.
            builder.addInterceptor(new CookieInterceptor(signer));
            if (interceptors != null) {
                for (int i = 0; i < interceptors.size(); i++) {
                    Interceptor interceptor = interceptors.get(i);
                    builder.addInterceptor(interceptor);
                }
            }
            OkHttpClient client = builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

            // The cookie request is made only when none is valid; its body is discarded, so only
            // the effects of the call through the client's interceptors matter.
            if (!signer.hasValidCookie()) {
                HttpUrl url = new HttpUrl.Builder()
                        .scheme("https")
                        .host(host)
                        .addPathSegment("api_v2")
                        .addPathSegment("get_auth_cookie")
                        .addQueryParameter("cUDID", ScreenUtils.getUdid(ApiFactory.appContext))
                        .addQueryParameter("appVersion", ScreenUtils.getVersionName(ApiFactory.appContext))
                        .addQueryParameter("openUDID", DeviceIdProvider.getInstance(ApiFactory.appContext).getDeviceUuid().toString())
                        .addQueryParameter("appChannel", ScreenUtils.getChannel(ApiFactory.appContext))
                        .addQueryParameter("os", "Android")
                        .addQueryParameter("app", HostCipher.getChannelName(ApiFactory.appContext))
                        .addQueryParameter("systemVersion", android.os.Build.VERSION.RELEASE)
                        .addQueryParameter("model", android.os.Build.MODEL)
                        .build();
                Request request = new Request.Builder().url(url).build();
                Call call = client.newCall(request);
                Response r = call.execute();
                r.close();
            }

            // Non-zero modes stop here, so the host table is loaded and refreshed only for the
            // default environment.
            if (this.mode != 0) {
                return;
            }
            File hostsFile = new File(ApiFactory.appContext.getFilesDir(), "hosts" + File.separator + "cache");
            // mkdir creates a single level, which is enough because getFilesDir already exists.
            if (!hostsFile.getParentFile().exists()) {
                hostsFile.getParentFile().mkdir();
            }

            //从本地读取可以解析的服务地址
            boolean loaded = loadCachedHosts(hostsFile);
            // With a usable cache the lock is released now, so requests waiting on the read lock
            // go ahead with cached hosts while the fresh table downloads. The
            // isHeldByCurrentThread check keeps the finally block from unlocking twice.
            if (loaded) {
                if (ApiFactory.lock.isWriteLocked() && ApiFactory.lock.writeLock().isHeldByCurrentThread()) {
                    ApiFactory.lock.writeLock().unlock();
                }
            }

            HttpUrl url = new HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegment("app")
                    .addPathSegment("host")
                    .addQueryParameter("cUDID", ScreenUtils.getUdid(ApiFactory.appContext))
                    .addQueryParameter("appVersion", ScreenUtils.getVersionName(ApiFactory.appContext))
                    .addQueryParameter("openUDID", DeviceIdProvider.getInstance(ApiFactory.appContext).getDeviceUuid().toString())
                    .addQueryParameter("appChannel", ScreenUtils.getChannel(ApiFactory.appContext))
                    .addQueryParameter("os", "Android")
                    .addQueryParameter("app", HostCipher.getChannelName(ApiFactory.appContext))
                    .addQueryParameter("systemVersion", android.os.Build.VERSION.RELEASE)
                    .addQueryParameter("model", android.os.Build.MODEL)
                    .build();
            Request r = new Request.Builder().url(url).build();
            Call call = client.newCall(r);
            Response response = call.execute();

            // A non-2xx response, a code other than 1, or a missing data object leaves both the
            // registry and the cache file untouched.
            if (response.isSuccessful()) {
                String body = response.body().string();
                response.body().close();
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.optInt("code");
                JSONObject data = jsonObject.optJSONObject("data");
                String encryptedText = null;
                if (code == 1 && data != null) {
                    //获取数据加密字符串
                    encryptedText = data.optString("hosts");
                }
                Cipher cipher = HostCipher.createDecryptCipher();
                if (cipher != null && encryptedText != null) {

                    // The text is Base64 without line wraps; decoding, padding or JSON errors
                    // throw and are swallowed by the catch below.
                    byte[] encryptedBytes = Base64.decode(encryptedText.getBytes(), Base64.NO_WRAP);
                    byte[] decrypt = cipher.doFinal(encryptedBytes);

                    String string = new String(decrypt);

                    // When the cache loaded, the in-memory table is left as it is; the downloaded
                    // table reaches memory only on a later run that reads the file.
                    if (!loaded) {
                        JSONObject hostsJson = new JSONObject(string);
                        for (Iterator<String> iterator = hostsJson.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            String value = hostsJson.optString(key);
                            HttpUrl resolved = HttpUrl.parse(value);
                            if (resolved != null) {
                                HostRegistry.resolvedUrls.put(key, resolved);
                            }
                        }
                    }

                    // The cache is overwritten on every successful download, whether or not the
                    // registry was updated.
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(hostsFile));
                    bufferedSink.writeUtf8(string);
                    bufferedSink.flush();
                    bufferedSink.close();

                }
            }
        } catch (Throwable throwable) {
            // Any Throwable from the network, decryption or parsing is printed and never leaves
            // run.
            throwable.printStackTrace();
        } finally {
            // Releases only if this thread still holds the lock, because the cache path may
            // already have released it.
            if (ApiFactory.lock.isWriteLocked() && ApiFactory.lock.writeLock().isHeldByCurrentThread()) {
                ApiFactory.lock.writeLock().unlock();
            }
        }
    }
}
