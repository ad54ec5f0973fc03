/*
 * Exercises NetworkClient end to end under Robolectric: each test builds a service interface
 * through ApiFactory, sends real calls to the StandInServer, and then checks both the parsed
 * answer and what the server recorded for the request (query, form, raw body, headers). setUp
 * starts the server and initializes NetworkClient with the application before every test. The
 * await helper enqueues a call and pumps the main looper until the callback has stored a body or a
 * failure; it also sets answeredOnMain, which tests read after it returns. Recorded exchanges can
 * include earlier tests' requests, so each test picks its own by path, by content or by counting
 * from a baseline.
 */
package com.dratetia.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.branonex.chelunheadline.api.KnowCarApi;
import cn.branonex.chelunheadline.api.PushApi;

import com.dratetia.support.auth.AuthCookieManager;
import com.dratetia.support.cache.Cacheable;
import com.dratetia.support.common.utils.SecurityUtils.CryptoUtils;
import com.google.gson.JsonObject;
import com.tecxy.libapie.BranonexProtocol;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

import standin.Exchange;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkClientTest {

    /** The community area list of the app's CommunityApi, under the two cache strategies. */
    @ServiceConfig(name = "http://community.api.example/")
    interface AreaService {
        /**
         * Both methods request the same path and keep answers for one day; only the strategy
         * differs, which is what the cache test compares.
         */
        @GET("common/area")
        @Cacheable(strategy = Cacheable.CACHE_ELSE_NETWORK, maxAge = 1L, timeUnit = TimeUnit.DAYS)
        Call<JsonObject> cacheElseNetwork();

        @GET("common/area")
        @Cacheable(strategy = Cacheable.NETWORK_ELSE_CACHE, maxAge = 1L, timeUnit = TimeUnit.DAYS)
        Call<JsonObject> networkElseCache();
    }

    private StandInServer server;
    private Application app;
    /**
     * Written by the callback in await and read by a test after await returns, so it describes the
     * most recently answered call.
     */
    private boolean answeredOnMain;

    @Before
    public void setUp() {
        // The server is started before get() is read, so server is the running instance whose
        // recorded exchanges the tests inspect.
        StandInServer.start();
        server = StandInServer.get();
        app = RuntimeEnvironment.getApplication();
        NetworkClient.init(app, 0, new ArrayList<Interceptor>());
    }

    /** Enqueues as the app does and runs the main looper until the callback has the answer. */
    private <T> T await(Call<T> call) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back a value; it ends up holding
        // either the body or the Throwable, and null means no answer yet.
        final Object[] result = new Object[1];
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // Callbacks posted to the main looper run inside the idle() calls below, so this
                // is true when the client delivers on the main thread.
                answeredOnMain = Looper.myLooper() == Looper.getMainLooper();
                // A response with a null body leaves result[0] null, so the loop keeps waiting and
                // the call then fails with "no answer".
                result[0] = response.body();
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                result[0] = t;
            }
        });
        // Each round runs whatever is queued on the main looper, then sleeps so the network thread
        // can progress: 1000 rounds × 10 ms gives up after at least 10 seconds.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failure is rethrown as an AssertionError with the cause attached, so the test reports
        // the network error rather than a ClassCastException.
        if (result[0] instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result[0]);
        }
        assertNotNull("no answer", result[0]);
        @SuppressWarnings("unchecked") T body = (T) result[0];
        return body;
    }

    @Test
    public void serviceCallReachesStandInAndAnswersOnMainThread() throws Exception {
        String photo = "http://upload.api.example/sample/car-2.jpg";
        JsonObject answer = await(ApiFactory.create(KnowCarApi.class).createKnowCar(photo));

        assertTrue(answeredOnMain);
        assertEquals("卡罗拉", answer.getAsJsonObject("data").get("series_name").getAsString());
        // Checks that the photo URL reached the server unchanged as the img_url query parameter of
        // the last /KnowCar/create request.
        assertEquals(photo, server.last("carowner.api.example", "/KnowCar/create").query.get("img_url"));
    }

    @Test
    public void authCookieIsStoredAndSent() throws Exception {
        await(ApiFactory.create(KnowCarApi.class).createKnowCar("x"));

        // A request sent without a Cookie header gives null here, and the check below then fails
        // with a NullPointerException instead of the assertion; the header itself is the assertion
        // message.
        String cookie = server.last("carowner.api.example", "/KnowCar/create").header("Cookie");
        assertTrue(cookie, cookie.startsWith("dratetia_auth=standin-"));
        // kept in preferences for the next start
        assertTrue(new AuthCookieManager(app).hasValidCookie());
    }

    @Test
    public void requestsAreSignedWhenTheServiceSaysSo() throws Exception {
        // PushApi: priority 4 = token sign over the query and the form body
        await(ApiFactory.createApi(PushApi.class).updateUser(1, "token-1", 8, 14, 0xff, 1, null, "uid-1"));
        // this test's own request: earlier tests' apps may still be registering their devices' tokens
        Exchange push = server.requests("push.api.example", "/user/update").stream()
                .filter(ex -> "token-1".equals(ex.form.get("device_token"))).reduce((a, b) -> b).get();
        // The expected sign is rebuilt from what the server received: for a raw query
        // "a=1&b=2&sign=xyz" the signed query is "a=1&b=2", hashed as "a=1&b=2&", and the form
        // body is signed on its own; the final sign is the MD5 of the two signs joined. A raw
        // query without "&sign=" makes substring throw.
        String query = push.rawQuery.substring(0, push.rawQuery.lastIndexOf("&sign="));
        String current = BranonexProtocol.generateTokenSign(app, CryptoUtils.md5(query + "&"));
        String post = BranonexProtocol.generateTokenSign(app, CryptoUtils.md5(push.body));
        assertEquals(CryptoUtils.md5(current + post), push.query.get("sign"));
        assertEquals("Android", push.form.get("os"));
        // Looks up the push_devices rows matching this exchange's device_token and expects the
        // first to carry the uid that was sent.
        assertEquals("uid-1", server.store().select("push_devices", push, "device_token").get(0).getAsJsonObject().get("uid").getAsString());

        // KnowCarApi names no priority: device parameters, no sign
        await(ApiFactory.create(KnowCarApi.class).createKnowCar("x"));
        Exchange knowCar = server.last("carowner.api.example", "/KnowCar/create");
        assertEquals("Android", knowCar.query.get("os"));
        // The same device parameter os is present, but with no sign in the query.
        assertNull(knowCar.query.get("sign"));
    }

    @Test
    public void cacheableAnswersFromCacheOrNetworkByStrategy() throws Exception {
        AreaService api = ApiFactory.create(AreaService.class);
        // Counts are taken relative to this baseline, so area requests recorded before this test
        // don't affect the checks.
        int before = server.requests("community.api.example", "/common/area").size();

        JsonObject first = await(api.cacheElseNetwork());
        assertEquals(4, first.getAsJsonArray("data").size());
        // fresh in the cache: no second request
        assertEquals(first, await(api.cacheElseNetwork()));
        // Only one more request arrived, so the second cacheElseNetwork answer came from the
        // cache.
        assertEquals(before + 1, server.requests("community.api.example", "/common/area").size());

        // network first while it answers
        await(api.networkElseCache());
        // networkElseCache goes to the network even though a fresh cached copy exists.
        assertEquals(before + 2, server.requests("community.api.example", "/common/area").size());

        // and the cache when it doesn't
        String standIn = System.getProperty(StandInInterceptor.SETTING);
        // Points the interceptor setting at an address where the connection is expected to fail,
        // so networkElseCache must fall back to the cached answer.
        System.setProperty(StandInInterceptor.SETTING, "127.0.0.1:1");
        try {
            assertEquals(first, await(api.networkElseCache()));
        } finally {
            // Restoring needs the setting to have been set before: System.setProperty rejects a
            // null value with a NullPointerException.
            System.setProperty(StandInInterceptor.SETTING, standIn);
        }
    }
}
