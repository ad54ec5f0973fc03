/*
 * Drives the car list screens and the time dialog under Robolectric, with StandInServer started
 * once before any test. Each screen is built from an explicit Intent, and the test then clicks
 * views and feeds activity results back through the shadow activity. A screen's state is read back
 * as plain strings: adapter rows as "header", "footer" or a car id, keyword text, and chip labels.
 * Asynchronous updates are awaited with waitFor from HeadlineFeedTest, or by idling the main
 * looper, before anything is asserted.
 */
package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.texts;
import static com.dratetia.libraries.clforum.HeadlineFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.ui.BaojiaContainerActivity;

import com.dratetia.libraries.clforum.carlist.CarListKeywordActivity;
import com.dratetia.libraries.clforum.carlist.CreateCarListActivity;
import com.dratetia.libraries.clforum.carlist.adapter.CarListAdapter;
import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;
import com.dratetia.libraries.clforum.model.carlist.CarListFooterModel;
import com.dratetia.libraries.clforum.model.carlist.CarListHeaderModel;
import com.dratetia.libraries.clforum.widget.dialog.SelectTimeDialog;
import com.dratetia.libraries.clui.wheel.WheelView;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The car list screens (create or edit a list, pick its keywords) and the time dialog, started
 * through their manifest entries against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CarListTest {

    /**
     * Runs once for the class, so every test reaches the same already-started server.
     */
    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    private static CreateCarListActivity open(String topicJson) {
        // The class name is set against the application so the component resolves to the
        // activity's manifest entry.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), CreateCarListActivity.class.getName());
        // A null topic leaves out the "topic" extra, which opens the screen as a new list; any
        // JSON opens it as an edit of that topic.
        return Robolectric.buildActivity(CreateCarListActivity.class, topicJson == null ? intent : intent.putExtra("topic", topicJson)).setup().get();
    }

    /** The list's rows as "header", "footer" or the car's id. */
    private static List<String> rows(Activity screen) {
        CarListAdapter adapter = (CarListAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerContent)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Any item that is neither header nor footer is cast to CarListCarModel, so an
            // unexpected row type fails the test with a ClassCastException.
            rows.add(item instanceof CarListHeaderModel ? "header" : item instanceof CarListFooterModel ? "footer" : ((CarListCarModel) item).getCar_id());
        }
        return rows;
    }

    private static String keywords(Activity screen) {
        // Advances the main looper clock by 100 ms so that delayed updates to tvKeyword have run
        // before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) screen.findViewById(R.id.tvKeyword)).getText().toString();
    }

    @Test
    public void newListAddsThePickedCarAboveTheFooter() throws Exception {
        CreateCarListActivity screen = open(null);
        assertTrue(texts(screen.getToolbar()).contains("新车单"));
        assertEquals(Arrays.asList("header", "footer"), rows(screen));

        // Runs the tasks that setup posted to the main looper, so the click lands on a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tvAdd).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BaojiaContainerActivity.class.getName(), picker.intent.getComponent().getClassName());

        Map<String, String> car = new HashMap<>();
        car.put("cartype_id", "4031");
        // The picker result carries a list holding one map; its cartype_id 4031 is expected to
        // become the new row's car id, placed between header and footer.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("cars", (Serializable) new ArrayList<>(Collections.singletonList(car))));
        waitFor(() -> rows(screen).size() == 3);
        assertEquals(Arrays.asList("header", "4031", "footer"), rows(screen));
    }

    @Test
    public void editedTopicLoadsItsCarsAndTheKeywordResultSetsTheTags() throws Exception {
        // Topic 701 with tags "1,6,10" should load two cars from the server and show those tags as
        // "家用、10-20万、SUV".
        CreateCarListActivity screen = open("{\"tid\":\"701\",\"tags\":\"1,6,10\"}");
        assertTrue(texts(screen.getToolbar()).contains("编辑车单"));
        waitFor(() -> rows(screen).size() == 4);
        assertEquals(Arrays.asList("header", "2031", "4031", "footer"), rows(screen));
        assertTrue(texts(screen.findViewById(R.id.recyclerContent)).contains("二十万左右的家用SUV，空间和油耗都照顾到"));
        waitFor(() -> "家用、10-20万、SUV".equals(keywords(screen)));

        screen.findViewById(R.id.tvKeyword).performClick();
        ShadowActivity.IntentForResult keyword = shadowOf(screen).getNextStartedActivityForResult();
        // The keyword picker is started with request code 1002 and receives the current tag ids,
        // so the earlier picks can be marked.
        assertEquals(1002, keyword.requestCode);
        assertEquals("the earlier picks are marked", "1,6,10", keyword.intent.getStringExtra("keyword"));
        // Returning "3,7" replaces the tags outright, giving "越野、20-40万" rather than adding to the
        // old three.
        shadowOf(screen).receiveResult(keyword.intent, Activity.RESULT_OK, new Intent().putExtra("tag", "3,7"));
        waitFor(() -> "越野、20-40万".equals(keywords(screen)));
    }

    private static List<String> chips(Activity screen) {
        return texts(screen.findViewById(R.id.flKey));
    }

    /** The sub-tag row of a name, on the shown group. */
    private static View subTag(Activity screen, String name) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recyclerSecondSort);
        // Lets the sub-tag list lay out its children for the current group before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing label, which is clearer than a null view failing later.
        throw new AssertionError("no sub-tag " + name);
    }

    @Test
    public void keywordScreenPicksSubTagsAsChipsAndReturnsTheirIds() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), CarListKeywordActivity.class.getName());
        // Opening with keyword "2" preselects one sub-tag, so the chip row starts as just 商务.
        CarListKeywordActivity screen = Robolectric.buildActivity(CarListKeywordActivity.class, intent.putExtra("keyword", "2")).setup().get();
        waitFor(() -> chips(screen).equals(Collections.singletonList("商务")));
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(texts(screen.findViewById(R.id.recyclerFirstSort)).containsAll(Arrays.asList("用途", "预算", "车型")));

        subTag(screen, "越野").performClick();
        // Clicking an already chosen sub-tag removes its chip, so 商务 leaves and only 越野 remains.
        subTag(screen, "商务").performClick();
        assertEquals(Collections.singletonList("越野"), chips(screen));
        for (String name : new String[]{"家用", "商务", "代步"}) {
            subTag(screen, name).performClick();
        }
        ((ViewGroup) screen.findViewById(R.id.recyclerFirstSort)).getChildAt(2).performClick();
        // The third first-level group was opened just above. SUV and MPV bring the count to six,
        // so 新能源 must be rejected with a toast.
        subTag(screen, "SUV").performClick();
        subTag(screen, "MPV").performClick();
        subTag(screen, "新能源").performClick();
        assertEquals("a seventh pick is refused", "标签上限为6个", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("越野", "家用", "商务", "代步", "SUV", "MPV"), chips(screen));

        screen.onBackPressed();
        // Back returns the chosen ids as one comma-joined string in chip order: 越野=3, 家用=1, 商务=2,
        // 代步=4, SUV=10, MPV=11.
        assertEquals("3,1,2,4,10,11", shadowOf(screen).getResultIntent().getStringExtra("tag"));

        ViewGroup flow = (ViewGroup) screen.findViewById(R.id.flKey);
        // Always removes child 0, because each delete shifts the remaining chips down; the loop
        // ends when the flow is empty.
        while (flow.getChildCount() > 0) {
            flow.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        screen.onBackPressed();
        // With no chips left, the result tag is the empty string rather than a missing extra.
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("tag"));
    }

    @Test
    public void timeDialogOffersTheDaysOfItsRangeAndReportsTheChosenDay() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar selected = Calendar.getInstance();
        selected.set(2026, Calendar.DECEMBER, 14, 10, 30, 0);
        SelectTimeDialog dialog = new SelectTimeDialog(screen, selected.getTimeInMillis());
        // A one-element array lets the listener lambda write the reported millis.
        long[] chosen = {0};
        dialog.setOnTimeSelectedListener(millis -> chosen[0] = millis);
        dialog.show();

        WheelView months = dialog.findViewById(R.id.moth);
        WheelView days = dialog.findViewById(R.id.day);
        // The range runs from Dec 14 for 60 days to Feb 12, so the month wheel holds December,
        // January and February.
        assertEquals("60 days from Dec 14", 3, months.getViewAdapter().getItemsCount());
        assertEquals("14日", days.getViewAdapter().getItemText(days.getCurrentItem()).toString());
        // December's day wheel starts at the selected day: 14 through 31 makes 18 entries.
        assertEquals(18, days.getViewAdapter().getItemsCount());

        // Item 3 counts from 14, which is the 17th; the reported time is that day at hour 0, not
        // the selected 10:30.
        days.setCurrentItem(3);
        dialog.findViewById(R.id.right_view).performClick();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(chosen[0]);
        assertEquals(Arrays.asList(2026, Calendar.DECEMBER, 17, 0), Arrays.asList(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.HOUR_OF_DAY)));

        // Month item 2 is February, whose day wheel is cut off at the range end of Feb 12.
        months.setCurrentItem(2);
        assertEquals("Feb 1 to 12", Arrays.asList("1日", "12日"), Arrays.asList(days.getViewAdapter().getItemText(0).toString(),
                days.getViewAdapter().getItemText(days.getViewAdapter().getItemsCount() - 1).toString()));
        // After the month change the day wheel sits on its first entry, so confirming reports Feb
        // 1 of the following year, 2027.
        dialog.findViewById(R.id.right_view).performClick();
        day.setTimeInMillis(chosen[0]);
        assertEquals(Arrays.asList(2027, Calendar.FEBRUARY, 1), Arrays.asList(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        assertEquals("the day wheel shows the reported day", day.get(Calendar.DAY_OF_MONTH) + "日",
                days.getViewAdapter().getItemText(days.getCurrentItem()).toString());
    }
}
