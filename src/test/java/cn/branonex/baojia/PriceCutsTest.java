/*
 * Checks the price-cut screens and the v2-price-decline requests they make to the StandInServer: a
 * series' depreciate tab opened by deep link, the national DepreciateActivity with its city picker
 * and four sort orders, and a single cut's DepreciateDetailsActivity with its ask-price link. last
 * returns the latest recorded request for a path, popup returns the newest PopupWindow, and
 * pickCity walks that popup's province and city lists. Before asserting, each step waits on a
 * request parameter together with a list's state, because the screens load their data
 * asynchronously.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.DepreciateActivity;
import cn.branonex.baojia.ui.DepreciateDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Exchange;
import standin.StandInServer;

/**
 * Price cuts: a series' cuts (its page's tab), the national list and one cut.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceCutsTest {

    /**
     * Host that the StandInServer files these requests under; last pairs it with a path.
     */
    private static final String HOST = "api.carquote.example";

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    static Exchange last(String path) {
        // Only the most recent request is returned, so the waits combine it with list state to
        // make sure the answer to that request has arrived.
        return StandInServer.get().last(HOST, path);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        // Latest popup shown anywhere in the application, so call it only after the click that
        // opens the wanted popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Picks a city in the city popup: the province at that row, then its first city. It waits for the
     * located city's lookup first, which fills the same city list.
     */
    static void pickCity(int province) throws Exception {
        final TextView located = (TextView) popup().getContentView().findViewById(R.id.location_city);
        // The located-city text leaving its 正在定位城市... placeholder is the signal that the lookup
        // has finished.
        waitFor(() -> !located.getText().toString().equals("正在定位城市..."));
        ListView provinces = (ListView) popup().getContentView().findViewById(R.id.city_listview);
        // The province row must exist before it is clicked.
        waitFor(() -> provinces.getAdapter().getCount() > province);
        provinces.performItemClick(null, province, province);
        final ListView cities = (ListView) popup().getContentView().findViewById(R.id.city_sub_list);
        // The tests use provinces 2 and 6, which give 北京 (cityId 010) and 上海 (021); exactly two
        // rows fits both.
        waitFor(() -> cities.getAdapter().getCount() == 2);
        cities.performItemClick(null, 1, 1);
    }

    @Test
    public void aSeriesCutsShowForTheChosenCityAndCarType() throws Exception {
        // The depreciate link for series 401 opens that series' cuts in a BaojiaContainerActivity.
        Activity page = show(BaojiaContainerActivity.class, openLink("clheadline://clchexingku/car/depreciate/401"));
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.bj_carinfo_depreciate_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("401", last("/v2-price-decline.html").param("serialId"));
        // The children of radioGroup are the filter menu: child 0 opens the city popup here and
        // child 2 the car type popup.
        ViewGroup menu = (ViewGroup) page.findViewById(R.id.radioGroup);

        menu.getChildAt(0).performClick();
        // Province 6 gives 上海; it is recorded as cityId 021 and later passed as cityName to the
        // opened cut.
        pickCity(6);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("021", last("/v2-price-decline.html").param("cityId"));
        View first = row(list, 0);
        assertEquals("2017款 速腾 豪华型", text(first, R.id.bj_carinfo_depreciate_list_item_carname));
        assertEquals("17.18万", text(first, R.id.bj_carinfo_depreciate_list_item_rprice));
        assertEquals("4S-上海大众汽车浦东店", text(first, R.id.bj_carinfo_depreciate_list_item_store));

        menu.getChildAt(2).performClick();
        // The car type popup reuses the colour list's recycler id.
        final RecyclerView types = (RecyclerView) popup().getContentView().findViewById(R.id.bj_car_color_list_recyclerView);
        waitFor(() -> types.getAdapter().getItemCount() == 3);
        // Row 2 of three is car 4012, which leaves one cut, and the menu label changes to 豪华型.
        row(types, 2).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("4012", last("/v2-price-decline.html").param("carId"));
        assertEquals("豪华型", ((TextView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getText().toString());

        row(list, 0).performClick();
        // The tapped cut starts DepreciateDetailsActivity with its news id and the chosen city's
        // name.
        Intent cut = shadowOf(page).getNextStartedActivity();
        assertEquals(DepreciateDetailsActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("9002", cut.getStringExtra("newsId"));
        assertEquals("上海", cut.getStringExtra("cityName"));
    }

    private static String firstCut(ListView list) {
        // Binds adapter position 0 into a new view instead of reading the on-screen list, so it
        // works whether or not rows have been laid out.
        return text(list.getAdapter().getView(0, null, list), R.id.bj_carinfo_depreciate_list_item_carname);
    }

    /** The national list's number of cuts once it shows those of that city (its answer in: loading is gone). */
    private static int cutsOf(final String city, final ListView list) throws Exception {
        // The loading view is found through the list's parent as a sibling of the list.
        final View loading = ((View) list.getParent()).findViewById(R.id.bj_loading_view);
        // The cityId check alone can pass as soon as the request is recorded; the visible list and
        // the gone loading view tie the count to the answer.
        waitFor(() -> city.equals(last("/v2-price-decline.html").param("cityId")) && list.getVisibility() == View.VISIBLE
                && loading.getVisibility() == View.GONE);
        // Footer views are subtracted so only cuts are counted; for 上海 the adapter count minus the
        // footers is 9.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void nationalCutsListForACitySortByEachOrderAndOpenACut() throws Exception {
        // Written before the activity is built, so the preference is in place when the screen
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit().putString("is_new_order_visible", "1").commit();
        // Called before the activity starts; the located city then shows as 上海 on the menu label
        // and as the first cityId, 021.
        CarFinderTest.locatedAtStart();
        // Kept as a controller so the activity can be destroyed before the detail screen is shown.
        org.robolectric.android.controller.ActivityController<DepreciateActivity> controller =
                Robolectric.buildActivity(DepreciateActivity.class, openLink("clheadline://baojia/depreciate")).setup().visible();
        Activity page = controller.get();
        final ListView list = (ListView) page.findViewById(R.id.car_listView);
        final TextSwitcher tips = (TextSwitcher) page.findViewById(R.id.tab_main_tips);
        // The switcher must be visible and its current view must hold text before that line is
        // checked.
        waitFor(() -> tips.getVisibility() == View.VISIBLE && ((TextView) tips.getCurrentView()).length() > 0);
        assertEquals("上海 2017款 奥迪Q5 舒适型 直降5.50万", ((TextView) tips.getCurrentView()).getText().toString());
        // the located city's cuts first, then 北京's and 上海's as picked
        assertEquals(9, cutsOf("021", list));
        ViewGroup menu = (ViewGroup) page.findViewById(R.id.radioGroup);
        assertEquals("上海", ((TextView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getText().toString());
        menu.getChildAt(2).performClick();
        pickCity(2);
        assertEquals(7, cutsOf("010", list));
        menu.getChildAt(2).performClick();
        pickCity(6);
        assertEquals(9, cutsOf("021", list));
        assertEquals("2017款 奥迪Q5 舒适型", firstCut(list));

        // firsts[i] is the expected first cut after choosing orders[i]; the orders run 2, 3, 4 and
        // back to 1, and order 1 restores the first cut seen before sorting.
        String[] firsts = {"2017款 朗逸 舒适型", "2017款 奥迪Q5 舒适型", "2017款 博越 舒适型", "2017款 奥迪Q5 舒适型"};
        int[] orders = {2, 3, 4, 1};
        for (int i = 0; i < orders.length; i++) {
            menu.getChildAt(0).performClick();
            // Order n selects R.id.series<n>, the n-th option of the sort popup, and is read back
            // as the orderType param.
            popup().getContentView().findViewById(new int[]{R.id.series1, R.id.series2, R.id.series3, R.id.series4}[orders[i] - 1]).performClick();
            // A new effectively final variable each round, so the lambda can capture it.
            final String order = String.valueOf(orders[i]);
            waitFor(() -> order.equals(last("/v2-price-decline.html").param("orderType")) && list.getVisibility() == View.VISIBLE);
            assertEquals(firsts[i], firstCut(list));
        }

        // Position 3 is clicked with its bound view; after order 1 it holds news 9002 in 上海.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Intent cut = shadowOf(page).getNextStartedActivity();
        assertEquals("9002", cut.getStringExtra("newsId"));
        assertEquals("上海", cut.getStringExtra("cityName"));
        controller.destroy();
        Activity detail = show(DepreciateDetailsActivity.class, cut);
        final ListView cars = (ListView) detail.findViewById(R.id.car_listView);
        waitFor(() -> cars.getAdapter().getCount() == 3);
        assertEquals("上海大众汽车浦东店 2017款 速腾 豪华型 直降2.10万", text(detail.findViewById(R.id.title), R.id.title));
        // Item 1 is bound into a new view; its ask button starts AskFloorPriceActivity for car
        // 4011.
        View car = cars.getAdapter().getView(1, null, cars);
        assertEquals("速腾 舒适型2017款", text(car, R.id.car_name));
        car.findViewById(R.id.askLowPriceBtn).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(AskFloorPriceActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("4011", ask.getStringExtra("carId"));
        // The dealers extra is a JSON array string; its first object's vendorId has to be 7001.
        assertEquals("7001", new org.json.JSONArray(ask.getStringExtra("dealers")).getJSONObject(0).getString("vendorId"));
    }
}
