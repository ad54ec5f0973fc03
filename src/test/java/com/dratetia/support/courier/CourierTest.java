/*
 * Exercises Courier's module lookup and its client proxies. init with module names fills the
 * private serverClasses map, read here by reflection, and leaves unknown modules without a client.
 * A client interface marked with CourierInject routes its calls to the server class registered for
 * that module name. Calls named onApplication must not reach the server. The app module's client
 * is checked against login state and the activities it starts.
 */
package com.dratetia.support.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.support.courier.annotation.CourierInject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourierTest {

    /**
     * The annotation's value is the module name; registerServer maps "probe" to ProbeServer below,
     * and nothing else does.
     */
    @CourierInject("probe")
    public interface ProbeClient {
        String echo(String text, int times);

        void onApplication(String nick);
    }

    /**
     * No module of this name is ever registered, so createClient must give null for it.
     */
    @CourierInject("nosuchmodule")
    public interface UnknownClient {
        void anything();
    }

    /**
     * Its methods match ProbeClient's by name and parameters. lastInit stays null unless
     * onApplication really runs, which is how the test sees that the call was stopped.
     */
    public static class ProbeServer {
        static String lastInit;

        public String echo(String text, int times) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < times; i++) {
                sb.append(text);
            }
            return sb.toString();
        }

        public void onApplication(String nick) {
            lastInit = nick;
        }
    }

    /**
     * Returns Courier's private static map from module name to server class name; the unchecked
     * cast matches the values asserted as strings.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> servers() throws Exception {
        Field f = Courier.class.getDeclaredField("serverClasses");
        f.setAccessible(true);
        return (Map<String, String>) f.get(null);
    }

    @Test
    public void initLoadsEachModuleIndexAndSkipsUnknownModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The names are kept as given, including the capital in "clForum", which is how they are
        // looked up below.
        Courier.getInstance().init(app, new String[]{"app", "clbaojia", "clForum", "clfeedback"});

        Map<String, String> servers = servers();
        assertEquals("cn.branonex.chelunheadline.courier.AppCourierServer", servers.get("app"));
        assertEquals("com.dratetia.module.feedback.courier.FeedbackCourierServer", servers.get("clfeedback"));
        assertEquals("com.dratetia.libraries.clforum.courier.ForumCourierServer", servers.get("clForum"));
        assertEquals("cn.branonex.baojia.courier.BaojiaCourierServer", servers.get("clbaojia"));
        assertEquals(app.getPackageName(), Courier.getInstance().getAppConfig().getPackageName());
        assertNull(Courier.getInstance().createClient(UnknownClient.class));
    }

    @Test
    public void clientCallsReachTheServerAndLifecycleCallsAreBlocked() {
        // Registered directly, with no init, so the test doesn't depend on which modules are
        // indexed.
        Courier.registerServer("probe", ProbeServer.class.getName());
        ProbeClient client = Courier.getInstance().createClient(ProbeClient.class);

        assertEquals("abab", client.echo("ab", 2));
        // A second request for the same interface must return the very same proxy, so clients are
        // kept per interface.
        assertSame(client, Courier.getInstance().createClient(ProbeClient.class));
        client.onApplication("probe");
        // lastInit is static and never reset; it stays null only because no call reaches
        // ProbeServer.onApplication.
        assertNull(ProbeServer.lastInit);
    }

    @Test
    public void appClientCallsReachTheAppServer() {
        Application app = RuntimeEnvironment.getApplication();
        Courier.getInstance().init(app, new String[]{"app"});
        AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // Before any tokens are saved the user is logged out; saving an access token, a refresh
        // token and a lifetime of 3600 turns isLogin true.
        assertFalse(client.isLogin(app));
        UserPrefs.saveTokens(app, "ac", "rf", 3600);
        assertTrue(client.isLogin(app));

        client.enterCommonBrowserActivity(screen, "http://m.example/page");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://m.example/page", browser.getStringExtra("news_url"));

        // Even with a null second argument and false, doLogin must start LoginActivity.
        client.doLogin(screen, null, false);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
