/*
 * Robolectric tests for the car-finder list screens, each reached the way the app reaches it: a
 * home tag, a home tile through the app's browser, a link, or a static enter method. `homeTap`
 * opens the home, waits for a list to reach its known size, and clicks the row with the given
 * name. `homeTile` then runs the browser that the click started. `names` reads row names without
 * footers, and `scrollToEnd` triggers a list's next page. Assertions compare the rows with the
 * server's answers and check the parameters of the last recorded request for a path through
 * `last`.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.FindCarActivity;
import cn.branonex.baojia.widget.PriceSelectRangeBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.Exchange;
import standin.StandInServer;

/**
 * The car lists of the car finder: the selector, the SUV, hot-sales, features, pick-car and
 * recommendation lists, each reached as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class CarListsTest {

    private static final String HOST = "api.carquote.example";

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    @AfterClass
    public static void dropAdReports() {
        // Reuses `CarFinderTest`'s cleanup, because these tests open the same home and its ad
        // reports.
        CarFinderTest.dropAdReports();
    }

    private static Exchange last(String path) {
        // Returns the most recent request that the `StandInServer` recorded for that path on
        // `HOST`.
        return StandInServer.get().last(HOST, path);
    }

    /** The names of a car list's rows (the name view of each row). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Footer views are subtracted so that the load-more footer is not read as a car. Each row
        // is built anew with `getView(i, null, list)`.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.car_name)).getText().toString());
        }
        return names;
    }

    /** Scrolls a list to its end, where its footer asks for the next page. */
    private static void scrollToEnd(View list, int position) {
        if (list instanceof ListView) {
            ((ListView) list).smoothScrollToPosition(position);
        } else {
            ((RecyclerView) list).smoothScrollToPosition(position);
        }
        // Two seconds of looper time let the smooth scroll finish and the footer ask for the next
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void clickTab(Activity page, int index) {
        ((ViewGroup) page.findViewById(R.id.baojia_condition)).getChildAt(index * 2).performClick();
    }

    /** The car finder home's condition tag of that name. */
    private static Intent homeTag(String name) throws Exception {
        // The home has 6 condition tags, and `homeTap` waits for exactly that count.
        return homeTap(R.id.condition_recyclerview, 6, R.id.car_name, name);
    }

    /** The screen that the car finder home's tile of that name opens through the app's browser (the tiles the home doesn't open itself). */
    private static <T extends Activity> T homeTile(String name, Class<T> type) throws Exception {
        // The tapped tile starts `CommonBrowserActivity`. `browsed` runs it and returns the screen
        // it routes to.
        Intent page = CarFinderTest.browsed(homeTap(R.id.recyclerview_extra_function, 8, R.id.textview_function, name));
        assertEquals(type.getName(), page.getComponent().getClassName());
        return show(type, page);
    }

    /** Taps the row of that name in one of the car finder home's lists and returns what it starts. */
    private static Intent homeTap(int listId, final int count, int nameId, String name) throws Exception {
        Activity home = show(BaojiaContainerActivity.class, openLink("clheadline://main/baojia"));
        final RecyclerView rows = (RecyclerView) home.findViewById(listId);
        // The wait is for the exact count because the loop below binds every position from 0 to
        // `count - 1`.
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        for (int i = 0; i < count; i++) {
            View row = CarFinderTest.row(rows, i);
            // Every row whose name matches is clicked. The returned intent is the next one queued
            // on the home's shadow.
            if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                row.performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void selectorFiltersByPriceLevelAndCountryAndPagesTheResult() throws Exception {
        final FindCarActivity selector = homeTile("条件选车", FindCarActivity.class);
        final TextView count = (TextView) selector.findViewById(R.id.bj_find_car_count);
        final RecyclerView results = (RecyclerView) selector.findViewById(R.id.bj_find_car_result_rv);
        waitFor(() -> count.getText().length() > 0);
        assertEquals("共25个车系符合条件", count.getText().toString());
        assertEquals(20 + 43, results.getAdapter().getItemCount());

        // Scrolling to the last item makes the list load page 2. The adapter grows from 63 to 78
        // items and the count text from 20 to 25 series.
        scrollToEnd(results, results.getAdapter().getItemCount() - 1);
        waitFor(() -> results.getAdapter().getItemCount() == 25 + 53);
        assertEquals("2", last("/v2-xuanche-getChooseCar.html").param("page"));

        RecyclerView conditions = (RecyclerView) selector.findViewById(R.id.bj_find_car_condition_rv);
        RecyclerView levels = (RecyclerView) conditions.getChildAt(1).findViewById(R.id.bj_find_car_content_rv);
        // Child 6 of the level row narrows the result to 8 series. The last condition child then
        // opens more rows, where the first country narrows it to 4.
        levels.getChildAt(6).performClick();
        waitFor(() -> count.getText().toString().equals("共8个车系符合条件"));
        conditions.getChildAt(conditions.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView countries = (RecyclerView) conditions.getChildAt(2).findViewById(R.id.bj_find_car_content_rv);
        countries.getChildAt(0).performClick();
        waitFor(() -> count.getText().toString().equals("共4个车系符合条件"));

        PriceSelectRangeBar bar = (PriceSelectRangeBar) conditions.getChildAt(0).findViewById(R.id.bj_find_car_price_rb);
        float end = bar.getWidth() - 1;
        float thumb = bar.getHeight() / 3f;
        // The thumb radius is taken as a third of the bar's height, and the track is the width
        // minus two thumbs. The x position for 15 is 15/101 of the track, measured from the first
        // thumb. For example, width 1000 and height 60 give a thumb of 20 and x ≈ 20 + 960 × 15 /
        // 101 ≈ 162.6.
        float at15 = thumb + (bar.getWidth() - 2 * thumb) * 15 / 101f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // DOWN lands at the bar's right end, where the upper thumb sits. MOVE and UP land at
            // the x for 15, dropping that thumb there, which gives price "0-15" in the request.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? end : at15, 10, 0));
        }
        waitFor(() -> count.getText().toString().equals("共3个车系符合条件"));
        Exchange request = last("/v2-xuanche-getChooseCar.html");
        assertEquals("0-15", request.param("price"));
        assertEquals("7", request.param("model_level"));
        assertEquals("1", request.param("country"));

        // The result row at adapter position 1 opens car 6021 with refer `homeMagic`.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent car = shadowOf(selector).getNextStartedActivity();
        assertEquals("6021", car.getStringExtra("carId"));
        assertEquals("homeMagic", car.getStringExtra("refer"));
    }

    @Test
    public void suvListShowsItsClassesCars() throws Exception {
        Activity suv = show(BaojiaContainerActivity.class, homeTag("SUV"));
        final ListView list = (ListView) suv.findViewById(R.id.pick_car_result_listview);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        assertEquals("[奥迪Q5, CR-V, 唐, 途观, 普拉多, 博越, 哈弗H6, 哈弗H2]", names(list).toString());

        // Tab 2 narrows the SUV list to 4 series. Its request carries `l` "14".
        clickTab(suv, 2);
        waitFor(() -> names(list).size() == 4);
        assertEquals("[CR-V, 途观, 博越, 哈弗H6]", names(list).toString());
        assertEquals("14", last("/v2-carpick-alllist.html").param("l"));
    }

    @Test
    public void suvListTappedWhileLoadingShowsOnlyTheNewClassesCars() throws Exception {
        Intent page = homeTag("SUV");
        // Counting the requests first lets the wait below detect the two new ones that this page
        // makes.
        int before = StandInServer.get().requests(HOST, "/v2-carpick-alllist.html").size();
        Activity suv;
        // The page is shown and its tab tapped while holding the server object's monitor. If the
        // server answers under the same lock, neither response can arrive before the tap, and the
        // stale first answer must then not replace the tapped class's rows.
        synchronized (StandInServer.get()) {
            suv = show(BaojiaContainerActivity.class, page);
            clickTab(suv, 2);
        }
        final ListView list = (ListView) suv.findViewById(R.id.pick_car_result_listview);
        // both requests reached the stand-in: the first class's (now stale) and the tapped one's
        waitFor(() -> StandInServer.get().requests(HOST, "/v2-carpick-alllist.html").size() == before + 2 && names(list).size() >= 4);
        assertEquals("[CR-V, 途观, 博越, 哈弗H6]", names(list).toString());
    }

    @Test
    public void hotSalesRankTheMonthsCars() throws Exception {
        Intent page = openLink("clheadline://baojia/ranksale");
        // The ranksale link routes to `CommonActivity` rather than to `BaojiaContainerActivity`.
        assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
        Activity hot = show(CommonActivity.class, page);
        final ListView list = (ListView) hot.findViewById(R.id.pick_car_result_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("[朗逸, 速腾, 卡罗拉, 帝豪, 思域, 秦]", names(list).toString());
        assertEquals("当前排行时间:2017年05月", ((TextView) hot.findViewById(R.id.baojia_p_condition_tv)).getText().toString());
        // Row 0 shows rank "1", and the heading shows the ranking month.
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rank)).getText().toString());

        // Item 1 is 速腾, series 401. Its filter carries the same ranking month.
        list.performItemClick(null, 1, 1);
        Intent series = shadowOf(hot).getNextStartedActivity();
        assertEquals("401", series.getStringExtra("serialId"));
        assertEquals("2017年05月", ((CarFilter) series.getSerializableExtra("filter")).getRank_time());
    }

    @Test
    public void featuresListATagsCarsAndPagesThem() throws Exception {
        Activity features = homeTile("特色车型", BaojiaContainerActivity.class);
        final ListView list = (ListView) features.findViewById(R.id.pick_car_result_listview);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        assertEquals("百公里油耗低的车", ((TextView) features.findViewById(R.id.baojia_tag_desc)).getText().toString());
        // The first page shows 20 cars. Scrolling to the end loads 1 more with `pindex` "2".
        assertEquals(20, names(list).size());

        scrollToEnd(list, list.getAdapter().getCount() - 1);
        waitFor(() -> names(list).size() == 21);
        assertEquals("2", last("/v1-tags-carlist.html").param("pindex"));
    }

    @Test
    public void pickCarListFiltersByPriceAndCountry() throws Exception {
        Activity pick = show(BaojiaContainerActivity.class, homeTag("5-8万"));
        final ListView list = (ListView) pick.findViewById(R.id.pick_car_result_listview);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        assertEquals("[飞度, 宋MAX, 帝豪, 哈弗H2]", names(list).toString());

        pick.findViewById(R.id.baojia_g_condition_tv).performClick();
        ((ViewGroup) pick.findViewById(R.id.baojia_more_condition)).getChildAt(3 * 2).performClick();
        waitFor(() -> names(list).size() == 3);
        assertEquals("[宋MAX, 帝豪, 哈弗H2]", names(list).toString());
        assertEquals("1", last("/v2-carpick-alllist.html").param("g"));
    }

    @Test
    public void noCarsShowsItsAlert() throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // The server returns no cars for this range and level, so the page shows its alert with
        // the no-cars text.
        BaojiaContainerActivity.enter(starter, "200-10000", 9);
        Activity pick = show(BaojiaContainerActivity.class, shadowOf(starter).getNextStartedActivity());
        final View alert = pick.findViewById(R.id.bj_alert);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("没有相关车", ((TextView) alert.findViewById(com.dratetia.libraries.clui.R.id.clui_alert_text)).getText().toString());
    }

    @Test
    public void recommendationListsSeriesOfThePriceAndLevel() throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // The recommendation list gets a price range, a level and series 401. Clicking item 1
        // opens series 301 with refer `CompSer` and a filter whose `ser_id` is 401.
        BaojiaContainerActivity.enterCompeteCarList(starter, "10-20", 3, "401");
        Activity recommend = show(BaojiaContainerActivity.class, shadowOf(starter).getNextStartedActivity());
        final ListView list = (ListView) recommend.findViewById(R.id.car_listView);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        assertEquals("[思域, 秦, 速腾, 卡罗拉]", names(list).toString());

        list.performItemClick(null, 1, 1);
        Intent series = shadowOf(recommend).getNextStartedActivity();
        assertEquals(CarInfoMainActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("301", series.getStringExtra("serialId"));
        assertEquals("CompSer", series.getStringExtra("refer"));
        assertEquals("401", ((CarFilter) series.getSerializableExtra("filter")).getSer_id());
    }
}
