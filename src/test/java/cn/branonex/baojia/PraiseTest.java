/*
 * Drives the series' review screens under Robolectric and checks them against the requests the
 * StandInServer records: the summary tab of a series page, the owners' list with rate categories
 * and paging, a media review with its section catalogue, and the post form through sign-in,
 * validation and draft restore. The helpers build on CarFinderTest's openLink, show, row and
 * waitFor. summary opens SeriesPageTest's series page on tab 2, tap takes the activity a click
 * starts, and form holds back until the post form has its eight categories and rating tip. Request
 * checks look up HOST plus a path, so the StandInServer has to be started first, which the
 * BeforeClass hook does.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static cn.branonex.chelunheadline.ui.login.LoginActivityTest.smsCode;
import static cn.branonex.chelunheadline.ui.user.UserFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.SelectCarTypeActivity;
import cn.branonex.baojia.widget.BarChartView;
import cn.branonex.baojia.widget.tip.RatingTipPopup;
import cn.branonex.chelunheadline.ui.login.PassiveLoginActivity;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clui.toolbar.ClToolbar;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The series' reviews: the summary tab, the owners' reviews by category, the media reviews,
 * posting a review and its draft.
 */
@RunWith(RobolectricTestRunner.class)
public class PraiseTest {

    /**
     * Host under which the StandInServer records the review endpoints' requests; every last(...)
     * and requests(...) lookup in this class pairs it with a path.
     */
    private static final String HOST = "api.carquote.example";

    /**
     * Runs once before any test, so every request the screens make is recorded and can be asserted
     * on.
     */
    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** A view of the page's fragment (the container has a toolbar of the same id). */
    static View inPage(Activity page, int id) {
        // Searching inside R.id.framelayout first keeps the lookup away from the container's own
        // views with the same id; publish relies on this to reach the fragment's bj_abs_toolbar
        // and not the container's.
        return page.findViewById(R.id.framelayout).findViewById(id);
    }

    static String text(View root, int id) {
        // The cast means the id must name a TextView or a subclass such as EditText; an id that is
        // not found makes this throw a NullPointerException rather than return an empty string.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity page, int id) {
        // Searches the whole decor view, so when ids repeat the first match in view order is the
        // one read.
        return text(page.getWindow().getDecorView(), id);
    }

    /** The series page's reviews tab, once shown. */
    static Activity summary(String seriesId) throws Exception {
        // Tab index 2 is the reviews tab, the same one SeriesPageTest selects before it waits for
        // the getPraiseIndex request.
        Activity page = SeriesPageTest.seriesPage(seriesId);
        ((TabLayout) page.findViewById(R.id.bj_carinfo_tabs)).getTabAt(2).select();
        return shown(page);
    }

    static Activity shown(Activity summary) throws Exception {
        // Visibility of bj_car_praise_main_view is the loaded signal, used for both the
        // series-page tab and the praise/main deep link.
        waitFor(() -> summary.findViewById(R.id.bj_car_praise_main_view).getVisibility() == View.VISIBLE);
        return summary;
    }

    /** The screen that a tap on the view starts, shown. */
    static Activity tap(Activity from, View view) {
        view.performClick();
        // The next started intent is read from the starting activity's shadow and built as a
        // BaojiaContainerActivity, so tap only fits clicks that start that container.
        return show(BaojiaContainerActivity.class, shadowOf(from).getNextStartedActivity());
    }

