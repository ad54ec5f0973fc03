/*
 * Checks that ConfigManager.init fetches the config group and that the getters read it back. The
 * test polls, idling the main looper, until a known key turns up. It then checks the request's
 * project and key parameters, a string, a long and a group-qualified string, and the value a long
 * getter gives for an absent key.
 */
package com.dratetia.support.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Exchange;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    /**
     * init fetches the app's config group from the config host (the stand-in, its answer encrypted
     * with the code's key), decrypts it into the config table, and the getters read it back.
     */
    @Test
    public void initStoresTheFetchedConfigAndTheGettersReadIt() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();

        ConfigManager.getInstance().init(app);
        // Up to 200 rounds of idling and 20 ms sleeps, about 4 s, ending once the first key is
        // readable.
        for (int i = 0; i < 200 && ConfigManager.getInstance().getString("cl_msg_show_time") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Exchange request = StandInServer.get().last("passport.appconfig.example", "/app/config");
        assertNotNull(request);
        assertEquals("headline", request.param("project"));
        // "common" is the group asked for, and the same group name is used below for the
        // two-argument getter.
        assertEquals("common", request.param("key"));
        assertEquals("3000", ConfigManager.getInstance().getString("cl_msg_show_time"));
        // The stored value is read as a number here, so 600000 comes back as a long and not as
        // text.
        assertEquals(600000L, ConfigManager.getInstance().getLong("cl_msg_empty_pull_time"));
        assertEquals("http://upload.photos.example/", ConfigManager.getInstance().getString("common", "cl_photo_server_url"));
        // not in the answer: null, and -1 as a long
        assertEquals(-1L, ConfigManager.getInstance().getLong("no_such_key"));
    }
}
