/*
 * Checks the app's start paths against StandInServer: the splash and its ad, the help page on
 * first launch, tapping or skipping the splash ad, and the double-back exit from home. One server
 * runs for the whole class and records requests per host and path, which the tests read through
 * last() and requests(). Because that record is shared by all the tests, counts are taken relative
 * to what earlier tests left. waitFor() pairs real sleeps with looper idles for background network
 * work, while idleFor() advances the simulated clock for timed steps. notFirstLaunch() decides
 * whether the splash goes to the help page or to home.
 */
package cn.branonex.chelunheadline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.ui.StartPageActivity;
import cn.branonex.chelunheadline.ui.main.AppHelpActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;

import com.dratetia.support.clad.view.AdImgWrapperView;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.common.utils.ScreenUtils;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The app's start as the manifest has it: CustomApplication (Tinker) runs AppInitializer.init2, the
 * launcher StartPageActivity shows the splash with ad zone "3000" from the stand-in ad host, reports
 * the position and opens the help page (first launch) or the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    /** The splash's ad reports stay out of the other tests' counts. */
    @AfterClass
    public static void dropSplashReports() {
        StandInServer.get().store().remove("ad_reports", "zoneid", "3000");
    }

    /** Runs the main looper and real time until the condition holds (at most 10 s). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one that already holds returns at once.
        // Otherwise there are up to 600 rounds, each a 50 ms real sleep followed by an idle, about
        // 30 s of sleep in all.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a timeout fails with this message instead of returning quietly.
        assertTrue("timed out", condition.call());
    }

    private static void notFirstLaunch() {
        // Storing the installed version code as the welcome code marks the help page as seen.
        // Robolectric gives each test fresh preferences, so a test that skips this call sees a
        // first launch.
        CommonStatusPrefs.putWelcomeAppCode(RuntimeEnvironment.getApplication(),
                ScreenUtils.getVersionCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void coldStartShowsTheSplashAdThenTheHomeScreen() throws Exception {
        notFirstLaunch();
        final StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        final StandInServer server = StandInServer.get();

        // last() is null before any request arrives, so the null check comes before the zoneid is
        // read; a show report for zone 3000 means the ad was fetched and displayed.
        waitFor(() -> server.last("msg.adhost.example", "/msg/supplier/show") != null
                && "3000".equals(server.last("msg.adhost.example", "/msg/supplier/show").param("zoneid")));
        // The splash's message fetch asks for that zone alone.
        assertEquals("3000", server.last("msg.adhost.example", "/msg/supplier/msgs").param("zoneIds"));
        assertNotNull(((ImageView) splash.findViewById(R.id.start_image)).getDrawable());
        // The splash also reports the device location to the push host.
        assertNotNull(server.last("push.api.example", "/user/location"));

        // Four simulated seconds cover the splash's countdown, after which it starts the home
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void firstLaunchShowsTheHelpPageThenTheHomeScreen() throws Exception {
        // No welcome code is stored, so the splash routes to the help page.
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppHelpActivity.class.getName(), help.getComponent().getClassName());

        AppHelpActivity helpPage = Robolectric.buildActivity(AppHelpActivity.class, help).setup().get();
        // The help page itself stores the version code that later launches compare against.
        assertEquals(ScreenUtils.getVersionCode(helpPage), CommonStatusPrefs.getWelcomeAppCode(helpPage));
        // Two simulated seconds let its delayed move to the home screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(helpPage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedSplashAdOpensInTheBrowserFromTheHomeScreen() throws Exception {
        notFirstLaunch();
        final StandInServer server = StandInServer.get();
        // the ad shown by this splash (earlier starts have reported theirs)
        final int shown = server.requests("msg.adhost.example", "/msg/supplier/show").size();
        final StartPageActivity splash;
        // the ad's answer comes after the splash is laid out, as over a phone's network (the
        // stand-in answers nothing while its lock is held)
        synchronized (server) {
            splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        }
        // the clock runs as on a device; once this splash shows its ad, the user taps it
        final AdImgWrapperView wrapper = (AdImgWrapperView) splash.findViewById(R.id.wrapper_view);
        // Each round advances both the simulated clock and real time, since the answer arrives on
        // a background thread while display timers run on the looper.
        for (int i = 0; i < 600 && wrapper.getAdvert() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull("no ad shown", wrapper.getAdvert());
        View ad = splash.findViewById(R.id.start_image);
        int[] at = new int[2];
        ad.getLocationInWindow(at);
        // The centre of the ad image in window coordinates, so the tap lands on the image.
        float x = at[0] + ad.getWidth() / 2f, y = at[1] + ad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 100 ms apart at the same point make a tap, and dispatching through the
        // activity routes it as a real touch would be.
        splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        splash.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // its show reported in the splash zone (other screens report their ads' shows too)
        waitFor(() -> server.requests("msg.adhost.example", "/msg/supplier/show").stream().skip(shown)
                .anyMatch(ex -> "3000".equals(ex.param("zoneid"))));
        waitFor(() -> server.last("msg.adhost.example", "/msg/supplier/click") != null);
        // The tap does not open the landing page at once; after the countdown the splash starts
        // the home screen, which then opens the browser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The first activity the home screen starts is the browser carrying the ad's target.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://ad.example/landing/3000", browser.getStringExtra("news_url"));
        // Read with a default of 0, so a missing extra fails against 3.
        assertEquals(3, browser.getIntExtra("extra_jump", 0));
        // the ad's landing page, as the web view gets it from the stand-in
        CommonBrowserActivity page = Robolectric.buildActivity(CommonBrowserActivity.class, browser).setup().get();
        // The page body is fetched with a plain stream from the URL the web view last loaded; the
        // \A delimiter reads the whole body as a single token.
        try (Scanner in = new Scanner(new URL(shadowOf((CLWebView) page.findViewById(R.id.WebEngine)).getLastLoadedUrl()).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<h1>新车上市 限时优惠</h1>"));
        }
    }

    @Test
    public void skipOnTheShownSplashAdOpensTheHomeScreenAtOnce() throws Exception {
        notFirstLaunch();
        final StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        final AdImgWrapperView wrapper = (AdImgWrapperView) splash.findViewById(R.id.wrapper_view);
        // The ad arrives through network work on other threads, hence waitFor rather than a single
        // idle.
        waitFor(() -> wrapper.getAdvert() != null);
        // the ad is up and the home screen is due after its 3 s; the user taps skip at once
        shadowOf(Looper.getMainLooper()).idle();
        // performClick runs the skip view's click listener directly, without touch events.
        splash.findViewById(R.id.imageview_start_skip).performClick();
        // Only 100 ms of simulated time, well short of the countdown, so a home intent here can
        // only come from the skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull("skip was ignored; still on the splash", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void singleBackShowsTheHintDoubleBackExits() {
        notFirstLaunch();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single key-down is enough to trigger the handler.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press only warns and leaves the activity running.
        assertTrue(!home.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException that carries the status, and
        // allows every other permission check so the test keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only when the second press returns without calling exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored whatever happened, so later code runs under its
            // previous checks.
            System.setSecurityManager(before);
        }
        // The exception cut the handler off at its exit call, so this shows that finish was
        // requested before exiting.
        assertTrue(home.isFinishing());
    }
}
