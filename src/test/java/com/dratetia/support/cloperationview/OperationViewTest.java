/*
 * Drives OperationView and AdDialog against the StandInServer and checks how each kind of entrance
 * id is treated. A view or dialog given an id must show it only when the answer's type fits: "31"
 * as an inline icon, "22" as a dialog. The shared listener records each click as "iconId link" in
 * clicks, and waitFor advances the main looper until a condition holds. Image loads left by
 * earlier tests are cleared before each test, because a stale load would keep these icons from
 * ever showing.
 */
package com.dratetia.support.cloperationview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratetia.support.image.ImageLoaderTest;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The operation entrances against the stand-in: an icon id of type "1" shows as the inline icon,
 * one of type "2" as the dialog ad (and not as an icon), each sized from its image URL, each click
 * handing on its link and id.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationViewTest {

    private final List<String> clicks = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test method, so clicks starts empty in both tests.
     */
    private final OperationClickListener listener = (context, link, iconId) -> clicks.add(iconId + " " + link);

    @BeforeClass
    public static void startStandIn() {
        // Runs once for the class, before any view asks the server for its entrance.
        StandInServer.start();
    }

    /** The icons' images are those that the finder and the headline screen load in other tests. */
    @Before
    public void forgetEarlierLoads() {
        ImageLoaderTest.forgetEarlierLoads();
    }

    /**
     * Up to 500 rounds, each advancing the main looper's clock by 100 ms and sleeping 20 ms: about
     * 10 s of real time and 50 s of looper time. On timeout it returns silently, so the assertion
     * that follows is what fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void iconShowsOnlyATypeOneEntrance() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        OperationView icon = new OperationView(activity);
        OperationView dialogId = new OperationView(activity);
        // -2 is LayoutParams.WRAP_CONTENT, so the view's own size rules decide the width and
        // height checked below.
        root.addView(icon, new LinearLayout.LayoutParams(-2, -2));
        root.addView(dialogId, new LinearLayout.LayoutParams(-2, -2));
        activity.setContentView(root);
        icon.setProvider(listener);
        icon.setIconId("31");
        // dialogId gets an id whose answer is of type "2", and no listener, so it must stay hidden
        // as an inline icon.
        dialogId.setIconId("22");

        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        // 50dp wide by default, the height from "120_60." in the URL
        assertEquals(50, icon.getLayoutParams().width);
        // 50 wide with "120_60." in the URL gives a height of 50 × 60 / 120 = 25.
        assertEquals(25, icon.getLayoutParams().height);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        icon.performClick();
        assertEquals("[31 http://m.firstsite.example/event/autoshow.html]", clicks.toString());
        // the answer for "22" came long before the image of "31"
        assertEquals(View.GONE, dialogId.getVisibility());
    }

    @Test
    public void dialogShowsATypeTwoAdReportsItAndClosesOnItsClick() throws Exception {
        // The store keeps reports from earlier tests, so the count is taken first and only the
        // entries added after it are compared.
        int reported = reports().size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // inlineId carries a type "1" id, so it must never show as a dialog.
        AdDialog inlineId = new AdDialog(activity, "31", listener);
        AdDialog dialog = new AdDialog(activity, "22", listener);

        waitFor(dialog::isShowing);
        ImageView ad = (ImageView) dialog.findViewById(R.id.ivAd);
        // the screen's 320px less 25dp each side, the height from "600_800." in the URL
        assertEquals(270, ad.getLayoutParams().width);
        // At density 1, 25dp is 25px, so the width is 320 − 2 × 25 = 270, and the height is 270 ×
        // 800 / 600 = 360.
        assertEquals(360, ad.getLayoutParams().height);
        assertFalse(inlineId.isShowing());
        waitFor(() -> reports().size() > reported);
        assertEquals("[22]", reports().subList(reported, reports().size()).toString());

        // The click must hand on the id and link and also dismiss the dialog.
        ad.performClick();
        assertEquals("[22 clheadline://baojia/depreciate]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    private static List<String> reports() {
        List<String> ids = new ArrayList<>();
        // Reads a copy of the stored operation reports and returns their iconIds in the order they
        // were stored.
        for (JsonElement report : StandInServer.get().store().copy("operation_reports")) {
            ids.add(report.getAsJsonObject().get("iconId").getAsString());
        }
        return ids;
    }
}
