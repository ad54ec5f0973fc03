/*
 * Drives the user screens in Robolectric tests. waitFor alternates real sleeps with advancing the
 * main looper's clock, so answers from worker threads and delayed messages both get through. next
 * turns the intent an activity last started into a resumed controller of the expected class.
 * layOut gives a view an exact 1080x1920 size so a list's rows exist as children.
 * fromHomeUserEntry chains these: it taps the home screen's user entry, builds UserActivity from
 * the started intent, lays out its list and taps row 0. Each getNextStartedActivity call removes
 * the intent it returns from Robolectric's queue, so every start can be read only once.
 */
package cn.branonex.chelunheadline.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the user's screens as the home screen's user entry reaches them, and waiting for the
 * stand-in's answers.
 */
public final class UserFlow {

    private UserFlow() {
    }

    /** Runs the main looper (its clock along with real time) until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms make the 10 s limit. The condition is checked before each sleep, so
        // one that already holds returns without any idling.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            // The looper clock moves by the same 50 ms that really passed, so messages posted with
            // a delay by the answers' callbacks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // round still passes.
        assertTrue("timed out", condition.call());
    }

    /**
     * The screen that this one started last, created and resumed (not made visible: the login
     * screen's icon animation restarts itself on every end and would keep the looper busy).
     */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // This reads and removes the last start from the queue; if nothing was started, the
        // component check below ends in a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).create().start().resume();
    }

    /** Lays a list out on a phone-sized screen, so that its rows stand as views. */
    public static void layOut(View list) {
        // EXACTLY specs force this size whatever the view's layout params say, so a RecyclerView
        // binds as many rows as fit in 1920 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The home screen's user entry, then the user page's header row: the screen that the row opens. */
    public static <T extends Activity> ActivityController<T> fromHomeUserEntry(Class<T> type) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return fromHomeUserEntry(home, type);
    }

    public static <T extends Activity> ActivityController<T> fromHomeUserEntry(MainActivity home, Class<T> type) {
        ((View) home.findViewById(R.id.user_button_img).getParent()).performClick();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) user.findViewById(R.id.recyclerContent);
        layOut(list);
        // Child 0 is the header row only because the list was just laid out from its top.
        list.getChildAt(0).performClick();
        return next(user, type);
    }
}
