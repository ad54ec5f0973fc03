/*
 * Runs UpdateChecker.checkUpdate against the release endpoint on the StandInServer and checks what
 * reaches the listener. check waits first for a new release request to arrive, then pumps the main
 * looper until the answer's callback sets found or half a second has passed. One test reads back
 * the request parameters and every field of a found update. The other makes the stored release no
 * newer than the app, expecting no callback.
 */
package com.dratetia.support.clupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Exchange;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckerTest {

    /**
     * Written only by onUpdateFound, on the main looper, and reset to null at the start of each
     * check.
     */
    private UpdateInfo found;

    /** Checks as UserActivity does and runs the main looper until the release request is answered. */
    private void check(String host) throws Exception {
        found = null;
        // The count is taken before checking, so the loop below waits for this check's request and
        // not for one made by an earlier test.
        int before = StandInServer.get().requests(host, "/app/release").size();
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication(), "open-udid", new UpdateListenerAdapter() {
            @Override
            public void onUpdateFound(UpdateInfo info) {
                found = info;
            }
        });
        // Up to 200 sleeps of 20 ms, about 4 s, until the server has logged one more release
        // request.
        for (int i = 0; i < 200 && StandInServer.get().requests(host, "/app/release").size() == before; i++) {
            Thread.sleep(20);
        }
        // the answer is posted to the main thread: a found update arrives at once, none within half a second
        for (int i = 0; i < 25 && found == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newReleaseIsReportedWithTheAnswersFields() throws Exception {
        StandInServer.start();
        check("passport.example");

        Exchange request = StandInServer.get().last("passport.example", "/app/release");
        assertEquals("cn.branonex.chelunheadline", request.param("package"));
        assertEquals("1", request.param("versionCode"));
        assertEquals("open-udid", request.param("openUDID"));
        assertNotNull(found);
        assertTrue(found.hasUpdate);
        assertFalse(found.forceUpgrade);
        assertEquals("1.1.0", found.versionNumber);
        assertEquals("http://app.example/release/headline-1.1.0.apk", found.releaseLink);
        assertEquals("发现新版本 1.1.0", found.promptTitle);
        assertEquals("立即更新", found.promptConfirmButtonText);
        assertEquals("86400", found.promptInterval);
    }

    @Test
    public void noNewReleaseReportsNothing() throws Exception {
        StandInServer.start();
        // The stored release is changed in place to version_code 1, the same versionCode the app
        // sends, so the answer holds no newer release. The finally block restores it even if check
        // throws, so later tests still find an update.
        JsonObject release = StandInServer.get().store().all("app_release").get(0).getAsJsonObject();
        int versionCode = release.get("version_code").getAsInt();
        release.addProperty("version_code", 1);
        try {
            check("passport.example");
        } finally {
            release.addProperty("version_code", versionCode);
        }
        // found still null after the half-second wait means onUpdateFound was never called.
        assertNull(found);
    }
}
