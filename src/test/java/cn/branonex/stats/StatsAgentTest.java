/*
 * Tests StatsAgent against the StandInServer collector. Each test first marks everything already
 * in the shared log database as uploaded, starts the agent with a ParamsProvider, and reads the
 * collected events back from the server's stats_events store, filtered by device id. The first
 * test queues one refusal in collector_refusals and sends a full batch, which stays pending with
 * activeTime 1. It then sends a second full batch, which carries both batches up. The second test
 * checks that an empty longitude is left out of the startup params and that a keyword with quotes
 * and a backslash is stored unchanged.
 */
package cn.branonex.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import cn.branonex.analytics.StatsRecord;
import cn.branonex.analytics.storage.LogStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Statistics as init2 starts them: events are stored, kept while the collector can't be reached,
 * and uploaded in a batch once a full batch is stored and the collector answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsAgentTest {

    @Test
    public void eventsAreKeptWhenTheUploadFailsAndUploadedInTheNextBatch() throws Exception {
        StandInServer server = StandInServer.get();
        Context app = RuntimeEnvironment.getApplication();
        // Emptied first, so the pending counts below hold only this test's events.
        LogStore store = emptiedStore(app);

        StatsAgent.init(app, new Provider());
        // the start is logged and uploaded at once
        for (int i = 0; i < 100 && names(server).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Only sys_startup is expected, because events() leaves out durations and nothing else has
        // been logged yet.
        assertEquals("[sys_startup]", names(server).toString());

        // the collector refuses the next batch: its events stay, counted as tried once
        server.store().all("collector_refusals").add(new JsonObject());
        // Exactly EVENT_BATCH_SIZE events fill one batch and trigger an upload. The refusal queued
        // just before makes that upload fail.
        for (int i = 0; i < StatsAgent.EVENT_BATCH_SIZE; i++) {
            StatsAgent.onEvent(app, "101_cln_detail", "转发");
        }
        List<StatsRecord> pending = store.getPendingEvents();
        // Waits until the failed try has been counted on the first pending event, seen when its
        // activeTime leaves 0.
        for (int i = 0; i < 100 && (pending.isEmpty() || pending.get(0).activeTime == 0); i++) {
            Thread.sleep(50);
            pending = store.getPendingEvents();
        }
        assertEquals(StatsAgent.EVENT_BATCH_SIZE, pending.size());
        assertEquals(1, pending.get(0).activeTime);
        // The server still holds only the startup event, so nothing of the refused batch reached
        // it.
        assertEquals(1, names(server).size());

        // the next full batch takes the kept events along
        for (int i = 0; i < StatsAgent.EVENT_BATCH_SIZE; i++) {
            StatsAgent.onEvent(app, "101_cln_infoenter", "42");
        }
        // The loop ends once every pending event, old and new, has been marked uploaded.
        for (int i = 0; i < 100 && !store.getPendingEvents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, store.getPendingEvents().size());
        List<String> names = names(server);
        // One startup event plus two full batches.
        assertEquals(1 + 2 * StatsAgent.EVENT_BATCH_SIZE, names.size());
        assertEquals(StatsAgent.EVENT_BATCH_SIZE, Collections.frequency(names, "101_cln_detail"));
        assertEquals(StatsAgent.EVENT_BATCH_SIZE, Collections.frequency(names, "101_cln_infoenter"));
        // Index 1 is the first event after sys_startup, which belongs to the refused batch. The
        // string label given to onEvent is stored as a param key with the count 1.0.
        JsonObject event = events(server, "device-1").get(1);
        assertEquals("{\"转发\":1.0}", event.get("p").toString());
        // The provider's getAppKey value travels in each event's c object, under ck.
        assertEquals("YOUR_STATS_APP_KEY", event.getAsJsonObject("c").get("ck").getAsString());
    }

    @Test
    public void startupWithoutLongitudeAndEventValuesWithQuotesKeepTheirParams() throws Exception {
        StandInServer server = StandInServer.get();
        Context app = RuntimeEnvironment.getApplication();
        LogStore store = emptiedStore(app);

        // the last fix has a city and a latitude but no longitude
        StatsAgent.init(app, new Provider() {
            public String getDeviceId(Context context) { return "device-2"; }
            public String getLongitude() { return ""; }
        });
        for (int i = 0; i < 100 && events(server, "device-2").isEmpty(); i++) {
            Thread.sleep(50);
        }
        JsonObject startup = events(server, "device-2").get(0);
        assertEquals("sys_startup", startup.get("en").getAsString());
        // The empty longitude adds no key of its own, so only the city code and latitude remain.
        assertEquals("{\"gdCityCode\":\"021\",\"lat\":\"31.23\"}", startup.get("p").toString());

        // a searched name with quotes and a backslash is stored as typed
        String keyword = "速腾 \"1.4T\" 自动\\手动";
        // The map form of onEvent stores the map's entries as params, while the string form above
        // becomes a key with a count.
        StatsAgent.onEvent(app, "101_cln_search", Collections.singletonMap("keyword", keyword));
        // Read at once with no wait, so onEvent must have stored the event before it returned.
        List<StatsRecord> pending = store.getPendingEvents();
        assertEquals(1, pending.size());
        JsonObject params = pending.get(0).params.getAsJsonObject();
        assertEquals("[keyword]", params.keySet().toString());
        assertEquals(keyword, params.get("keyword").getAsString());
    }

    private static List<String> names(StandInServer server) {
        List<String> names = new ArrayList<>();
        // Always reads device-1, the default Provider's device.
        for (JsonObject e : events(server, "device-1")) {
            names.add(e.get("en").getAsString());
        }
        return names;
    }

    /**
     * A log store with what the apps of earlier tests left in the log database (one for the JVM)
     * marked uploaded; their last session's duration goes up with the next start, and is left out
     * of events().
     */
    private static LogStore emptiedStore(Context app) {
        LogStore store = new LogStore(app);
        // Logs and events are both marked, so that entries left by earlier tests are neither
        // uploaded with this test's batches nor counted by its assertions.
        store.markUploaded(store.getPendingLogs());
        store.markUploaded(store.getPendingEvents());
        return store;
    }

    /** The collected events of the test's device (the store holds the other tests' too), durations left out. */
    private static List<JsonObject> events(StandInServer server, String device) {
        List<JsonObject> events = new ArrayList<>();
        // Events are kept by c.oudid, and sys_duration is dropped because its value depends on
        // sessions from earlier tests.
        for (JsonElement e : server.store().copy("stats_events")) {
            if (device.equals(e.getAsJsonObject().getAsJsonObject("c").get("oudid").getAsString())
                    && !"sys_duration".equals(e.getAsJsonObject().get("en").getAsString())) {
                events.add(e.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Fixed values for every parameter the agent asks for. The tests read device-1 and the app key
     * back from the server.
     */
    static class Provider implements StatsAgent.ParamsProvider {
        public String getUserId(Context context) { return "1001"; }
        public String getDeviceId(Context context) { return "device-1"; }
        public String getPushToken(Context context) { return "push-1"; }
        public String getCityCode() { return "021"; }
        public String getLatitude() { return "31.23"; }
        public String getLongitude() { return "121.47"; }
        public String getAppKey() { return "YOUR_STATS_APP_KEY"; }
    }
}
