/*
 * Exercises the series page CarInfoMainActivity and the screens it opens, using data served and
 * recorded by the StandInServer: the overview with its year filter, engine groups and competitors,
 * the requests each tab makes, the pictures tab with colour and car type filters, full-screen
 * paging, a car type's config detail with the compare badge, empty and missing-data cases, and
 * DealerListAdapter's sorting. seriesPage opens a series by deep link and returns once the
 * overview list is visible. row, texts and text read bound rows, and row falls back to
 * CarFinderTest.row for positions that are not on screen. PraiseTest builds on seriesPage.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.branonex.baojia.api.YicheDealerApi;
import cn.branonex.baojia.model.Dealer;
import cn.branonex.baojia.model.DealerPrice;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.CarPictureDetailActivity;
import cn.branonex.baojia.ui.CarShowPhotoActivity;
import cn.branonex.baojia.ui.adapter.DealerListAdapter;

import com.dratetia.support.network.ApiFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.JsonStore;
import standin.StandInServer;

/**
 * The series page and what it opens: its tabs, a car type's detail, the pictures and the dealers.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesPageTest {

    /**
     * Runs once before any test, so every request the screens make can be looked up afterwards.
     */
    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** A row of a recycler list: the one on screen, else one made and bound by its adapter. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, such as
        // a row past the screen; CarFinderTest.row then supplies the row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : CarFinderTest.row(list, position);
    }

    /** The texts of one view of each row of a recycler list, from the first to the last row. */
    static List<String> texts(RecyclerView list, int first, int last, int viewId) {
        List<String> texts = new ArrayList<>();
        // first and last are both inclusive, so texts(list, 1, 4, id) reads four rows.
        for (int i = first; i <= last; i++) {
            texts.add(((TextView) row(list, i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static String last(String path, String param) {
        // The waits on the tabs check last(...) != null before calling this, since param on a null
        // result would throw.
        return StandInServer.get().last("api.carquote.example", path).param(param);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The series page of a series as its link opens it, once its overview lists the car types. */
    static CarInfoMainActivity seriesPage(String seriesId) throws Exception {
        Intent intent = openLink("clheadline://clchexingku/car/series/" + seriesId);
        // Checking the link's target first makes a routing error fail here, rather than later as a
        // cast or a missing view.
        assertEquals(CarInfoMainActivity.class.getName(), intent.getComponent().getClassName());
        CarInfoMainActivity page = show(CarInfoMainActivity.class, intent);
        final View cars = page.findViewById(R.id.bj_carinfo_main);
        // bj_carinfo_main becoming visible marks the car types as loaded.
        waitFor(() -> cars.getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void seriesPageOpensOnItsOverviewWithPricesAndCarTypesAndEachTabShowsItsContent() throws Exception {
        // Series 402's overview has 10 rows: the head at 0, engine groups at 1, 4 and 7, car types
        // at 2, 3, 5, 6 and 8, and the foot with competitors last.
        final CarInfoMainActivity page = seriesPage("402");
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.bj_carinfo_main);
        View head = row(cars, 0);
        // The head row spans the list's full width.
        assertEquals(cars.getWidth(), head.getWidth());
        assertEquals("朗逸", text(head, R.id.bj_carinfo_introduction_car_name));
        assertEquals("9.99-15.89万", text(head, R.id.bj_carinfo_introduction_reference_price));
        assertEquals("德国 | 紧凑型车", text(head, R.id.bj_carinfo_introduction_orgin));
        assertEquals("[1.4T/110kW 涡轮增压, 1.5T/96kW 涡轮增压, 1.6L/81kW 自然吸气]",
                texts(cars, new int[]{1, 4, 7}, R.id.bj_car_group_title).toString());
        View car = row(cars, 2);
        assertEquals("2018款 1.4T 舒适型", text(car, R.id.bj_cartype_name));
        assertEquals("11.87万起", text(car, R.id.bj_cartype_reference_price));
        assertEquals("指导价 12.49万", text(car, R.id.bj_cartype_guide_price));
        // the competitors come after the car types (at once when those are cached)
        waitFor(() -> !competitors(page).isEmpty());
        assertEquals("[思域, 秦, 速腾]", competitors(page).toString());

        final ViewPager pager = (ViewPager) page.findViewById(R.id.bj_carinfo_pager);
        TabLayout tabs = (TabLayout) page.findViewById(R.id.bj_carinfo_tabs);
        // Tab indices are 1 参数, 2 reviews, 3 pictures and 4 price cuts; each of tabs 1, 2 and 4 is
        // checked by the request it makes.
        assertEquals("参数", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // The SerialID param ties the parameters tab's request to this series.
        waitFor(() -> StandInServer.get().last("api.carquote.example", "/v2-car-getStyleByIds.html") != null
                && "402".equals(last("/v2-car-getStyleByIds.html", "SerialID")));
        tabs.getTabAt(2).select();
        waitFor(() -> StandInServer.get().last("api.carquote.example", "/v3-prise-getPraiseIndex.html") != null);
        tabs.getTabAt(4).select();
        waitFor(() -> StandInServer.get().last("api.carquote.example", "/v2-price-decline.html") != null);
        // picturesTab selects tab 3 and waits for three categories, the first being 外观.
        assertEquals("外观", text(row(picturesTab(page), 0), R.id.bj_carinfo_piccate_name));

        // The last row is the foot; its more button passes price "10-16" and levelId 3 as extras.
        row(cars, cars.getAdapter().getItemCount() - 1).findViewById(R.id.bj_carinfo_introduce_list_foot_title_morebtn).performClick();
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals("10-16", more.getStringExtra("price"));
        assertEquals(3, more.getIntExtra("levelId", 0));

        // the overview's cover shows the pictures tab
        tabs.getTabAt(0).select();
        // With tab 0 selected again, the cover click moves the pager to item 3, the pictures tab.
        head.findViewById(R.id.bj_carinfo_introduction_img_layout).performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theHeadsEntrancesAndTheBottomsInquiryOpenTheirScreensThroughTheAppsBrowser() throws Exception {
        CarInfoMainActivity page = seriesPage("402");
        // The head's button layout holds the entrances in order: child 0 降价, child 1 口碑.
        ViewGroup entrances = (ViewGroup) row((RecyclerView) page.findViewById(R.id.bj_carinfo_main), 0).findViewById(R.id.bj_carinfo_introduction_button_layout);
        String[] screens = {"降价", "口碑"};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], text(entrances.getChildAt(i), R.id.bj_carinfo_introduction_head_button_name));
            entrances.getChildAt(i).performClick();
            // Both the entrances and the bottom inquiry pass their started intent through
            // CarFinderTest.browsed before the component and extras are checked.
            Intent opened = CarFinderTest.browsed(shadowOf(page).getNextStartedActivity());
            assertEquals(BaojiaContainerActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(screens[i], opened.getStringExtra("title"));
            assertEquals("402", opened.getStringExtra("seriesId"));
        }
        page.findViewById(R.id.bj_carinfo_ask_price).performClick();
        Intent ask = CarFinderTest.browsed(shadowOf(page).getNextStartedActivity());
        assertEquals(AskFloorPriceActivity.class.getName(), ask.getComponent().getClassName());
        // 1000 is the source int extra the bottom inquiry sends; 0 is only the default for a
        // missing extra.
        assertEquals(1000, ask.getIntExtra("source", 0));
    }

    /** The names of the competitor series at the overview's foot. */
    static List<String> competitors(CarInfoMainActivity page) {
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.bj_carinfo_main);
        // The names sit in a ViewGroup inside the last row, the foot; an empty result means the
        // competitors have not arrived yet.
        ViewGroup list = (ViewGroup) row(cars, cars.getAdapter().getItemCount() - 1).findViewById(R.id.bj_carinfo_introduce_list_foot_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.bj_compete_car_item_content));
        }
        return names;
    }

    /**
     * Reads only the listed positions, in the order given.
     */
    static List<String> texts(RecyclerView list, int[] rows, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i : rows) {
            texts.add(text(row(list, i), viewId));
        }
        return texts;
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Every child of the group is cast to TextView, as the year tabs are.
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static PopupWindow popup() {
        // Latest popup in the application, so call it after the click that opens the wanted popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void switchingTheYearChangesTheCarTypes() throws Exception {
        CarInfoMainActivity page = seriesPage("402");
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.bj_carinfo_main);
        ViewGroup years = (ViewGroup) row(cars, 0).findViewById(R.id.bj_carinfo_introduction_cate);
        assertEquals("[全部, 2018款, 2017款, 2016款]", texts(years).toString());
        // With 全部 selected all years show, giving 10 items.
        assertEquals(10, cars.getAdapter().getItemCount());

        // Child 3 is 2016款: the head, one group, one car type and the foot, so 4 items, with the
        // group at row 1 and its car at 9.11万起.
        years.getChildAt(3).performClick();
        assertEquals(4, cars.getAdapter().getItemCount());
        assertEquals("1.6L/81kW 自然吸气", text(row(cars, 1), R.id.bj_car_group_title));
        assertEquals("9.11万起", text(row(cars, 2), R.id.bj_cartype_reference_price));
        // Child 1 is 2018款: only the 1.4T group remains, and its second car type at row 3 carries
        // the new tag.
        years.getChildAt(1).performClick();
        assertEquals("[1.4T/110kW 涡轮增压]", texts(cars, new int[]{1}, R.id.bj_car_group_title).toString());
        assertEquals(View.VISIBLE, row(cars, 3).findViewById(R.id.bj_cartype_tag_new).getVisibility());
    }

    /** The series page's pictures tab, once it lists the series' three picture categories. */
    static RecyclerView picturesTab(CarInfoMainActivity page) throws Exception {
        ((TabLayout) page.findViewById(R.id.bj_carinfo_tabs)).getTabAt(3).select();
        final RecyclerView pictures = (RecyclerView) page.findViewById(R.id.bj_carinfo_picture_group);
        // Three categories mean the tab's first image list answer has arrived.
        waitFor(() -> pictures.getAdapter().getItemCount() == 3);
        return pictures;
    }

    @Test
    public void picturesFilterByColourAndCarTypeAndOpenFullScreen() throws Exception {
        CarInfoMainActivity page = seriesPage("402");
        RecyclerView pictures = picturesTab(page);
        // Unfiltered, the first category counts 13 pictures, the same total the full-screen test
        // shows.
        assertEquals("13张 >", text(row(pictures, 0), R.id.bj_carinfo_piccate_count));
        ViewGroup filters = (ViewGroup) page.findViewById(R.id.radioGroup);

        // Child 0 of the filters opens the colour popup; child 2 opens the car type popup, which
        // reuses the same recycler id.
        filters.getChildAt(0).performClick();
        final RecyclerView colors = (RecyclerView) popup().getContentView().findViewById(R.id.bj_car_color_list_recyclerView);
        waitFor(() -> colors.getAdapter().getItemCount() == 2);
        assertEquals("夜影黑", text(row(colors, 1), R.id.bj_car_color_name));
        // The click goes to the row's item layout; then ColorID 12 is recorded and one category
        // with 4 pictures remains.
        row(colors, 1).findViewById(R.id.bj_car_color_item_layout).performClick();
        waitFor(() -> "12".equals(last("/v2-car-getImageList.html", "ColorID")) && pictures.getAdapter().getItemCount() == 1);
        assertEquals("4张 >", text(row(pictures, 0), R.id.bj_carinfo_piccate_count));

        filters.getChildAt(2).performClick();
        final RecyclerView types = (RecyclerView) popup().getContentView().findViewById(R.id.bj_car_color_list_recyclerView);
        waitFor(() -> types.getAdapter().getItemCount() > 0);
        // Some rows of the car type popup have no bj_cartype_name, hence the null check; rows are
        // matched by the name's ending, and every matching row is clicked.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            View type = row(types, i);
            if (type.findViewById(R.id.bj_cartype_name) != null && text(type, R.id.bj_cartype_name).endsWith("1.4T 舒适型")) {
                type.performClick();
            }
        }
        // The colour filter stays on: the later request carries ColorID 12 together with CarID
        // 4023.
        waitFor(() -> "4023".equals(last("/v2-car-getImageList.html", "CarID")) && pictures.getVisibility() == View.VISIBLE);
        View outside = row(pictures, 0);
        assertEquals("2张 >", text(outside, R.id.bj_carinfo_piccate_count));

        // img2_layout opens full screen at the second picture, shown as 2/2 of the category's two.
        outside.findViewById(R.id.bj_carinfo_introduction_img2_layout).performClick();
        Intent full = shadowOf(page).getNextStartedActivity();
        assertEquals(CarShowPhotoActivity.class.getName(), full.getComponent().getClassName());
        CarShowPhotoActivity photos = show(CarShowPhotoActivity.class, full);
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.bj_show_photo_index)).getText().toString());

        // The category layout opens the grid, whose request carries ImageID 6 together with both
        // filters.
        outside.findViewById(R.id.bj_carinfo_piccate_layout).performClick();
        CarPictureDetailActivity grid = show(CarPictureDetailActivity.class, shadowOf(page).getNextStartedActivity());
        final RecyclerView cells = (RecyclerView) grid.findViewById(R.id.bj_car_picture_grid);
        waitFor(() -> cells.getAdapter().getItemCount() == 2);
        assertEquals("6", last("/v2-car-getCategoryImageList.html", "ImageID"));
        assertEquals("4023", last("/v2-car-getCategoryImageList.html", "CarID"));
        assertEquals("12", last("/v2-car-getCategoryImageList.html", "ColorID"));
    }

    @Test
    public void fullScreenPicturesFetchTheNextPageAtTheLastOne() throws Exception {
        CarInfoMainActivity page = seriesPage("402");
        RecyclerView pictures = picturesTab(page);
        // img5_layout opens the fifth of 13 pictures, so the index reads 5/13.
        row(pictures, 0).findViewById(R.id.bj_carinfo_introduction_img5_layout).performClick();
        CarShowPhotoActivity photos = show(CarShowPhotoActivity.class, shadowOf(page).getNextStartedActivity());
        TextView index = (TextView) photos.findViewById(R.id.bj_show_photo_index);
        assertEquals("5/13", index.getText().toString());
        final ViewPager pager = (ViewPager) photos.findViewById(R.id.bj_show_photo_pager);
        // With PageSize 6 the pager first holds positions 0 to 5; moving to 5, the last one,
        // fetches Page 2 and the adapter grows to 12.
        pager.setCurrentItem(5);
        waitFor(() -> pager.getAdapter().getCount() == 12);
        assertEquals("6/13", index.getText().toString());
        assertEquals("2", last("/v2-car-getCategoryImageList.html", "Page"));
        assertEquals("6", last("/v2-car-getCategoryImageList.html", "PageSize"));
    }

    /** The count on the compare item of the toolbar that holds this view's screen part. */
    static String compareBadge(View toolbar) {
        // Menu item id 1 is the compare item, and its action view holds the bj_menu_badge text.
        return text(((android.support.v7.widget.Toolbar) toolbar).getMenu().findItem(1).getActionView(), R.id.bj_menu_badge);
    }

    @Test
    public void aCarTypesDetailShowsItsConfigsAndAddingItToCompareRaisesTheBadge() throws Exception {
        // In series 101, row 2 is the first car type, 1011.
        CarInfoMainActivity page = seriesPage("101");
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.bj_carinfo_main);
        row(cars, 2).findViewById(R.id.bj_cartype_item_layout).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("1011", intent.getStringExtra("carId"));
        Activity detail = show(BaojiaContainerActivity.class, intent);
        final RecyclerView configs = (RecyclerView) detail.findViewById(R.id.bj_carinfo_compare_main_listview);
        waitFor(() -> configs.getVisibility() == View.VISIBLE);
        assertEquals(9, configs.getAdapter().getItemCount());
        assertEquals("[级别, 排量, 进气形式, 挡位个数, 胎压监测]", texts(configs, new int[]{1, 2, 4, 6, 8}, R.id.m_ct_car_config_title).toString());
        assertEquals("[中型车, 1.5T, 涡轮增压, 5, ○]", texts(configs, new int[]{1, 2, 4, 6, 8}, R.id.m_ct_car_config_detail).toString());
        View head = row(configs, 0);
        assertEquals("指导价 29.98万", text(head, R.id.bj_car_config_detail_head_guide_price));
        assertEquals("28.48万", text(head, R.id.bj_car_config_detail_head_reference_price));
        assertEquals("6张图片", text(head, R.id.bj_car_config_detail_head_img_count));
        // the series' cover, from the car-price host's pictures, takes the grey placeholder's place
        final ImageView cover = (ImageView) head.findViewById(R.id.bj_car_config_detail_head_img);
        // A ColorDrawable is the placeholder's type, so the wait ends only once a loaded image has
        // been set.
        waitFor(() -> cover.getDrawable() != null && !(cover.getDrawable() instanceof ColorDrawable));
        head.findViewById(R.id.bj_car_config_detail_head_img_layout).performClick();
        Activity images = show(BaojiaContainerActivity.class, shadowOf(detail).getNextStartedActivity());
        final RecyclerView pictures = (RecyclerView) images.findViewById(R.id.bj_carinfo_picture_group);
        waitFor(() -> pictures.getAdapter().getItemCount() == 1);
        // The pictures screen asks by CarID 1011, the car type, not by the series.
        assertEquals("1011", last("/v2-car-getImageList.html", "CarID"));

        // Searched from the configs' grandparent, so the fragment's toolbar is found and not the
        // container's one with the same id.
        View toolbar = ((View) configs.getParent().getParent()).findViewById(R.id.bj_abs_toolbar);
        TextView compare = (TextView) head.findViewById(R.id.bj_car_config_detail_head_compare);
        compare.performClick();
        // Idles the main looper for a second so the delayed work after the click runs before the
        // text and badge are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已加入对比", compare.getText().toString());
        assertEquals("1", compareBadge(toolbar));

        // the series page's overview adds the other car type and its count flies to the page's badge
        row(cars, 3).findViewById(R.id.bj_cartype_add_compare).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is shared: after the detail's add and this one, the series page's badge reads
        // 2.
        assertEquals("2", compareBadge(page.findViewById(R.id.bj_abs_toolbar)));
        // Once the car type is in the compare list, its add button is disabled.
        assertEquals(false, row(cars, 3).findViewById(R.id.bj_cartype_add_compare).isEnabled());
    }

    @Test
    public void aCarTypeOfTheSeriesPageOpensWithItsValuesAndShowsInTheParameterTable() throws Exception {
        CarInfoMainActivity page = seriesPage("402");
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.bj_carinfo_main);
        // Rows 3 and 8 are car types, 8 being the single 2016 type.
        assertEquals("[2018款 1.4T 豪华型, 2016款 1.6L 手动风尚版]", texts(cars, new int[]{3, 8}, R.id.bj_cartype_name).toString());
        row(cars, 8).findViewById(R.id.bj_cartype_item_layout).performClick();
        Activity detail = show(BaojiaContainerActivity.class, shadowOf(page).getNextStartedActivity());
        final RecyclerView configs = (RecyclerView) detail.findViewById(R.id.bj_carinfo_compare_main_listview);
        waitFor(() -> configs.getVisibility() == View.VISIBLE);
        assertEquals("[1.6L, 手动]", texts(configs, new int[]{2, 5}, R.id.m_ct_car_config_detail).toString());

        ((TabLayout) page.findViewById(R.id.bj_carinfo_tabs)).getTabAt(1).select();
        // The top scroll view exists once the table is built; the six heads are five car types and
        // the add slot.
        waitFor(() -> page.findViewById(R.id.bj_carinfo_compare_top_scrollView) != null && CarCompareTest.heads(page).size() == 6);
        assertEquals("[舒适型, 豪华型, 1.4T 舒适型, 1.4T 豪华型, 1.6L 手动风尚版, + 添加车型]", CarCompareTest.heads(page).toString());
        // Row 3 of the table is 排量: its label, then one cell per car type in head order.
        assertEquals("[排量, 1.5T, 1.5T, 1.4T, 1.4T, 1.6L]", CarCompareTest.cells((RecyclerView) page.findViewById(R.id.bj_carinfo_compare_main_listview), 3).toString());
    }

    @Test
    public void aCarTypeWithoutDetailsStopsLoadingAndSaysSo() throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity starts it, so the intent built by BaojiaContainerActivity.start can be
        // read from that activity's shadow; car 9999 has no details in the served data.
        BaojiaContainerActivity.start(starter, "9999", "0", "innerLink");
        Activity detail = show(BaojiaContainerActivity.class, shadowOf(starter).getNextStartedActivity());
        final View alert = detail.findViewById(R.id.bj_alert);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        // The loading view must be gone while the alert shows.
        assertEquals(View.GONE, detail.findViewById(R.id.bj_loading_view).getVisibility());
        assertEquals("暂无数据", text(alert, com.dratetia.libraries.clui.R.id.clui_alert_text));
    }

    @Test
    public void electricCarTypesGroupByTheirPeakPower() throws Exception {
        // Series 301's types are electric and group by peak power, here 150kW.
        RecyclerView cars = (RecyclerView) seriesPage("301").findViewById(R.id.bj_carinfo_main);
        assertEquals(5, cars.getAdapter().getItemCount());
        assertEquals("电动车/150kW", text(row(cars, 1), R.id.bj_car_group_title));
    }

    @Test
    public void aCarTypeWithoutMarketDataShowsAsNewWithoutPrices() throws Exception {
        // 503 is opened by no other test, so no cached car list hides the change or keeps it
        JsonObject luxury = JsonStore.find(StandInServer.get().store().all("bj_cars"), "car_id", "5032");
        // remove returns the old value so the finally block can put it back; the store is shared,
        // and leaving it removed would change later tests.
        JsonElement market = luxury.remove("market_attribute");
        try {
            RecyclerView cars = (RecyclerView) seriesPage("503").findViewById(R.id.bj_carinfo_main);
            // Without its market attribute, car 5032 at row 3 is listed as 新款 豪华型.
            assertEquals("[2017款 舒适型, 新款 豪华型]", texts(cars, new int[]{2, 3}, R.id.bj_cartype_name).toString());
            View car = row(cars, 3);
            assertEquals("指导价 暂无", text(car, R.id.bj_cartype_guide_price));
            assertEquals("暂无", text(car, R.id.bj_cartype_reference_price));
            // The new tag stays hidden, even though the name reads 新款.
            assertEquals(View.GONE, car.findViewById(R.id.bj_cartype_tag_new).getVisibility());
        } finally {
            luxury.add("market_attribute", market);
        }
    }

    @Test
    public void aSeriesWithoutCarTypesSaysSo() throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // Series 999, started with an empty first argument, gives a page without car types.
        CarInfoMainActivity.start(starter, "", "999", "0", "innerLink", null);
        CarInfoMainActivity page = show(CarInfoMainActivity.class, shadowOf(starter).getNextStartedActivity());
        final View alert = page.findViewById(R.id.bj_alert);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("没有相关车系信息", text(alert, com.dratetia.libraries.clui.R.id.clui_alert_text));
    }

    @Test
    public void dealersOfACarListInDistanceOrderWithTheirPrices() throws Exception {
        // Dealers come straight from YicheDealerApi for car 4021 in city 021, page 1 with size 20,
        // without opening any screen.
        List<Dealer> dealers = ApiFactory.create(YicheDealerApi.class).getDealerInfoList("key", "4021", "021", 1, 20).execute().body().getList();
        List<DealerPrice> prices = new ArrayList<>();
        for (Dealer dealer : dealers) {
            prices.add(new DealerPrice(dealer, 0, null));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The adapter is fed the section of prices and the dealer list; dealer rows take positions
        // 1 to 4, and row 0 holds the tabs group.
        DealerListAdapter adapter = new DealerListAdapter(host);
        adapter.addSection(Pair.create("本地经销商", prices));
        adapter.setDealers(dealers, 2);
        list.setAdapter(adapter);
        // Setting the list as content attaches it, so rows get laid out and row finds their
        // holders.
        host.setContentView(list);
        assertEquals(6, adapter.getItemCount());
        assertEquals("[上海众达大众4S店, 上海申通大众4S店, 上海闵行汽车城, 上海宝山大众特约店]", texts(list, 1, 4, R.id.dealerName).toString());

        ((RadioGroup) row(list, 0).findViewById(R.id.tabs_group)).check(R.id.tab_distance);
        // Checking tab_distance reorders the dealers by distance, so the order now follows 263m,
        // 1.1km, 14.4km and 19.4km.
        assertEquals("[上海闵行汽车城, 上海众达大众4S店, 上海申通大众4S店, 上海宝山大众特约店]", texts(list, 1, 4, R.id.dealerName).toString());
        assertEquals("[263m, 1.1km, 14.4km, 19.4km]", texts(list, 1, 4, R.id.dealer_distance).toString());
        assertEquals("[9.69万, 9.39万, 8.89万, 9.09万]", texts(list, 1, 4, R.id.nowPrice).toString());
        // Row 1's before price, 9.99万, is shown alongside its now price of 9.69万.
        assertEquals("9.99万", ((TextView) row(list, 1).findViewById(R.id.beforePrice)).getText().toString());

        // The two nearest are asked by default; taking the first one off asks for a confirmation.
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.checkBox)).isChecked());
        row(list, 1).performClick();
        // Clicking a checked dealer only opens the dialog; it stays checked until tip_sure is
        // pressed.
        assertTrue(adapter.getDealerAt(1).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_sure).performClick();
        assertEquals(false, adapter.getDealerAt(1).isChecked());
    }
}
