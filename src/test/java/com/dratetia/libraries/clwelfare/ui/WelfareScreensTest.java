/*
 * Drives the welfare screens end to end. Each test calls a screen's static start method with the
 * plain activity app, takes the intent Robolectric recorded, and builds the target activity from
 * it. The screens then load from StandInServer, which is started once for the class. The tests
 * poll with waitFor until views fill in, then read their visible texts through texts and cards.
 * StandInServer also records each request, so a test can check the query a screen sent.
 */
package com.dratetia.libraries.clwelfare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.ui.fragment.ShareOrderListFragment;
import com.dratetia.libraries.clwelfare.utils.activity.ActivityHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The welfare screens, each opened from the intent its start method makes, showing what their
 * requests get from the stand-in (stubs/data/welfare.json).
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareScreensTest {

    /** The screen that starts each welfare screen. */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void startStandIn() {
        // Started once per class before any activity exists, so the first request a screen makes
        // has a server to reach.
        StandInServer.start();
    }

    /**
     * Polls up to 500 rounds, each advancing the main looper by 50 ms and sleeping 20 ms of real
     * time so background threads can deliver. On timeout it returns silently, leaving the next
     * assertions to report the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Opens the screen that the last start call asked for. */
    private <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so each start call is paired with
        // exactly one read; when nothing was started it returns null and the getComponent call
        // throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Collects the texts of visible TextViews depth-first in layout order. A view that is not
     * VISIBLE drops itself and its children. AdapterView children are skipped because their rows
     * are read through the adapter. The lists the tests compare therefore hold only what is shown,
     * in order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts that each goods card shows. */
    private static List<List<String>> cards(Activity screen) throws InterruptedException {
        // Waits until the grid's adapter has at least one item, then builds each card view without
        // a recycled view and reads its texts; the card count is whatever the adapter held at that
        // moment.
        final GridView grid = (GridView) screen.findViewById(R.id.clwelfare_goods_grid);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        List<List<String>> cards = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            cards.add(texts(adapter.getView(i, null, grid)));
        }
        return cards;
    }

    @Test
    public void homeShowsItsSearchHintMenuHeadlinesAndMarkedGoods() throws Exception {
        ClWelfareActivity.start(app);
        ClWelfareActivity home = open(ClWelfareActivity.class);
        final TextView hint = (TextView) home.findViewById(R.id.clwelfare_search_bar_text);
        final Menu menu = home.toolbar.getMenu();
        // Waits for both menu items and for the hint to move off its initial text, since both
        // arrive after loading.
        waitFor(() -> menu.size() == 2 && !hint.getText().toString().equals("要啥搜一搜"));
        assertEquals("搜一搜 车载好物", hint.getText().toString());
        assertEquals("购物车", menu.getItem(0).getTitle());
        assertEquals("订单管理", menu.getItem(1).getTitle());

        List<List<String>> cards = cards(home);
        assertEquals(6, cards.size());
        // The expected strings fix each card's contents and their order; only the first card has
        // the label and count before the name.
        assertEquals("[热卖, 共3款, 今日重力感应手机支架, ¥29.90, ¥59.00, 包邮]", cards.get(0).toString());
        assertEquals("[全包围汽车脚垫 专车专用, 券后价179.00元, ¥299.00, 包邮]", cards.get(1).toString());
        // The title is read through ActivityHelper's current activity, so this also checks that
        // the helper tracks the screen that just opened.
        assertEquals("双12福利季", ActivityHelper.getCurrentActivity().getTitle());
        assertTrue(texts(home.findViewById(R.id.clwelfare_goods_header)).contains("好货"));

        // the search bar opens the search page; the cart link is a welfare link to the cart page
        ((View) hint.getParent()).performClick();
        // The search bar is the hint's parent; clicking it records a start with enter type 1, and
        // the first menu item records one with enter type 128, both read from app right after each
        // action.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("extra_enter_type", 0));
        // Runs the menu item whose id is 0, with no flags.
        menu.performIdentifierAction(0, 0);
        assertEquals(128, shadowOf(app).getNextStartedActivity().getIntExtra("extra_enter_type", 0));
    }

    @Test
    public void categoryShowsItsGoods() throws Exception {
        ClwelfareContainerActivity.startByCategory(app, "11", 1);
        List<List<String>> cards = cards(open(ClwelfareContainerActivity.class));
        assertEquals(3, cards.size());
        assertEquals("[新品, 高清夜视行车记录仪, 券后价299.00元, ¥399.00, 包邮]", cards.get(2).toString());
        // last returns the most recent recorded exchange for that host and path, so the category
        // id and type given to startByCategory must reach the request query unchanged.
        Map<String, String> query = StandInServer.get().last("welfare.example", "/goods/list").query;
        assertEquals("11", query.get("category_id"));
        assertEquals("1", query.get("type"));
    }

    @Test
    public void searchShowsTheGoodsOfTheKeywordOrANote() throws Exception {
        ClwelfareContainerActivity.startBySearch(app, "汽车");
        Activity results = open(ClwelfareContainerActivity.class);
        List<List<String>> cards = cards(results);
        assertEquals(3, cards.size());
        assertTrue(cards.get(0).contains("全包围汽车脚垫 专车专用"));
        assertTrue(cards.get(1).contains("汽车香水 出风口香薰"));
        assertTrue(cards.get(2).contains("四季通用汽车玻璃水 2瓶装"));
        assertTrue(texts(results.findViewById(R.id.clwelfare_goods_header)).contains("搜索：汽车"));

        // A second search in the same test; a keyword with no goods must make the empty view
        // visible instead of showing cards.
        ClwelfareContainerActivity.startBySearch(app, "轮胎");
        final View empty = open(ClwelfareContainerActivity.class).findViewById(R.id.clwelfare_goods_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void shareOrderDetailShowsTheSelectedShareOrders() throws Exception {
        ShareOrderDetailActivity.start(app);
        ShareOrderDetailActivity detail = open(ShareOrderDetailActivity.class);
        assertEquals("晒单头条", detail.getSupportActionBar().getTitle());
        // the app gives no forum page: only the selected tab
        assertEquals(View.GONE, detail.findViewById(R.id.clwelfare_shareorder_detail_button_right).getVisibility());

        final FragmentManager fragments = detail.getSupportFragmentManager();
        // Waits until the first fragment exists and its list holds two share orders; the
        // fragment's root view is cast to ListView, so this depends on that layout.
        waitFor(() -> !fragments.getFragments().isEmpty() && ((ListView) fragments.getFragments().get(0).getView()).getAdapter().getCount() == 2);
        ListView list = (ListView) ((ShareOrderListFragment) fragments.getFragments().get(0)).getView();
        List<String> first = texts(list.getAdapter().getView(0, null, list));
        // The first row shows, in order, the label, the title and the body text.
        assertEquals("[精选, 手机支架装上了，导航再也不晃, 出风口夹得很稳，单手就能放手机。]", first.toString());
    }
}
