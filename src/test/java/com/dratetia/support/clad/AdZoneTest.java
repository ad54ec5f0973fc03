/*
 * Checks the ad path from fetch to report. AdManager is set up with a handler that only records
 * clicked adverts, and an AdInfoView for zone 1177 is started. The main looper is then pumped
 * until the view turns visible, and the test asserts its texts, the cached advert and the query
 * the StandInServer received. A click must reach the handler once, and a click report and a show
 * report for the zone must both arrive, after which the cached advert carries both flags. freshBus
 * clears EventBus's static default instance, so the next EventBus.getDefault() builds a new bus.
 */
package com.dratetia.support.clad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.clad.view.AdInfoView;
import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * An ad zone, with AdManager set up as init2 sets it up: the ad view fetches the zone from the ad
 * host (the stand-in), caches it, shows it, and reports its show and its click; the click reaches
 * the app's ad handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdZoneTest {

    /**
     * Robolectric empties the main looper between tests: a delivery to the main thread pending
     * then (from screens that earlier tests left running, such as the home feed's ad views) leaves
     * the default bus waiting on it for good, so a test whose ad views wait for their ads starts a
     * bus of its own.
     */
    public static void freshBus() throws Exception {
        // The default bus is a private static field of EventBus; nulling it by reflection leaves
        // nothing of the old bus for later getDefault calls to return.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void zoneIsFetchedCachedShownAndReported() throws Exception {
        // Runs before init and the view's start, so everything they register lands on the new bus.
        freshBus();
        StandInServer server = StandInServer.get();
        final List<Advert> opened = new ArrayList<>();
        // The getters hand back fixed values; onAdClick only collects the advert so the click can
        // be counted and checked below.
        AdManager.getInstance().init(new AdManager.AdActionHandler() {
            public String getAcToken() { return "token"; }
            public String getCityCode() { return "021"; }
            public String getLatitude() { return "31.23"; }
            public String getLongitude() { return "121.47"; }
            public void onAdClick(View v, Advert ad) { opened.add(ad); }
        }, "DrateTiaHeadLine", 0, RuntimeEnvironment.getApplication());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInfoView adView = new AdInfoView(activity);
        adView.setIds("1177");
        activity.setContentView(adView);
        adView.onStart();

        // Polls at most 100 times, 50 ms apart, about five seconds in all. Idling the main looper
        // on each round lets work queued for the main thread run, and the view only changes there.
        for (int i = 0; i < 100 && adView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("选车资讯推广", adView.titleView.getText().toString());
        assertEquals("本月降价车型 一览", adView.contentView.getText().toString());
        Advert cached = AdRequester.getInstance().getAdFromCache("1177");
        assertNotNull(cached);
        // The newest request on that host and path is taken, and only its first query parameter is
        // compared, so the parameters after it may come in any order.
        assertEquals("zoneIds=1177", server.last("msg.adhost.example", "/msg/supplier/msgs").rawQuery.split("&")[0]);

        adView.performClick();
        assertEquals(1, opened.size());
        assertEquals(1177, opened.get(0).getZoneid());
        // Reports go out without the main looper, so this only sleeps, for up to about five
        // seconds, until two reports for this zone are stored.
        for (int i = 0; i < 100 && reports(server).size() < 2; i++) {
            Thread.sleep(50);
        }
        // The list is sorted, so the order in which the two reports arrived doesn't matter:
        // "click" sorts before "show".
        assertEquals("[click 1177, show 1177]", reports(server).toString());
        assertTrue(cached.isHadShow() && cached.isHasClick());
    }

    /**
     * Builds a sorted list of this zone's stored reports, each as "kind zoneid", for example "show
     * 1177".
     */
    private static List<String> reports(StandInServer server) {
        List<String> result = new ArrayList<>();
        // a copy: the stand-in keeps adding other screens' reports
        for (JsonElement report : server.store().copy("ad_reports")) {
            // this zone's only: other tests' screens (the home feed) report theirs
            if (!"1177".equals(report.getAsJsonObject().get("zoneid").getAsString())) {
                continue;
            }
            result.add(report.getAsJsonObject().get("kind").getAsString() + " " + report.getAsJsonObject().get("zoneid").getAsString());
        }
        Collections.sort(result);
        return result;
    }
}