    static RatingTipPopup ratingTip(Activity page) {
        ViewGroup window = (ViewGroup) page.getWindow().getDecorView();
        // Only the decor view's direct children are scanned, and null means no tip is attached;
        // tests read null as the tip having closed.
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof RatingTipPopup) {
                return (RatingTipPopup) window.getChildAt(i);
            }
        }
        return null;
    }

    /** The post form with its categories in place (the first one's rating tip open). */
    static Activity form(Activity page) throws Exception {
        RecyclerView categories = (RecyclerView) page.findViewById(R.id.bj_car_praise_send_category_layout);
        // The condition needs eight category rows and an attached tip together, so a test never
        // clicks the tip before it exists.
        waitFor(() -> categories.getChildCount() == 8 && ratingTip(page) != null);
        return page;
    }

    static void publish(Activity page) {
        ClToolbar toolbar = (ClToolbar) inPage(page, R.id.bj_abs_toolbar);
        // The publish action is the action view of the toolbar menu item with id 0, so the click
        // is sent to that view.
        MenuItemCompat.getActionView(toolbar.getMenu().findItem(0)).performClick();
    }

    @Test
    public void summaryShowsTheRatingGridAndTheLatestReviews() throws Exception {
        // In the served data, series 402 has 58 reviews in all, 22 from owners with 44 good
        // ratings, and 3 media reviews, as the asserts below spell out.
        Activity page = summary("402");
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.bj_car_praise_main_owner_category_layout);
        // Nine grid cells, with 全部(58) as the first.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("全部(58)", text(row(grid, 0), R.id.bj_row_car_praise_category_title));
        assertEquals("真实车主口碑(22条)", text(page, R.id.bj_car_praise_main_owner_head_title_name));
        assertEquals("好评 44", text(page, R.id.bj_car_praise_main_owner_head_goodcount));
        assertEquals("车友小李", text(page, R.id.bj_row_car_praise_owner_nick));
        assertEquals("来自汽车媒体车主口碑(3条)", text(page, R.id.bj_car_praise_main_three_party_head_title_name));
        assertEquals("北京车主", text(page, R.id.bj_row_car_praise_three_party_nick));

        // Row 1 is the first cell after 全部; its click passes the series id and rate "1" as string
        // extras.
        row(grid, 1).performClick();
        Intent owners = shadowOf(page).getNextStartedActivity();
        assertEquals("402", owners.getStringExtra("seriesId"));
        assertEquals("1", owners.getStringExtra("rate"));
    }

    @Test
    public void aSeriesWithoutReviewsOffersTheFirstPostOnly() throws Exception {
        // Series 301 has no reviews and is opened through the praise/main link with serialID, not
        // through the series page tab.
        Activity page = shown(show(BaojiaContainerActivity.class, openLink("clheadline://baojia/praise/main?serialID=301")));
        assertEquals("真实车主口碑(0条)", text(page, R.id.bj_car_praise_main_owner_head_title_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.bj_car_praise_main_owner_nodata_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bj_car_praise_main_three_party_layout).getVisibility());
        page.findViewById(R.id.bj_car_praise_main_owner_post_button).performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals("301", post.getStringExtra("seriesId"));
        // 1002 is the type int extra the post button sends; the 0 passed here is only the default
        // for a missing extra.
        assertEquals(1002, post.getIntExtra("type", 0));
    }

    @Test
    public void ownerReviewsFilterByARateCategoryAndPage() throws Exception {
        Activity summary = summary("402");
        // Opened from the summary's more layout, so the owner list is for series 402.
        Activity page = tap(summary, summary.findViewById(R.id.bj_car_praise_main_owner_more_layout));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.bj_car_praise_owner_list);
        // The header explanation text is part of the condition, so the assertion below never reads
        // it before it is set.
        waitFor(() -> list.getAdapter().getItemCount() == 22 && text(page, R.id.bj_row_car_praise_owner_list_header_explain).length() > 0);
        assertEquals("共有44项好评和14项差评", text(page, R.id.bj_row_car_praise_owner_list_header_explain));
        RecyclerView categories = (RecyclerView) page.findViewById(R.id.bj_row_car_praise_owner_list_header_category_layout);
        assertEquals(list.getWidth(), ((View) categories.getParent()).getWidth());
        // Row 1 holds the first review, the same 车友小李 the summary showed.
        assertEquals("车友小李", text(row(list, 1), R.id.bj_row_car_praise_owner_nick));

        // Position 21 is the last of the 22 items; reaching it loads the next page, so the count
        // grows to 24 and the recorded page param is "2".
        list.smoothScrollToPosition(21);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals("2", StandInServer.get().last(HOST, "/v3-prise-getPraiseListBySerialID.html").param("page"));

        // Category row 1 reloads with rate "1": the list drops to 9 items and the latest recorded
        // request carries rate=1.
        row(categories, 1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("1", StandInServer.get().last(HOST, "/v3-prise-getPraiseListBySerialID.html").param("rate"));
        assertEquals("风一样", text(row(list, 2), R.id.bj_row_car_praise_owner_nick));
    }

    @Test
    public void ownerReviewsSwitchedWhileLoadingListOnlyTheLastCategory() throws Exception {
        Activity summary = summary("402");
        Activity page = tap(summary, summary.findViewById(R.id.bj_car_praise_main_owner_more_layout));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.bj_car_praise_owner_list);
        RecyclerView categories = (RecyclerView) page.findViewById(R.id.bj_row_car_praise_owner_list_header_category_layout);
        waitFor(() -> list.getAdapter().getItemCount() == 22 && categories.getAdapter().getItemCount() == 9);
        // The number of list requests so far, so the wait below can demand exactly two new ones.
        int before = StandInServer.get().requests(HOST, "/v3-prise-getPraiseListBySerialID.html").size();
        // Both clicks are made while this thread holds the StandInServer object's monitor, so any
        // server code that synchronizes on that object waits until both requests have been issued
        // and the first answer becomes stale.
        synchronized (StandInServer.get()) {
            row(categories, 1).performClick();
            row(categories, 2).performClick();
        }
        // both requests reached the stand-in: the 外观 one (now stale) and the 内饰 one
        waitFor(() -> StandInServer.get().requests(HOST, "/v3-prise-getPraiseListBySerialID.html").size() == before + 2
                && list.getAdapter().getItemCount() != 22);
        List<String> nicks = new ArrayList<>();
        // Starts at 1 and stops before the last position, leaving out the first and last adapter
        // rows, which are not reviews.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            nicks.add(text(row(list, i), R.id.bj_row_car_praise_owner_nick));
        }
        // The eight nicks must be those of the second category; the stale first answer's rows must
        // neither replace them nor be mixed in.
        assertEquals("[车友小李, 阿杰, 老张, 大刘, 静静, 老陆, 晴天, 小鱼]", nicks.toString());
    }

    @Test
    public void aMediaReviewOpensWithItsSections() throws Exception {
        Activity summary = summary("402");
        // The media list opens from the summary's three-party more layout.
        Activity list = tap(summary, summary.findViewById(R.id.bj_car_praise_main_three_party_more_layout));
        RecyclerView reviews = (RecyclerView) list.findViewById(R.id.bj_car_praise_three_party_list);
        waitFor(() -> reviews.getVisibility() == View.VISIBLE);
        assertEquals(5, reviews.getAdapter().getItemCount());
        assertEquals("4.0分", text(list, R.id.bj_car_praise_main_list_head_party_praise_count));
        // The chart layout's first child has to be the BarChartView.
        assertTrue(((ViewGroup) list.findViewById(R.id.bj_car_praise_main_list_head_chart_layout)).getChildAt(0) instanceof BarChartView);

        // Row 1 opens review 9001, recorded as the PraiseID param of the detail request.
        Activity page = tap(list, row(reviews, 1));
        RecyclerView sections = (RecyclerView) page.findViewById(R.id.bj_car_praise_detail_list);
        waitFor(() -> sections.getVisibility() == View.VISIBLE);
        assertEquals("9001", StandInServer.get().last(HOST, "/v3-prise-getPriseDetail.html").param("PraiseID"));
        assertEquals("北京车主", text(page, R.id.bj_car_praise_detail_owner_nick));
        // four heads, then the sections with text (the one without is left out)
        assertEquals(12, sections.getAdapter().getItemCount());
        // Row 11 is the last of the 12 items, so 购车经历 is the final section.
        assertEquals("购车经历", text(row(sections, 11), R.id.bj_row_car_praise_detail_aspecte));

        page.findViewById(R.id.bj_car_praise_detail_cata_btn).performClick();
        // The catalogue opens in a popup; the application shadow returns the newest PopupWindow,
        // whose content view holds the catalogue list.
        RecyclerView catalogue = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bj_car_config_title_recyclerView);
        // The catalogue has one entry per item of sections, 12 of them, so an entry's index equals
        // the list position it scrolls to: entry 6, 空间, brings position 6 to the top.
        assertEquals(12, catalogue.getAdapter().getItemCount());
        assertEquals("购车经历", ((TextView) row(catalogue, 11)).getText().toString());
        assertEquals("空间", ((TextView) row(catalogue, 6)).getText().toString());
        row(catalogue, 6).performClick();
        LinearLayoutManager layout = (LinearLayoutManager) sections.getLayoutManager();
        // The scroll state must be idle as well, so getTop is read only after the smooth scroll
        // has settled; 0 means the section sits flush with the top.
        waitFor(() -> layout.findFirstVisibleItemPosition() == 6 && sections.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, layout.findViewByPosition(6).getTop());
    }

    @Test
    public void aReviewIsPostedAfterSignInAndShowsFirstInTheOwnerList() throws Exception {
        // Series 201 starts with one owner review; after this post the summary reads 2.
        Activity summary = summary("201");
        Activity page = form(tap(summary, summary.findViewById(R.id.bj_car_praise_main_post_button)));
        ((ViewGroup) ratingTip(page).getChildAt(0)).getChildAt(0).performClick();
        // Clicking the tip's first option closes it, so the decor view no longer has a
        // RatingTipPopup child.
        assertNull(ratingTip(page));

        // The car name field starts SelectCarTypeActivity; list item 1 writes 豪华型 back into the
        // form, and its car id later shows as carId 2012.
        inPage(page, R.id.bj_car_praise_send_carname).performClick();
        Activity types = show(SelectCarTypeActivity.class, shadowOf(page).getNextStartedActivity());
        ListView cars = (ListView) types.findViewById(R.id.bj_car_type_list);
        waitFor(() -> cars.getAdapter().getCount() == 2);
        cars.performItemClick(null, 1, 1);
        assertEquals("豪华型", text(page, R.id.bj_car_praise_send_carname));
        // 23 characters, above the 15-character minimum the refusal test checks.
        String review = "开了三个月，油耗低空间大，整体很满意，推荐购买";
        ((EditText) page.findViewById(R.id.bj_car_praise_send_content)).setText(review);

        // Before sign-in, publish leads to PassiveLoginActivity, picked up with UserFlow.next.
        publish(page);
        PassiveLoginActivity login = next(page, PassiveLoginActivity.class).get();
        ViewFlipper steps = (ViewFlipper) login.findViewById(cn.branonex.chelunheadline.R.id.viewflipper);
        ((EditText) login.findViewById(cn.branonex.chelunheadline.R.id.edittext_phone)).setText("13900000020");
        login.findViewById(cn.branonex.chelunheadline.R.id.textview_ok).performClick();
        // Child 2 of the flipper is the code step; the code typed next comes from
        // LoginActivityTest.smsCode for the same number.
        waitFor(() -> steps.getDisplayedChild() == 2);
        ((EditText) login.findViewById(cn.branonex.chelunheadline.R.id.edittext_captcha)).setText(smsCode("13900000020"));
        login.findViewById(cn.branonex.chelunheadline.R.id.textview_captcha_ok).performClick();
        // The login activity finishing ends sign-in, so the second publish can send the review.
        waitFor(login::isFinishing);

        publish(page);
        waitFor(page::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // 2012 is the car type picked at list item 1.
        assertEquals("2012", StandInServer.get().last(HOST, "/v3-prise-addPraise.html").param("carId"));
        // After posting, the form finishes and starts the owner list in a new container.
        Activity owners = show(BaojiaContainerActivity.class, shadowOf(page).getNextStartedActivity());
        RecyclerView list = (RecyclerView) owners.findViewById(R.id.bj_car_praise_owner_list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View first = row(list, 1);
        assertEquals(review, text(first, R.id.bj_row_car_praise_owner_content));
        // The expected nick is 车友 plus the last four digits of the sign-in phone, 0020 from
        // 13900000020.
        assertEquals("车友0020", text(first, R.id.bj_row_car_praise_owner_nick));
        // the summary heard of it too and shows the new count
        waitFor(() -> "真实车主口碑(2条)".equals(text(summary, R.id.bj_car_praise_main_owner_head_title_name)));
    }

    @Test
    public void aReviewWithoutARatingOrUnder15CharactersIsRefused() throws Exception {
        // Saved tokens let publish go straight to the form's own checks, without the sign-in flow.
        UserPrefs.saveTokens(RuntimeEnvironment.getApplication(), "standin-ac-test", "standin-rf-test", 3600);
        // The post link carries car id 3011 and the car name, so the form opens with its car
        // already set.
        Activity page = form(show(BaojiaContainerActivity.class, openLink("clheadline://baojia/praise/post?carID=3011&carName=2017款 秦 舒适型")));
        assertEquals("2017款 秦 舒适型", text(page, R.id.bj_car_praise_send_carname));
        // Clicking the tip itself picks no option, and the tip stays attached for the second
        // attempt.
        ratingTip(page).performClick();
        ((EditText) page.findViewById(R.id.bj_car_praise_send_content)).setText("开了三个月，油耗低空间大，整体很满意，推荐购买");
        publish(page);
        assertEquals("至少需要选择1个评价项", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) ratingTip(page).getChildAt(0)).getChildAt(1).performClick();
        ((EditText) page.findViewById(R.id.bj_car_praise_send_content)).setText("  油耗低，空间大，很满意  ");
        // The text is 15 characters with its two leading and two trailing spaces but 11 without
        // them; since it is refused, the minimum is counted on the trimmed text.
        publish(page);
        assertEquals("发布口碑至少需要15个字", ShadowToast.getTextOfLatestToast());
        // No add request for car 3011 was recorded, so both refusals happen before any network
        // call.
        assertEquals(0, StandInServer.get().requests(HOST, "/v3-prise-addPraise.html").stream()
                .filter(ex -> "3011".equals(ex.param("carId"))).count());
    }

    @Test
    public void aLeftReviewComesBackFromItsDraft() throws Exception {
        String link = "clheadline://baojia/praise/post?serialID=301";
        // Built through an ActivityController so the test can drive the lifecycle down to destroy.
        ActivityController<BaojiaContainerActivity> left = Robolectric.buildActivity(BaojiaContainerActivity.class, openLink(link)).setup().visible();
        form(left.get());
        ((EditText) left.get().findViewById(R.id.bj_car_praise_send_content)).setText("秦的加速很快，电耗也低，还没写完");
        // Pause, stop and destroy run the whole leaving path, and the unfinished text must outlive
        // it.
        left.pause().stop().destroy();

        Activity again = show(BaojiaContainerActivity.class, openLink(link));
        // A fresh activity for the same link shows the earlier text, so it was kept as a draft
        // across activities.
        assertEquals("秦的加速很快，电耗也低，还没写完", text(again, R.id.bj_car_praise_send_content));
    }
}
