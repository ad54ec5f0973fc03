/*
 * Starts MainActivity under Robolectric and follows the headline feed: channel pages in a
 * ViewPager, each a pull-to-refresh frame over a RecyclerView of cards. The cards come from the
 * news-list requests on StandInServer and from the local TopicDao cache. Helpers find a channel
 * page's fragment by its pager tag, list its ThreadCard tids, collect the texts shown and scroll a
 * card into view. waitFor sleeps in real time and moves the main looper's clock forward, so both
 * off-thread answers and posted work progress between checks. The cache table is emptied before
 * each test because its helper lasts across tests, and start() skips the help page before waiting
 * for the first refresh.
 */
package com.dratetia.libraries.clforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import cn.branonex.chelunheadline.widget.ColumnHorizontalScrollView;

import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.courier.ForumCourierServer;
import com.dratetia.libraries.clforum.db.TopicDao;
import com.dratetia.libraries.clforum.db.TopicDbHelper;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.information.adapter.LoadMoreAdapter;
import com.dratetia.libraries.clforum.model.ad.AdModel;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.support.clad.AdZoneTest;
import com.dratetia.support.clad.view.AdBannerView;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.common.utils.ScreenUtils;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Exchange;
import standin.StandInServer;

/**
 * The home screen's headline feed as the app starts it: MainActivity takes HeadlineFragment from
 * the forum module through the courier, one InformationListFragment per channel of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineFeedTest {

    /**
     * Path of the card requests; counting its requests before an action tells a new refresh or
     * page apart from earlier ones.
     */
    private static final String NEWS = "/Headline/news_list";

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    /** A fresh install: no cards cached (the cache's helper outlives Robolectric's application). */
    @Before
    public void noCachedCards() {
        // A null where-clause deletes every row of the info table, so each test starts as a fresh
        // install with no cached cards.
        TopicDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("info", null, null);
    }

    /** Runs the main looper and time until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds, each sleeping 20 ms of real time and idling 50 ms of looper time, so
        // the limit is about 10 s of real time. The condition is checked once more after the loop
        // so the assertion reports the final state.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.call());
    }

    /** Takes the list to its top until the condition holds: rows that come late (the banner) go in above the rows shown. */
    static void waitAtTop(RecyclerView list, Callable<Boolean> condition) throws Exception {
        // When the list can still scroll up, it jumps to position 0 and the round reports false,
        // so the condition is only judged in a later round, after the jump has been laid out.
        waitFor(() -> {
            if (list.canScrollVertically(-1)) {
                list.scrollToPosition(0);
                return false;
            }
            return condition.call();
        });
    }

    /** The home screen of a later launch (no help page), once its first channel's refresh and pinned card are answered. */
    static ActivityController<MainActivity> start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storing the current version code as the welcome code makes the launch a later one, with
        // no help page.
        CommonStatusPrefs.putWelcomeAppCode(app, ScreenUtils.getVersionCode(app));
        // Requests are counted before the activity is built so the wait below needs a request sent
        // by this launch.
        int sent = StandInServer.get().requests("forum.example", NEWS).size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The launch counts as ready once a new request was sent, more than three cards with
        // pinned card 100 are shown, and the first page's frame has stopped refreshing.
        waitFor(() -> StandInServer.get().requests("forum.example", NEWS).size() > sent && cards(controller.get(), 0).size() > 3 && cards(controller.get(), 0).contains("100")
                && !((PtrFrameLayout) page(controller.get(), 0).getView().findViewById(R.id.main_ptr_frame)).isRefreshing());
        return controller;
    }

    private static HeadlineFragment headline(MainActivity home) {
        return (HeadlineFragment) home.getSupportFragmentManager().findFragmentById(cn.branonex.chelunheadline.R.id.flContent);
    }

    /** A channel page's fragment (null until the channels are in). */
    static Fragment page(MainActivity home, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so a page
        // that was never created gives null.
        View pager = headline(home).getView().findViewById(R.id.main_viewpager);
        return headline(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    static RecyclerView list(MainActivity home, int position) {
        // Throws a NullPointerException when the page or its view is not there yet; callers check
        // with cards or wait first.
        return (RecyclerView) page(home, position).getView().findViewById(R.id.info_listView);
    }

    /** The tids of the cards on a channel's page, in order. */
    static List<String> cards(MainActivity home, int position) {
        // Gives an empty list while the page or its view is missing, so the channel can be polled
        // before it loads.
        List<String> tids = new ArrayList<>();
        if (page(home, position) != null && page(home, position).getView() != null) {
            for (Object item : ((LoadMoreAdapter) list(home, position).getAdapter()).getItems()) {
                if (item instanceof ThreadCard) {
                    tids.add(((ThreadCard) item).getTid());
                }
            }
        }
        return tids;
    }

    /** The texts shown in a view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Visibility is checked per view and not for its parents, so a visible TextView inside a
        // hidden group is still collected; the order is depth-first.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The row of the card with the title (or tid), scrolled into view. */
    static View row(RecyclerView list, String title) {
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ThreadCard card = adapter.getItem(i) instanceof ThreadCard ? (ThreadCard) adapter.getItem(i) : null;
            // The key may be a card's title or its tid; non-card items such as the banner or ads
            // are skipped.
            if (card != null && (title.equals(card.getTitle()) || title.equals(card.getTid()))) {
                list.scrollToPosition(i);
                // 100 ms of looper time lets the scroll lay the row out before its holder is
                // looked up.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no card " + title);
    }

    @Test
    public void homeShowsTheChannelTabsAndTheFirstChannelsCards() throws Exception {
        MainActivity home = start().get();

        assertTrue(texts(headline(home).getView().findViewById(R.id.tabsSession)).containsAll(Arrays.asList("推荐", "新车", "用车")));
        List<String> cards = cards(home, 0);
        assertTrue(cards.containsAll(Arrays.asList("101", "102", "103")));
        assertTrue("the pinned card leads", cards.indexOf("100") == 0);
        assertTrue(texts(row(list(home, 0), "新款紧凑级轿车上市，十万元出头配置丰富")).contains("车友头条"));
        LoadMoreAdapter adapter = (LoadMoreAdapter) list(home, 0).getAdapter();
        // the banner has its own request, which may answer after the cards
        waitFor(() -> adapter.getItem(0) instanceof InfoListResponse);
        assertEquals("the operations banner leads", "年终车展专题", ((InfoListResponse) adapter.getItem(0)).getList().get(0).getText());
        // The second channel's list is empty whether its page is not yet made or not yet loaded.
        assertTrue("other channels wait for their turn", cards(home, 1).isEmpty());
    }

    /** The channel strip reports a fling once, when it settles, not on its first step. */
    @Test
    public void theChannelStripReportsAFlingWhenItSettles() {
        // A 500-pixel strip with 2000-pixel content can scroll 1500 pixels, enough for the fling
        // and both steps.
        ColumnHorizontalScrollView strip = new ColumnHorizontalScrollView(RuntimeEnvironment.getApplication());
        View tabs = new View(RuntimeEnvironment.getApplication());
        tabs.setMinimumWidth(2000);
        strip.addView(tabs);
        strip.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 500, 40);
        List<Integer> reported = new ArrayList<>();
        strip.setScrollViewListener((who, x, y, oldx, oldy) -> reported.add(x));
        // After the fling, the step to 300 goes unreported and the one to 301 is reported, so only
        // [301] is recorded.
        strip.fling(4000);
        strip.scrollTo(300, 0);
        strip.scrollTo(301, 0);
        assertEquals(Arrays.asList(301), reported);
    }

    @Test
    public void swipingToAnotherChannelLoadsItsCards() throws Exception {
        MainActivity home = start().get();

        ((android.support.v4.view.ViewPager) headline(home).getView().findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitFor(() -> cards(home, 1).contains("201"));
        assertEquals(Arrays.asList("200", "201", "202", "203", "204"), cards(home, 1));
        // Throws if the card with that title is not in the second channel.
        row(list(home, 1), "全新中型轿车官图发布");
    }

    @Test
    public void pullingDownAddsTheNewCardsOnTop() throws Exception {
        AdZoneTest.freshBus();
        MainActivity home = start().get();
        List<String> before = cards(home, 0);

        PtrFrameLayout frame = (PtrFrameLayout) page(home, 0).getView().findViewById(R.id.main_ptr_frame);
        // a pull takes from the list's top, once the refresh's header has gone back
        waitAtTop(list(home, 0), () -> frame.getContentView().getTop() == 0);
        long t = SystemClock.uptimeMillis();
        // Down at y 50, moves every 10 pixels to y 650, each stamped y ms after t, then up at 650:
        // a 600-pixel pull.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        waitFor(() -> cards(home, 0).contains("113"));

        List<String> after = cards(home, 0);
        // The three new cards go in after pinned card 100, and the cards shown before, without
        // 100, follow them. This needs 100 at index 0 of before.
        assertEquals(Arrays.asList("100", "113", "114", "115"), after.subList(0, 4));
        assertEquals(before.subList(1, before.size()), after.subList(4, after.size()));
        // The tip counts the three new cards.
        assertEquals("为你更新了3条资讯", ((TextView) page(home, 0).getView().findViewById(R.id.tips_text)).getText().toString());
        // the ad that comes with the new cards, a text ad (zone 3007), reads its own name
        RecyclerView list = list(home, 0);
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        // The first ad item in the list; it gets its ad and its row only later, hence the wait.
        AdModel ad = (AdModel) adapter.getItems().stream().filter(item -> item instanceof AdModel).findFirst().get();
        waitFor(() -> {
            int at = adapter.getItems().indexOf(ad);
            list.scrollToPosition(at);
            // Each round scrolls to the ad's current position, since rows coming late can move it.
            return ad.ad != null && list.findViewHolderForAdapterPosition(at) != null;
        });
        assertEquals(3007, ad.ad.getZoneid());
        View row = list.findViewHolderForAdapterPosition(adapter.getItems().indexOf(ad)).itemView;
        assertEquals("信息流广告二", ((TextView) row.findViewById(R.id.main_info_title)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageBelow() throws Exception {
        MainActivity home = start().get();
        List<String> before = cards(home, 0);
        int requests = StandInServer.get().requests("forum.example", NEWS).size();

        RecyclerView list = list(home, 0);
        // keeps scrolling to the end: rows that come late (the operations banner) move it further down
        waitFor(() -> {
            // A new smooth scroll starts only when the list is idle, so a scroll still running is
            // not restarted.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return cards(home, 0).size() > before.size();
        });

        List<String> after = cards(home, 0);
        // The next page is added below: the old cards keep their order, and the first new card is
        // not one of them.
        assertEquals(before, after.subList(0, before.size()));
        assertFalse(before.contains(after.get(before.size())));
        // The first request after start, the page request, carries is_unread "0".
        assertEquals("0", StandInServer.get().requests("forum.example", NEWS).get(requests).param("is_unread"));
        // on the first page or the next, whether or not an earlier pull put new cards on top
        assertTrue("a video card reads its length", texts(row(list, "一分钟看懂混动系统的工作原理")).contains("1:35"));
    }

    /** The user pulls the second channel and leaves the home before the answer: the gone page takes the answer (none new) without a fault. */
    @Test
    public void aPullAnsweredAfterTheHomeHasGoneIsTakenWithoutAFault() throws Exception {
        // The controller is kept, not only its activity, so the test can destroy the home later.
        ActivityController<MainActivity> controller = start();
        ((android.support.v4.view.ViewPager) headline(controller.get()).getView().findViewById(R.id.main_viewpager)).setCurrentItem(1);
        View page = page(controller.get(), 1).getView();
        PtrFrameLayout frame = (PtrFrameLayout) page.findViewById(R.id.main_ptr_frame);
        // The pull below needs the page loaded, not refreshing and with its content back at the
        // top.
        waitFor(() -> cards(controller.get(), 1).contains("201") && !frame.isRefreshing() && frame.getContentView().getTop() == 0);
        StandInServer server = StandInServer.get();
        // The refresh starts and the activity is destroyed while this thread holds StandInServer's
        // monitor.
        synchronized (server) {
            frame.autoRefresh();
            assertTrue(frame.isRefreshing());
            controller.pause().stop().destroy();
        }
        // The page's view was kept from before the teardown, so the tip shown for no new cards is
        // read from it.
        waitFor(() -> "暂无更新，休息一会儿".equals(((TextView) page.findViewById(R.id.tips_text)).getText().toString()));
    }

    @Test
    public void cardsShownOnceComeFromTheCacheOnTheNextStart() throws Exception {
        ActivityController<MainActivity> first = start();
        // Waits until the cache holds six or more cards for the first channel before the home is
        // destroyed.
        waitFor(() -> new TopicDao(first.get()).getTopics(1).size() >= 6);
        List<String> shown = cards(first.get(), 0);
        first.pause().stop().destroy();

        MainActivity home = start().get();
        // the app names the cards it holds, and the stand-in sends none of them again
        String held = StandInServer.get().last("forum.example", NEWS).param("info_tids");
        assertTrue(held, Arrays.asList(held.split(",")).containsAll(Arrays.asList("9101", "9102", "9103")));
        assertTrue(cards(home, 0).containsAll(shown));
    }

    @Test
    public void tappingACardOpensItsArticleOrTheBrowser() throws Exception {
        MainActivity home = start().get();
        RecyclerView list = list(home, 0);

        // This card opens the browser with a page on m.forum.example. The browser then starts the
        // article screen for info 9101 and finishes itself.
        row(list, "新款紧凑级轿车上市，十万元出头配置丰富").performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://m.forum.example/web/information?info_tid=9101", browser.getStringExtra("news_url"));
        CommonBrowserActivity page = Robolectric.buildActivity(CommonBrowserActivity.class, browser).setup().get();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("9101", article.getStringExtra("info_id"));
        assertTrue(page.isFinishing());

        // A card with an outside URL stays in the browser: nothing else starts and the page does
        // not finish.
        row(list, "车展速递：概念车与量产车同台亮相").performClick();
        browser = shadowOf(home).getNextStartedActivity();
        assertEquals("http://news.example/103.html", browser.getStringExtra("news_url"));
        page = Robolectric.buildActivity(CommonBrowserActivity.class, browser).setup().get();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // The picture card opens the atlas screen directly, with its tid 102.
        row(list, "实拍：旅行车的后备厢到底有多大").performClick();
        Intent atlas = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationAtlasActivity.class.getName(), atlas.getComponent().getClassName());
        assertEquals("102", atlas.getStringExtra("tid"));
    }

    /**
     * The banner's page, on a host that the browser's bridge trusts, runs its sign-in link, and its
     * links to the car-price module open the module's screens.
     */
    @Test
    public void theBannersPageRunsItsBridgeCommandsAndOpensTheCarPriceScreens() throws Exception {
        MainActivity home = start().get();
        RecyclerView list = list(home, 0);
        // Goes to the top until the banner row, item 0, has a bound holder.
        waitAtTop(list, () -> list.findViewHolderForAdapterPosition(0) != null && ((LoadMoreAdapter) list.getAdapter()).getItem(0) instanceof InfoListResponse);
        // the banner's first page, as the banner shows it once its ads are in (their request can
        // queue behind other screens' ad requests)
        AdBannerView banner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_banner_view);
        // createView(0) builds the banner's first slide: its child 1 is the title and child 0 the
        // image that is tapped.
        ViewGroup slide = (ViewGroup) banner.getDataAdapter().createView(0);
        assertEquals("年终车展专题", ((TextView) slide.getChildAt(1)).getText().toString());
        slide.getChildAt(0).performClick();
        CommonBrowserActivity browser = Robolectric.buildActivity(CommonBrowserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // the page as the web view gets it from the stand-in, and its sign-in link tapped
        CLWebView web = browser.findViewById(cn.branonex.chelunheadline.R.id.WebEngine);
        String html;
        // The HTML is read from the last loaded URL itself. The \A delimiter makes next() return
        // the whole stream.
        try (Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        // Finds the first sign-in bridge link in the page; the client must take it over and start
        // LoginActivity.
        Matcher login = Pattern.compile("href=\"(dratetiaJSBridge://app/login[^\"]*)\"").matcher(html);
        assertTrue(html, login.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login.group(1)));
        assertEquals(LoginActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // the module's links, tapped once the page is in, each start their screen through the courier
        CookieSyncManager.createInstance(browser); // on a device, the platform's web view does this
        // onPageFinished is called directly, because the links are to be tapped only once the page
        // is in.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"(clheadline:[^\"]*)\"").matcher(html);
        List<String> screens = new ArrayList<>();
        // Every clheadline link must be taken over by the client and start one screen. Each
        // started screen is noted by its class name, its page extra (0 when absent) and its carId.
        while (link.find()) {
            assertTrue(link.group(1), shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
            Intent screen = shadowOf(browser).getNextStartedActivity();
            // The greedy pattern removes everything up to the last dot, leaving the simple class
            // name.
            screens.add(screen.getComponent().getClassName().replaceAll(".*\\.", "") + " " + screen.getIntExtra("page", 0) + " " + screen.getStringExtra("carId"));
        }
        assertEquals("[BaojiaContainerActivity 1 null, MyCarCollectionActivity 0 null, ApplyForLoanActivity 0 4011,"
                + " ZhihuanActivity 0 4011, BaojiaContainerActivity 6 4011]", screens.toString());
        assertFalse(browser.isFinishing());
    }

    /** onAppStart keeps each operation code's settings with its own time, and sends that time next. */
    @Test
    public void theStartKeepsEachOperationCodeWithItsOwnTime() throws Exception {
        // The courier client's context is the one whose OperationPrefs onAppStart fills.
        Context app = ForumDraftHelper.getCourierClient().getContext();
        new ForumCourierServer().onAppStart();
        waitFor(() -> OperationPrefs.getRead(app) != null && OperationPrefs.resolveContext(app) != null
                && OperationPrefs.getDefaultWord(app) != null && OperationPrefs.getRecommendWord(app) != null);
        assertEquals("松开即可刷新资讯", OperationPrefs.resolveContext(app).getList().get(0).getText());
        assertEquals("新能源", OperationPrefs.getRecommendWord(app).getList().get(1).getText());

        // Requests are counted before the second start so that only this start's requests are
        // read.
        int sent = StandInServer.get().requests("promotion.example", "/Operation/GetSettings").size();
        new ForumCourierServer().onAppStart();
        String[] codes = {"1", "2", "4", "5"};
        // other starts (home screens of earlier tests) may ask too: wait until each code was asked
        waitFor(() -> Arrays.stream(codes).allMatch(code -> StandInServer.get().requests("promotion.example", "/Operation/GetSettings")
                .stream().skip(sent).anyMatch(ex -> ("YY_CODE_" + code).equals(ex.param("code")))));
        List<Exchange> asked = StandInServer.get().requests("promotion.example", "/Operation/GetSettings");
        for (String code : codes) {
            String time = null;
            for (Exchange ex : asked.subList(sent, asked.size())) {
                // Keeps the updated_at of the last matching request, so the latest request for a
                // code wins; null, and a failed assertion, when the code was never asked.
                time = ("YY_CODE_" + code).equals(ex.param("code")) ? ex.param("updated_at") : time;
            }
            // The expected time ends in the code: for code 4, "1767225604".
            assertEquals(code, "176722560" + code, time);
        }
        // nothing newer: what was kept stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With nothing newer answered, the read setting kept by the first start is unchanged a
        // second later.
        assertEquals("上次看到这里，点击刷新", OperationPrefs.getRead(app).getList().get(0).getText());
    }

    @Test
    public void theCacheKeepsTheTenLatestCardsOfAChannel() {
        TopicDao cache = new TopicDao(RuntimeEnvironment.getApplication());
        // Cards 1 to 8 then 9 to 13 go into channel 7, thirteen in all; the cache keeps 10,
        // dropping 1, 2 and 3 and keeping 4 to 13.
        cache.saveTopics(7, cards(1, 8));
        cache.saveTopics(7, cards(9, 5));
        List<String> kept = new ArrayList<>();
        for (ThreadCard card : cache.getTopics(7)) {
            kept.add(card.getTid());
        }
        assertEquals(10, kept.size());
        assertFalse(kept.contains("1") || kept.contains("2") || kept.contains("3"));
        assertTrue(kept.containsAll(Arrays.asList("4", "8", "9", "13")));
    }

    /**
     * Builds count cards with tids from from to from + count - 1, each titled "card " and its tid;
     * it is told apart from cards(MainActivity, int) by its parameter types.
     */
    private static List<ThreadCard> cards(int from, int count) {
        List<ThreadCard> cards = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            ThreadCard card = new ThreadCard();
            card.setTid(String.valueOf(i));
            card.setTitle("card " + i);
            cards.add(card);
        }
        return cards;
    }
}
