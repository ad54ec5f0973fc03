/*
 * Drives the news module's article, atlas, reply and composer screens end to end against
 * StandInServer. fromCard starts the home feed through HeadlineFeedTest, scrolls channel 0 until
 * the titled card is among the adapter's items, taps it, and builds the activity that results,
 * following one hop through CommonBrowserActivity. The tests wait on adapter items or view texts
 * with waitFor. They sign in by writing one session both to the server's user_sessions and to
 * UserPrefs. Every change they make to the server's forum_posts or sessions is undone, so later
 * tests see the same data. The static home field links fromCard to the tests that inspect the feed
 * or start screens from home afterwards.
 */
package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clforum.db.ReplyDatabaseHelper;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.information.InformationMainActivity;
import com.dratetia.libraries.clforum.information.InformationReplyActivity;
import com.dratetia.libraries.clforum.information.adapter.LoadMoreAdapter;
import com.dratetia.libraries.clforum.model.ad.InformationDetailModel;
import com.dratetia.libraries.clforum.model.ad.InformationRecommendModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.service.ServiceSubmitTopic;
import com.dratetia.libraries.clforum.ui.adapter.BaseMultiTypeAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.Courier;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Exchange;
import standin.StandInServer;

/**
 * The news module's article screens as the home screen's cards open them.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * The title of the card that most tests open. It also appears as the article's h1 and in its
     * screen's texts.
     */
    private static final String ARTICLE = "新款紧凑级轿车上市，十万元出头配置丰富";

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    /** The home screen's card with the title tapped, and the screen it leads to, set up. */
    private static MainActivity home;

    private static <T extends Activity> T fromCard(String title, Class<T> type) throws Exception {
        // Each call starts a fresh home screen and replaces home, which later assertions and
        // InformationDetailActivity.start rely on.
        home = HeadlineFeedTest.start().get();
        RecyclerView list = HeadlineFeedTest.list(home, 0);
        // to the page that holds the card (fresh cards that a refresh took in stand above the others)
        waitFor(() -> {
            for (Object item : ((LoadMoreAdapter) list.getAdapter()).getItems()) {
                if (item instanceof ThreadCard && title.equals(((ThreadCard) item).getTitle())) {
                    return true;
                }
            }
            // A new scroll starts only once the last one has stopped, so scrolls don't cut each
            // other off. Each scroll of one list height can bring in the next page.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollBy(0, list.getHeight());
            }
            return false;
        });
        HeadlineFeedTest.row(list, title).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // A card may open the browser first, which forwards by starting the real screen. Only one
        // such hop is followed.
        if (CommonBrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(Robolectric.buildActivity(CommonBrowserActivity.class, next).setup().get()).getNextStartedActivity();
        }
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static List<Object> items(Activity screen, int listId) {
        // Works only for lists whose adapter is a LoadMoreAdapter.
        return ((LoadMoreAdapter) ((RecyclerView) screen.findViewById(listId)).getAdapter()).getItems();
    }

    private static List<String> comments(Activity screen) {
        List<String> comments = new ArrayList<>();
        // Only reply models count; the header, ad and related rows in the same list are skipped.
        for (Object item : items(screen, R.id.information_reply_listview)) {
            if (item instanceof ReplyToMeModel) {
                comments.add(((ReplyToMeModel) item).getContent());
            }
        }
        return comments;
    }

    /** The list's row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the row's holder exist, and 100 ms of looper time lets the scroll
        // and layout run. A row still off screen after that makes findViewHolderForAdapterPosition
        // return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anArticleOpensWithItsContentAndCommentsAndLoadsMore() throws Exception {
        InformationDetailActivity article = fromCard(ARTICLE, InformationDetailActivity.class);
        // the comments and the related cars and articles come in their own answers
        waitFor(() -> comments(article).size() == 20 && relevant(article).size() == 2);

        // The loop keeps the html of the last InformationDetailModel in the list.
        String html = null;
        for (Object item : items(article, R.id.information_reply_listview)) {
            html = item instanceof InformationDetailModel ? ((InformationDetailModel) item).getHtml() : html;
        }
        // html is also the failure message, so a mismatch prints the whole page.
        assertTrue(html, html.contains("<h1>" + ARTICLE + "</h1>") && html.contains("全系标配六气囊") && html.contains("showImg(0)"));
        assertEquals("这车的油耗表现确实不错", comments(article).get(0));
        // The first ten item classes fix the order in which the separately answered sections are
        // merged into the list.
        List<String> rows = new ArrayList<>();
        for (Object item : items(article, R.id.information_reply_listview)) {
            rows.add(item.getClass().getSimpleName());
        }
        // header ad, content, content ad, admirers, related title, first car, more cars, two related articles, comments title
        assertEquals(Arrays.asList("AdFeedSlot", "InformationDetailModel", "AdBanner", "TopicDetailData", "AdItem", "RelevantCar", "ClickState",
                "RelevantTopic", "RelevantTopic", "AdDetail"), rows.subList(0, 10));

        RecyclerView list = (RecyclerView) article.findViewById(R.id.information_reply_listview);
        // The last adapter position is the load-more footer.
        View more = row(list, list.getAdapter().getItemCount() - 1);
        assertEquals(Arrays.asList("查看更多"), HeadlineFeedTest.texts(more));
        ((ViewGroup) ((ViewGroup) more).getChildAt(0)).getChildAt(0).performClick();
        // The next page brings two more comments, taking the total from 20 to 22.
        waitFor(() -> comments(article).size() == 22);
        assertEquals("最后一页也来看看", comments(article).get(21));
    }

    /** Every card of every channel, all its pages loaded, opens its article, topic, atlas or page. */
    @Test
    public void everyCardOfTheFeedOpensWhatItLinksTo() throws Exception {
        // Walks every channel of the pager; shown is a copy of the loop index that the lambda can
        // capture.
        home = HeadlineFeedTest.start().get();
        ViewPager channels = (ViewPager) home.findViewById(R.id.main_viewpager);
        for (int channel = 0; channel < channels.getAdapter().getCount(); channel++) {
            int shown = channel;
            channels.setCurrentItem(channel);
            // Waits until the channel has cards and its pull-to-refresh has ended, so a refresh
            // does not replace the list during the scrolling below.
            waitFor(() -> !HeadlineFeedTest.cards(home, shown).isEmpty()
                    && !((PtrFrameLayout) HeadlineFeedTest.page(home, shown).getView().findViewById(R.id.main_ptr_frame)).isRefreshing());
            RecyclerView list = HeadlineFeedTest.list(home, channel);
            // to the end of its pages
            waitFor(() -> {
                if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    list.smoothScrollBy(0, list.getHeight());
                }
                // The footer text marks that there is no further page.
                return HeadlineFeedTest.texts(list).contains("没有更多了");
            });
            // A copy of the items is walked, so the adapter's list is not read directly while the
            // taps run.
            for (Object item : new ArrayList<>(((LoadMoreAdapter) list.getAdapter()).getItems())) {
                if (item instanceof ThreadCard) {
                    // The row is found here by the card's tid, while fromCard finds it by title.
                    HeadlineFeedTest.row(list, ((ThreadCard) item).getTid()).performClick();
                    opens(shadowOf(home).getNextStartedActivity(), ((ThreadCard) item).getTitle());
                }
            }
        }
    }

    /** Follows what a card starts (the browser's forum links, an article's kind) to the screen that shows it. */
    private static void opens(Intent intent, String title) throws Exception {
        // The class comes from the intent's component name, so any activity type a card starts can
        // be built.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity screen = controller.get();
        // A screen either finishes after starting another one, or comes to show the card's title.
        waitFor(() -> screen.isFinishing() || shows(screen, title));
        if (screen.isFinishing()) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A finished screen that started nothing fails, with the card's title in the message.
            assertTrue(title + " opens nothing", next != null);
            // Recurses through each forwarding step until a screen shows the title.
            opens(next, title);
        }
        // Every screen built here is taken through pause, stop and destroy before the next card is
        // tapped.
        controller.pause().stop().destroy();
    }

    /** The screen shows what it opened: an atlas its photos, an article its text and its topic too (comments, likes), a browser its page. */
    private static boolean shows(Activity screen, String title) {
        if (screen instanceof InformationAtlasActivity) {
            // An atlas counts as shown once its page counter has text.
            return !text(screen, R.id.tvCount).isEmpty();
        }
        // && binds tighter than ||, so a browser always counts. Any other screen must show the
        // title, and an article must also hold its topic data and an html page with the title as
        // h1.
        return screen instanceof CommonBrowserActivity || HeadlineFeedTest.texts(screen.getWindow().getDecorView()).contains(title)
                && (!(screen instanceof InformationDetailActivity) || items(screen, R.id.information_reply_listview).stream()
                .anyMatch(item -> item instanceof TopicDetailModel.TopicDetailData) && items(screen, R.id.information_reply_listview).stream()
                .anyMatch(item -> item instanceof InformationDetailModel && ((InformationDetailModel) item).getHtml().contains("<h1>" + title + "</h1>")));
    }

    /** Signs the sample user 1001 in, on the app's side and the stand-in's. */
    static void signIn() {
        // The same token goes into the server's sessions and into UserPrefs, so the requests the
        // app signs with it are accepted.
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", "standin-ac-farticle");
        session.addProperty("uid", "1001");
        // The old row is removed first, so repeated sign-ins leave one session row instead of
        // duplicates.
        StandInServer.get().store().remove("user_sessions", "ac_token", "standin-ac-farticle");
        StandInServer.get().store().insert("user_sessions", session);
        Context app = RuntimeEnvironment.getApplication();
        UserPrefs.saveTokens(app, "standin-ac-farticle", "standin-rf-farticle", 3600);
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setNick("车友小王");
        UserPrefs.saveUserInfo(app, user);
    }

    private static String admirers(Activity article) {
        return ((TextView) article.findViewById(R.id.person_num_tv)).getText().toString();
    }

    @Test
    public void likingAnArticleCounts() throws Exception {
        signIn();
        InformationDetailActivity article = fromCard(ARTICLE, InformationDetailActivity.class);
        waitFor(() -> comments(article).size() == 20);
        // The count before any like, as the server's data gives it for this article.
        assertEquals("2人赞过", admirers(article));

        // The same icon likes and, tapped again, unlikes; the count goes from 2 to 3 and back.
        article.findViewById(R.id.zan_icon_iv).performClick();
        waitFor(() -> "3人赞过".equals(admirers(article)));
        // The server stores the like under the article's tid 101 and the signed-in uid.
        assertTrue(StandInServer.get().store().all("forum_admires").toString().contains("{\"tid\":\"101\",\"uid\":\"1001\"}"));

        article.findViewById(R.id.zan_icon_iv).performClick();
        waitFor(() -> "2人赞过".equals(admirers(article)));
    }

    /** A like that the server refuses leaves the article as it was, and the next tap likes again. */
    @Test
    public void aRefusedLikeIsUndone() throws Exception {
        signIn();
        InformationDetailActivity article = fromCard(ARTICLE, InformationDetailActivity.class);
        waitFor(() -> comments(article).size() == 20);
        // Removing the session after the article has loaded makes the server refuse the next like.
        StandInServer.get().store().remove("user_sessions", "ac_token", "standin-ac-farticle");

        // Counted before the tap, so the wait below looks only for the new request.
        int sent = StandInServer.get().requests("forum.example", "/topic/admire").size();
        article.findViewById(R.id.zan_icon_iv).performClick();
        // Waiting for the icon to be enabled again means the refused answer has been handled.
        waitFor(() -> StandInServer.get().requests("forum.example", "/topic/admire").size() > sent && article.findViewById(R.id.zan_icon_iv).isEnabled());
        assertEquals("2人赞过", admirers(article));

        article.findViewById(R.id.zan_icon_iv).performClick();
        // The second tap sends admire again, not unadmire, which shows that the refused like was
        // rolled back.
        waitFor(() -> StandInServer.get().requests("forum.example", "/topic/admire").size() > sent + 1);
        assertTrue(StandInServer.get().requests("forum.example", "/topic/unadmire").isEmpty());
    }

    private static String likes(RecyclerView list, int position) {
        // right_one_tv is the comment row's like count.
        return ((TextView) row(list, position).findViewById(R.id.right_one_tv)).getText().toString();
    }

    @Test
    public void likingACommentCountsIt() throws Exception {
        InformationDetailActivity article = signedInArticle();
        RecyclerView list = (RecyclerView) article.findViewById(R.id.information_reply_listview);
        List<Object> items = items(article, R.id.information_reply_listview);
        // The position of the first comment in the mixed list of header, ads, related rows and
        // replies.
        int comment = items.indexOf(items.stream().filter(ReplyToMeModel.class::isInstance).findFirst().get());
        assertEquals("1", likes(list, comment));

        int before = StandInServer.get().requests("forum.example", "/post/admire_post").size();
        View like = row(list, comment).findViewById(R.id.right_one_tv);
        like.performClick();
        ForumTopicTest.endLike(like);
        // Waits for both the shown count and the request to reach the server.
        waitFor(() -> "2".equals(likes(list, comment)) && StandInServer.get().requests("forum.example", "/post/admire_post").size() > before);
        Exchange sent = StandInServer.get().last("forum.example", "/post/admire_post");
        // 101 is the article's topic id, and the pid must be that of the comment that was tapped.
        assertEquals("101", sent.param("tid"));
        assertEquals(((ReplyToMeModel) items.get(comment)).getPid(), sent.param("pid"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anAtlasOpensPagesThroughItsPhotosAndShowsTheRecommendations() throws Exception {
        InformationAtlasActivity atlas = fromCard("实拍：旅行车的后备厢到底有多大", InformationAtlasActivity.class);
        ViewPager pager = (ViewPager) atlas.findViewById(R.id.viewPager);
        // four photos, the ad page, the recommendations; the loader fills the pages off the main
        // thread, and the pager shows them (children) once its refresh message has come
        waitFor(() -> pager.getAdapter().getCount() == 6 && pager.getChildCount() > 0);
        // The counter and caption belong to photo 1 of 4; comment_text shows the atlas's 3
        // comments.
        assertEquals("1/4", text(atlas, R.id.tvCount));
        assertEquals("后备厢常规容积", text(atlas, R.id.tvContent));
        assertEquals("3", text(atlas, R.id.comment_text));

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/4", text(atlas, R.id.tvCount));
        assertEquals("后排放倒后的空间", text(atlas, R.id.tvContent));

        // Page 5 is the last of the six, the recommendations, whose titles are checked next.
        pager.setCurrentItem(5);
        // 500 ms of looper time lets the pager settle and bind the page's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(HeadlineFeedTest.texts(pager).containsAll(Arrays.asList("硬派越野新车抢先看", "露营车改装实拍")));
    }

    @Test
    public void swipingAnAtlasDownClosesIt() throws Exception {
        InformationAtlasActivity atlas = fromCard("实拍：旅行车的后备厢到底有多大", InformationAtlasActivity.class);
        View view = atlas.findViewById(R.id.altasView);
        ViewPager pager = (ViewPager) atlas.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter().getCount() == 6 && pager.getChildCount() > 0);

        // All event times are built from one uptime base: each move is dy ms after the down, and
        // the up comes 1000 ms after it.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        // The drag starts a third of the way down, so a drag of half the height stays inside the
        // view.
        int y = view.getHeight() / 3;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves down in 10-pixel steps to half the view's height, the downward drag that closes
        // the atlas.
        for (int dy = 10; dy <= view.getHeight() / 2; dy += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + view.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(atlas.isFinishing());
    }

    /** The composer that the article's reply box opens, set up. */
    private static SendTopicDialogActivity composer(InformationDetailActivity article) {
        // Tapping the reply box starts the composer as its own activity, read back from the
        // started queue.
        article.findViewById(R.id.send_input_et).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(SendTopicDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SendTopicDialogActivity.class, intent).setup().get();
    }

    /** The upload service that the app started last (other services the start runs aside), or null. */
    private static Intent submitService() {
        Intent started;
        // Skips services of other classes. The result is null once the queue runs out, which means
        // no upload was started.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !ServiceSubmitTopic.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    private static InformationDetailActivity signedInArticle() throws Exception {
        signIn();
        // Drafts left by earlier tests are deleted, so the composer starts empty.
        ReplyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("reply_draft", null, null);
        InformationDetailActivity article = fromCard(ARTICLE, InformationDetailActivity.class);
        // the related section, whose answer may come last, goes in above the comments
        waitFor(() -> comments(article).size() == 20 && relevant(article).size() == 2);
        return article;
    }

    @Test
    public void aCommentWrittenInTheComposerIsSentAndShowsInTheComments() throws Exception {
        InformationDetailActivity article = signedInArticle();
        SendTopicDialogActivity composer = composer(article);
        ((EditText) composer.findViewById(R.id.reply_content_tv)).setText("周末去试驾了，动力够用");
        composer.findViewById(R.id.sure_btn).performClick();
        // Sending closes the composer at once. The upload runs in ServiceSubmitTopic, which the
        // test starts itself.
        assertTrue(composer.isFinishing());

        // Robolectric does not run a started service by itself, so the queued intent is built into
        // the service and given one start command.
        Robolectric.buildService(ServiceSubmitTopic.class, submitService()).create().startCommand(0, 1);
        waitFor(() -> comments(article).contains("周末去试驾了，动力够用"));
        assertEquals("23", text(article, R.id.comment_text));
        // the card on the home screen counts it too
        for (Object card : ((LoadMoreAdapter) HeadlineFeedTest.list(home, 0).getAdapter()).getItems()) {
            if (card instanceof ThreadCard && "101".equals(((ThreadCard) card).getTid())) {
                assertEquals(23, ((ThreadCard) card).getPosts());
            }
        }
        // The posted comment is removed from the server's forum_posts, so other tests see the
        // original counts.
        StandInServer.get().store().remove("forum_posts", "content", "周末去试驾了，动力够用");
    }

    /** An empty comment is refused; one left unsent is kept as the topic's draft and comes back. */
    @Test
    public void anEmptyCommentIsRefusedAndAnUnsentOneIsKept() throws Exception {
        InformationDetailActivity article = signedInArticle();
        SendTopicDialogActivity composer = composer(article);
        // Sending with no text, picture or voice shows the toast, leaves the composer open, and
        // starts no upload.
        composer.findViewById(R.id.sure_btn).performClick();
        assertEquals("回复内容为（文字、图片、语音)中至少一种", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        assertNull(submitService());

        composer = composer(article);
        ((EditText) composer.findViewById(R.id.reply_content_tv)).setText("还没写完");
        composer.findViewById(R.id.cance_btn).performClick();
        // Cancelling with text in the box keeps it as the draft of topic 101, the article's tid.
        assertEquals(32, ForumDraftHelper.getDraftStore().findDraftByTid("101", null).getState());
        // A new composer for the same article loads the kept draft back into its box.
        assertEquals("还没写完", ((EditText) composer(article).findViewById(R.id.reply_content_tv)).getText().toString());
    }

    private static List<String> replies(RecyclerView list) {
        List<String> replies = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object item = ((BaseMultiTypeAdapter) list.getAdapter()).getItem(i);
            // Items without content, such as the header, are left out.
            if (item instanceof ReplyToMeModel && ((ReplyToMeModel) item).getContent() != null) {
                replies.add(((ReplyToMeModel) item).getContent());
            }
        }
        return replies;
    }

    @Test
    public void anAtlasCommentsShowAndTheUsersOwnCanBeDeleted() throws Exception {
        signIn();
        InformationAtlasActivity atlas = fromCard("实拍：旅行车的后备厢到底有多大", InformationAtlasActivity.class);
        waitFor(() -> "3".equals(text(atlas, R.id.comment_text)));
        atlas.findViewById(R.id.comment_icon_layout).performClick();
        Intent intent = shadowOf(atlas).getNextStartedActivity();
        assertEquals(InformationReplyActivity.class.getName(), intent.getComponent().getClassName());
        InformationReplyActivity page = Robolectric.buildActivity(InformationReplyActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.tieba_single_listview);
        waitFor(() -> replies(list).size() == 3);
        assertEquals(Arrays.asList("后备厢真能装", "放倒后排能睡人吗", "旅行车就是实用"), replies(list));

        // A copy of the stored post at index 24 is kept so it can be put back once the delete has
        // removed it from the server.
        JsonObject own = StandInServer.get().store().all("forum_posts").get(24).getAsJsonObject().deepCopy();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (HeadlineFeedTest.texts(row).contains("旅行车就是实用")) {
                // right_zero_tv on the matching row asks for the delete, which the dialog's
                // positive button then confirms.
                row.findViewById(R.id.right_zero_tv).performClick();
                break;
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> replies(list).size() == 2);
        assertEquals("2", text(page, R.id.comment_text));
        // The copy goes back at the end of the array, not at its old index.
        StandInServer.get().store().all("forum_posts").add(own);
    }

    @Test
    public void aCommentPostedOnTheAtlasCommentsGivesWayToItsCopyWhenMoreComeIn() throws Exception {
        signIn();
        ReplyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("reply_draft", null, null);
        // 18 more comments: a full first page (20), and 第18条 comes with the one posted
        JsonArray posts = StandInServer.get().store().all("forum_posts");
        // The store's size before any additions, so the finally block can trim back to it.
        int stored = posts.size();
        for (int i = 1; i <= 18; i++) {
            // Each copy of the post at index 22 gets its own pid, oid and text, numbered by i.
            JsonObject post = posts.get(22).getAsJsonObject().deepCopy();
            post.addProperty("pid", String.valueOf(8800 + i));
            post.addProperty("oid", String.valueOf(3 + i));
            post.addProperty("content", "第" + i + "条");
            posts.add(post);
        }
        try {
            InformationAtlasActivity atlas = fromCard("实拍：旅行车的后备厢到底有多大", InformationAtlasActivity.class);
            // The 3 original comments plus the 18 added make 21.
            waitFor(() -> "21".equals(text(atlas, R.id.comment_text)));
            atlas.findViewById(R.id.comment_icon_layout).performClick();
            InformationReplyActivity page = Robolectric.buildActivity(InformationReplyActivity.class, shadowOf(atlas).getNextStartedActivity()).setup().get();
            RecyclerView list = (RecyclerView) page.findViewById(R.id.tieba_single_listview);
            // A first page holds 20 replies, which leaves one comment for the next page.
            waitFor(() -> replies(list).size() == 20);
            page.findViewById(R.id.send_input_et).performClick();
            SendTopicDialogActivity composer = Robolectric.buildActivity(SendTopicDialogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            ((EditText) composer.findViewById(R.id.reply_content_tv)).setText("装两辆自行车没问题");
            composer.findViewById(R.id.sure_btn).performClick();
            Robolectric.buildService(ServiceSubmitTopic.class, submitService()).create().startCommand(0, 1);
            // The posted reply shows in the list before the next page is loaded.
            waitFor(() -> replies(list).contains("装两辆自行车没问题"));

            // to the end, where more come in: the posted one's own row goes, 第18条 and its copy follow
            waitFor(() -> {
                if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    list.smoothScrollBy(0, list.getHeight());
                }
                // 22 replies means the next page has come in and the list has been merged.
                return replies(list).size() == 22;
            });
            int last = list.getAdapter().getItemCount() - 1;
            List<String> shown = HeadlineFeedTest.texts(row(list, last - 1));
            assertTrue(shown.toString(), shown.contains("第18条"));
            assertTrue(HeadlineFeedTest.texts(row(list, last)).contains("装两辆自行车没问题"));
        } finally {
            // Removes everything added past the saved size, even if the test failed partway
            // through.
            while (posts.size() > stored) {
                posts.remove(stored);
            }
        }
    }

    @Test
    public void theHeadlineListLinkOpensTheNewsScreen() throws Exception {
        MainActivity home = HeadlineFeedTest.start().get();
        // Handing the URI to ClForumCourierClient starts InformationMainActivity from home.
        Courier.getInstance().createClient(ClForumCourierClient.class).handleSchema(home, Uri.parse("autopaiwz://toutiao/list"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationMainActivity.class.getName(), intent.getComponent().getClassName());
        InformationMainActivity news = Robolectric.buildActivity(InformationMainActivity.class, intent).setup().get();
        waitFor(() -> HeadlineFeedTest.texts(news.findViewById(R.id.tabsSession)).contains("新车"));
        assertEquals(View.GONE, news.getToolbar().getVisibility());
        // its operation icon shows and opens its link in the browser
        View icon = news.findViewById(R.id.operationHeadline);
        // The icon shows only after its data has loaded, so the test waits for it.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        assertEquals("http://m.firstsite.example/event/autoshow.html", shadowOf(news).getNextStartedActivity().getStringExtra("news_url"));
    }

    private static List<Object> relevant(Activity article) {
        List<Object> topics = new ArrayList<>();
        for (Object item : items(article, R.id.information_reply_listview)) {
            if (item instanceof InformationRecommendModel.RecommendSection.RelevantTopic) {
                topics.add(item);
            }
        }
        return topics;
    }

    /** A topic's article opens the topic, a web article the browser; with only its topic, an article is found by it. */
    @Test
    public void anArticleGoesWhereItsKindSaysAndIsFoundByItsTopic() throws Exception {
        InformationDetailActivity topic = fromCard("三款热门SUV对比：空间与油耗谁更胜一筹", InformationDetailActivity.class);
        // An article of the topic kind finishes itself and forwards to ForumSingleActivity with
        // the topic id.
        waitFor(topic::isFinishing);
        Intent single = shadowOf(topic).getNextStartedActivity();
        assertEquals(ForumSingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("104", single.getStringExtra("tag_tiezi_id"));

        InformationDetailActivity article = fromCard(ARTICLE, InformationDetailActivity.class);
        waitFor(() -> comments(article).size() == 20 && relevant(article).size() == 2);
        RecyclerView list = (RecyclerView) article.findViewById(R.id.information_reply_listview);
        // the second related article, a web one
        row(list, items(article, R.id.information_reply_listview).indexOf(relevant(article).get(1))).performClick();
        // info_id carries the related article's id.
        Intent related = shadowOf(article).getNextStartedActivity();
        assertEquals("9107", related.getStringExtra("info_id"));
        InformationDetailActivity web = Robolectric.buildActivity(InformationDetailActivity.class, related).setup().get();
        // An article of the web kind likewise finishes and starts the browser with its link.
        waitFor(web::isFinishing);
        assertEquals("http://news.example/107.html", shadowOf(web).getNextStartedActivity().getStringExtra("news_url"));

        // A null second argument with only the tid 101 makes the screen look the article up by
        // tid, which the last get_bytid request shows.
        InformationDetailActivity.start(home, null, "101");
        InformationDetailActivity byTopic = Robolectric.buildActivity(InformationDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> comments(byTopic).size() == 20);
        assertEquals("101", StandInServer.get().last("forum.example", "/information/get_bytid").param("tid"));
    }
}
