/*
 * Runs a full app start under Robolectric with native graphics and records every screen it passes.
 * start() sends the same launcher intent twice. run() follows the chain of activities that each
 * screen starts until a MainActivity appears. show() renders each screen to a PNG and prints the
 * texts that collect() gathers from its views. The shot counter is shared across both launches, so
 * file names keep capture order. The server start and the test itself both depend on the start
 * property, so an ordinary test run skips everything.
 */
package cn.branonex.chelunheadline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start command (not a test; skipped unless -Dstart=true):
 *
 *     mvn -B -ntp -o test -Dtest=AppStart -Dstart=true
 *
 * Starts the stand-in server (which sets standin.server), then runs the app under Robolectric as
 * Android starts it: the manifest's CustomApplication, the launcher StartPageActivity, and each
 * screen that the one before starts, to the home screen; first a first launch (splash, help page,
 * home), then a second launch (splash with its ad, home). Each screen is saved as a PNG under
 * target/start/ and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Relative to the working directory; start() creates it before any screen is written.
     */
    private static final File OUT = new File("target/start");
    /**
     * Incremented before it is used in a file name, so the first picture is numbered 01 and
     * numbering continues across both launches.
     */
    private int shot;

    /** Before the application is made, so that every request of the start reaches the stand-in. */
    @BeforeClass
    public static void standIn() {
        // Boolean.getBoolean reads a system property, so this is true only when -Dstart=true is
        // given.
        if (Boolean.getBoolean("start")) {
            StandInServer.start();
        }
    }

    @Test
    public void start() throws Exception {
        // Assume makes the test count as skipped rather than failed when the property is absent.
        Assume.assumeTrue(Boolean.getBoolean("start"));
        OUT.mkdirs();

        System.out.println("== first launch");
        run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.branonex.chelunheadline", "cn.branonex.chelunheadline.ui.StartPageActivity"));
        System.out.println("== second launch");
        // Both launches use the identical intent; any difference between them comes only from
        // state the first run left behind in the same application.
        run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.branonex.chelunheadline", "cn.branonex.chelunheadline.ui.StartPageActivity"));
    }

    /** Starts the activity of the intent and each one it starts in turn, until the home screen. */
    private void run(Intent intent) throws Exception {
        while (intent != null) {
            // The class comes from the intent's component name; a component that is not an
            // Activity makes asSubclass throw ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible, so it is on
            // screen before the waiting below.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            // the screen's own work (network answers, images) before its picture
            for (int i = 0; i < 20; i++) {
                // Real sleeps let background threads finish, and each idle then delivers what they
                // posted to the main looper; 20 rounds of 100 ms give about two seconds.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(activity);
            // Checked after show(), so the home screen is also saved before the chain ends.
            if (activity instanceof MainActivity) {
                return;
            }
            Intent next = null;
            // Advances the simulated clock 100 ms per step, up to 100 steps or 10 s, so timers
            // such as a splash delay can fire; it stops once an intent appears or the activity
            // finishes.
            for (int i = 0; i < 100 && next == null && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // When the activity is already finishing, the loop body never runs, so an intent it
            // started during setup is read here instead.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // A null intent ends the launch, including for a screen that neither reaches home nor
            // starts another.
            intent = next;
        }
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Half of 1080 by 1920, so each picture is 540 by 960 pixels.
        int width = 1080 / 2;
        int height = 1920 / 2;
        // Measuring and laying out the decor view with EXACTLY specs fixes its size to the
        // bitmap's, whatever display is emulated.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, 01-StartPageActivity.png.
        File file = new File(OUT, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("-- " + activity.getClass().getName() + " (" + file.getPath() + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. An ImageView is listed only when it has a drawable, and the
        // drawable's class is printed with or without a description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add("text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            CharSequence description = view.getContentDescription();
            texts.add("image" + (description != null ? ": " + description : "") + " (" + ((ImageView) view).getDrawable().getClass().getSimpleName() + ")");
        }
        // Titles come from the Toolbar's menu rather than its child views, so every item is listed
        // whether or not it is laid out as a view.
        if (view instanceof android.support.v7.widget.Toolbar) {
            android.view.Menu menu = ((android.support.v7.widget.Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                texts.add("menu: " + menu.getItem(i).getTitle());
            }
        }
        // Depth-first in child order, so the output follows the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
