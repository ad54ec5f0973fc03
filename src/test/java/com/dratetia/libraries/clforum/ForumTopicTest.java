/*
 * Drives ForumSingleActivity under Robolectric against StandInServer's forum.example host,
 * checking both what the topic screen shows and which requests reach the server. The static
 * helpers open the screen from an intent or a tid and wait until its reply adapter holds replies.
 * Other helpers then find the header, reply rows, choice dialogs, tips and toolbar items that the
 * tests tap. Each test reads the matching request back through StandInServer's last or requests
 * methods to assert its parameters. Sign-in state lives in UserPrefs and in the server's
 * user_sessions store, so signIn must run before open in any test that acts as a user.
 */
package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.TextView;

import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.ui.user.UserFlow;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.clshare.ShareTestSupport;
import com.dratetia.libraries.clforum.model.ad.AdDetail;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.ui.adapter.ReplyAdapter;
import com.dratetia.libraries.clforum.widget.TopicHeadView;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceDialog;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Exchange;
import standin.StandInServer;

/**
 * The forum's topic screen (ForumSingleActivity with ForumSingleTopicFragment and its presenter)
 * against the stand-in's topic host, as links, cards and the courier open it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTopicTest {

    /**
     * Host of every forum request looked up below; the voice file is looked up on its own literal
     * host instead.
     */
    private static final String HOST = "forum.example";

    /**
     * Runs once before any test of the class; every helper and test reaches the server through
     * StandInServer.get(), which needs this start first.
     */
    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    /** Signs the user in, with a session the stand-in knows. */
    static void signIn(String uid) {
        // The session row and the saved tokens use the same access token, so the server can map
        // the app's token to this uid; signIn("1004") stores and saves "standin-ac-forum-1004".
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", "standin-ac-forum-" + uid);
        session.addProperty("uid", uid);
        StandInServer.get().store().insert("user_sessions", session);
        UserPrefs.saveTokens(RuntimeEnvironment.getApplication(), "standin-ac-forum-" + uid, "standin-rf-forum", 3600);
        // Next to the tokens, a UserInfo carrying only the uid is saved, so the user record and
        // the session name the same user.
        UserInfo user = new UserInfo();
        user.setUid(uid);
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    /** The topic screen of the intent, once its replies are listed. */
    static ForumSingleActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume. The wait then holds until
        // at least one reply is listed, so a topic with no replies times out here; the
        // missing-topic test builds its activity by hand for that reason. layOut gives the rows
        // view holders, which header and row rely on.
        ForumSingleActivity screen = Robolectric.buildActivity(ForumSingleActivity.class, intent).setup().get();
        UserFlow.waitFor(() -> replies(screen).size() > 0);
        UserFlow.layOut(list(screen));
        return screen;
    }

    static ForumSingleActivity open(String tid) throws Exception {
        // The topic id travels in the "tag_tiezi_id" extra, the same extra the missing-topic test
        // sets by hand.
        return open(new Intent(RuntimeEnvironment.getApplication(), ForumSingleActivity.class).putExtra("tag_tiezi_id", tid));
    }

    static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.tieba_single_listview);
    }

    static TopicHeadView header(Activity screen) {
        // getChildAt(0) is the first attached row, not adapter position 0, so this finds the
        // header only while the list shows its top; the moderator test keeps its header before
        // scrolling to any reply.
        return (TopicHeadView) ((ViewGroup) list(screen).getChildAt(0)).getChildAt(0);
    }

    /** The pids of the replies listed, in order. */
    static List<String> replies(Activity screen) {
        // Only ReplyToMeModel items count; the AdDetail title row and any other item type are
        // skipped. A list with no replies gives an empty list.
        List<String> pids = new ArrayList<>();
        for (Object item : ((ReplyAdapter) list(screen).getAdapter()).getItems()) {
            if (item instanceof ReplyToMeModel) {
                pids.add(((ReplyToMeModel) item).getPid());
            }
        }
        return pids;
    }

    /** The row of a reply, scrolled into view. */
    static View row(Activity screen, String pid) {
        RecyclerView list = list(screen);
        ReplyAdapter adapter = (ReplyAdapter) list.getAdapter();
        // i runs over adapter positions, which include non-reply items, so it can be handed
        // straight to scrollToPosition. layOut after the scroll is what makes
        // findViewHolderForAdapterPosition return a holder instead of null.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof ReplyToMeModel && pid.equals(((ReplyToMeModel) adapter.getItem(i)).getPid())) {
                list.scrollToPosition(i);
                UserFlow.layOut(list);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails the test with the pid when no listed reply has it.
        throw new AssertionError("no reply " + pid);
    }

    /** Picks an item of the choice dialog shown last. */
    static void choose(String text) {
        // Casts the latest dialog, so a ClassCastException follows if the last dialog shown is not
        // a ChoiceDialog. The matching item's view is built anew through the adapter with a null
        // convertView and clicked, so the click runs that item's listener. The first item whose
        // text matches wins.
        ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.dialog_btn_box);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(dialog.getItemText(i))) {
                grid.getAdapter().getView(i, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** The items of the choice dialog shown last. */
    static List<String> choices() {
        // Like choose, this reads whichever ChoiceDialog was shown last, so after a reopened menu
        // it lists the newest one.
        ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((GridView) dialog.findViewById(R.id.dialog_btn_box)).getAdapter().getCount(); i++) {
            texts.add(dialog.getItemText(i));
        }
        return texts;
    }

    /** The text of the tip shown last (a TipsDialog). */
    static String tip() {
        // Walks the shown dialogs from newest to oldest, so the latest TipsDialog is found even
        // when another dialog was shown after it; null when no tip was ever shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof TipsDialog) {
                return ((TextView) shown.get(i).findViewById(com.dratetia.libraries.clui.R.id.clui_tips_text)).getText().toString();
            }
        }
        return null;
    }

    /**
     * The latest dialog must be an AlertDialog. Idling the main looper afterwards runs the work
     * the positive button posts before the test goes on.
     */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the toolbar's menu (or of its "更多" menu). */
    static void menu(Activity screen, int id) {
        ((ClToolbar) screen.findViewById(R.id.clforum_navigationBar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * A link handled by UriRouter starts the topic screen; the started intent is opened as it was
     * routed.
     */
    @Test
    public void aTopicOpensFromALinkWithItsReplies() throws Exception {
        // A bare Activity serves as the launcher, so getNextStartedActivity returns exactly the
        // intent the router started.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(cn.branonex.chelunheadline.utils.UriRouter.handleUri(home, Uri.parse("clheadline://topic/5001")));
        ForumSingleActivity topic = open(shadowOf(home).getNextStartedActivity());

        // Topic 5001 is fetched through topic_get with its tid.
        assertEquals("5001", StandInServer.get().last(HOST, "/topic/topic_get").param("tid"));
        assertTrue(texts(header(topic)).containsAll(Arrays.asList("提车一个月，说说首保的经验", "朗逸车友会", "2人赞过")));
        assertEquals(Arrays.asList("6001", "6002", "6003", "6004", "6005"), replies(topic));
        assertTrue("the comments title leads the replies", ((ReplyAdapter) list(topic).getAdapter()).getItems().get(0) instanceof AdDetail);
        assertTrue(texts(row(topic, "6002")).containsAll(Arrays.asList("我是五千公里做的，这是保养单。", "回复沙发 : 首保一般多少公里做合适？")));

        // an activity's link: its topic, with the activity's block
        assertTrue(cn.branonex.chelunheadline.utils.UriRouter.handleUri(home, Uri.parse("clheadline://activity/detail/801")));
        // The activity link opens a topic too, here with one reply, 6031. The header's activity
        // block can appear after the replies, so its texts are waited for rather than asserted at
        // once.
        ForumSingleActivity activity = open(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("6031"), replies(activity));
        UserFlow.waitFor(() -> texts(header(activity)).containsAll(Arrays.asList("上午十点集合，自带食材。", "活动进行中", "活动地点：郊野公园东门")));
        assertTrue(texts(activity.findViewById(R.id.clforum_navigationBar)).contains("活动详情"));
    }

    /**
     * Each toolbar action refetches the replies from its own endpoint and replaces the list.
     */
    @Test
    public void sortingAndOnlyTheAuthorChangeTheList() throws Exception {
        ForumSingleActivity topic = open("5001");

        menu(topic, R.id.sub_menu_sort);
        // The old list stays until the answer comes, so the wait needs both the count and 6005 in
        // first place; the request is sent with desc=1.
        UserFlow.waitFor(() -> replies(topic).size() == 5 && "6005".equals(replies(topic).get(0)));
        assertEquals("1", StandInServer.get().last(HOST, "/post/byctime").param("desc"));
        assertTrue(texts(row(topic, "6005")).contains("补充一张发票照片"));

        // Only the author's two replies remain, in the newest-first order the earlier sort left.
        menu(topic, R.id.sub_menu_only_lz);
        UserFlow.waitFor(() -> replies(topic).size() == 2);
        assertEquals(Arrays.asList("6005", "6002"), replies(topic));
        assertEquals("5001", StandInServer.get().last(HOST, "/post/bylz").param("tid"));
    }

    /**
     * Runs the like's animation on the view to its end as a drawn frame runs it: its end is handed
     * to the main thread's handler (Robolectric's own view animations don't: README, Start).
     */
    static void endLike(View like) throws Exception {
        // Reads the animation the like click set on the view. The handler, set by reflection,
        // makes the animation post its end callback to the main looper.
        Animation liking = like.getAnimation();
        Animation.class.getMethod("setListenerHandler", Handler.class).invoke(liking, new Handler(Looper.getMainLooper()));
        // The first frame at the current time starts the animation. The second, 5000 ms later,
        // passes its end provided it runs for less than 5000 ms.
        liking.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        liking.getTransformation(SystemClock.uptimeMillis() + 5000, new Transformation());
    }

    /** A topic that is gone: the screen says so and closes. */
    @Test
    public void aMissingTopicSaysSoAndCloses() throws Exception {
        // Built without open, because open would wait for replies that topic 4040 never lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumSingleActivity.class).putExtra("tag_tiezi_id", "4040");
        ForumSingleActivity topic = Robolectric.buildActivity(ForumSingleActivity.class, intent).setup().get();
        // The screen finishes on its own; the tip is read after that.
        UserFlow.waitFor(topic::isFinishing);
        assertEquals("该帖子不存在", tip());
    }

    @Test
    public void likingAndReportingAReplyReachTheServer() throws Exception {
        signIn("1004");
        ForumSingleActivity topic = open("5001");

        View like = row(topic, "6001").findViewById(R.id.right_one_tv);
        // Requests are counted before the click, so the wait sees this like even when earlier
        // tests already liked on the same server.
        int before = StandInServer.get().requests(HOST, "/post/admire_post").size();
        like.performClick();
        endLike(like);
        UserFlow.waitFor(() -> StandInServer.get().requests(HOST, "/post/admire_post").size() > before);
        Exchange sent = StandInServer.get().last(HOST, "/post/admire_post");
        assertEquals("5001", sent.param("tid"));
        assertEquals("6001", sent.param("pid"));
        // The row is looked up again after the like, and its like count now reads 2.
        assertEquals("2", ((TextView) row(topic, "6001").findViewById(R.id.right_one_tv)).getText().toString());

        // A long click offers the report button; the picked reason is sent as type "3" with the
        // reply's pid.
        row(topic, "6002").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jubao).performClick();
        choose("广告、骚扰信息");
        UserFlow.waitFor(() -> StandInServer.get().last(HOST, "/common/report") != null);
        Exchange report = StandInServer.get().last(HOST, "/common/report");
        assertEquals("6002", report.param("pid"));
        assertEquals("3", report.param("type"));
    }

    @Test
    public void aModeratorsActionIsSentAndTheScreenUpdates() throws Exception {
        // Uid 1003 is a manager of the forum of topic 5003, so the header shows the manage button.
        signIn("1003");
        ForumSingleActivity topic = open("5003");
        TopicHeadView header = header(topic);

        assertEquals("管理", header.managerView.getText().toString());
        header.managerView.performClick();
        choose("置顶");
        confirm();
        // the topic comes again, pinned: its menu offers to take the pin off
        UserFlow.waitFor(() -> {
            header.managerView.performClick();
            return choices().contains("取消置顶");
        });
        assertEquals("5003", StandInServer.get().last(HOST, "/manage/topic_pin").param("tid"));

        TextView count = (TextView) topic.findViewById(R.id.comment_text);
        // The comment count before the ban is parsed so the drop by one can be checked after it.
        int before = Integer.parseInt(count.getText().toString());
        // Deleting with a ban sends ban=1 for 6021. The row stays listed but shows the banned
        // text, and the comment count goes down by one.
        row(topic, "6021").findViewById(R.id.right_zero_tv).performClick();
        choose("删除并关小黑屋");
        choose("广告、骚扰信息");
        UserFlow.waitFor(() -> StandInServer.get().last(HOST, "/manage/post_del") != null);
        Exchange ban = StandInServer.get().last(HOST, "/manage/post_del");
        assertEquals("6021", ban.param("pid"));
        assertEquals("1", ban.param("ban"));
        UserFlow.waitFor(() -> texts(row(topic, "6021")).contains("此用户被关小黑屋中"));
        assertEquals(String.valueOf(before - 1), count.getText().toString());

        // The same button on a banned reply now offers the unban. That request carries the forum's
        // fid and the uid 1001 rather than the pid.
        row(topic, "6021").findViewById(R.id.right_zero_tv).performClick();
        choose("取消关闭小黑屋");
        UserFlow.waitFor(() -> StandInServer.get().last(HOST, "/manage/unban") != null);
        Exchange unban = StandInServer.get().last(HOST, "/manage/unban");
        assertEquals("32", unban.param("fid"));
        assertEquals("1001", unban.param("uid"));
    }

    @Test
    public void aModeratorsActionThatFailsSaysWhy() throws Exception {
        signIn("1003");
        ForumSingleActivity topic = open("5003");
        // Empties the managers of the second stored forum, so the server refuses the action with a
        // permission tip.
        JsonObject forum = StandInServer.get().store().all("forum_forums").get(1).getAsJsonObject();
        forum.add("managers", new com.google.gson.JsonArray());
        try {
            header(topic).managerView.performClick();
            choose("加精");
            confirm();
            UserFlow.waitFor(() -> "没有管理权限".equals(tip()));
        } finally {
            // Puts 1003 back even when the wait fails, since later tests of the class sign in as
            // 1003 to manage that forum.
            forum.getAsJsonArray("managers").add("1003");
        }

        String standIn = System.getProperty("standin.server");
        System.setProperty("standin.server", "127.0.0.1:1");
        try {
            header(topic).managerView.performClick();
            choose("锁定话题");
            confirm();
            UserFlow.waitFor(() -> "网络异常，请稍后重试".equals(tip()));
        } finally {
            System.setProperty("standin.server", standIn);
        }
    }

    @Test
    public void replyingToAFloorOpensTheComposerForIt() throws Exception {
        signIn("1004");
        ForumSingleActivity topic = open("5001");

        // The reply button of a floor starts the composer for a result. Its extras carry the forum
        // id 31, the topic, the quoted pid and the prompt for floor 2.
        row(topic, "6002").findViewById(R.id.right_tv).performClick();
        Intent composer = shadowOf(topic).getNextStartedActivityForResult().intent;
        assertEquals(SendTopicDialogActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("31", composer.getStringExtra("tag_forum_id"));
        assertEquals("5001", composer.getStringExtra("tag_send_dialog_topics"));
        assertEquals("6002", composer.getStringExtra("tag_send_dialog_quote_id"));
        assertEquals("回复2楼", composer.getStringExtra("tag_send_dialog_tips_msg"));
        assertEquals("朗逸车友会", composer.getStringExtra("tag_send_dialog_forum_name"));

        // The bottom input box starts the same composer without a quote id, addressed to the
        // topic's author.
        topic.findViewById(R.id.send_input_et).performClick();
        composer = shadowOf(topic).getNextStartedActivityForResult().intent;
        assertEquals("5001", composer.getStringExtra("tag_send_dialog_topics"));
        assertEquals(null, composer.getStringExtra("tag_send_dialog_quote_id"));
        assertEquals("回复楼主", composer.getStringExtra("tag_send_dialog_tips_msg"));
    }

    @Test
    public void aPhotoOpensFullScreenFromATopic() throws Exception {
        ForumSingleActivity topic = open("5001");

        // Tapping the second picture, index 1, opens the viewer at page index 1 with its counter
        // at "2/2".
        ViewGroup pictures = header(topic).picView;
        pictures.getChildAt(1).performClick();
        Intent intent = shadowOf(topic).getNextStartedActivity();
        assertEquals(ForumShowPhotoActivity.class.getName(), intent.getComponent().getClassName());
        ForumShowPhotoActivity viewer = Robolectric.buildActivity(ForumShowPhotoActivity.class, intent).setup().get();

        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.text_count)).getText().toString());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.photo_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The viewer's page at index 1 is found by the tag "tag_iv1". The click on it comes only
        // after its image is drawn; no assertion follows it.
        android.widget.ImageView photo = (android.widget.ImageView) pager.findViewWithTag("tag_iv1");
        UserFlow.waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
    }

    @Test
    public void theAdmirersListShowsWhoLikedATopic() throws Exception {
        ForumSingleActivity topic = open("5001");

        header(topic).zanPersonView.performClick();
        Intent intent = shadowOf(topic).getNextStartedActivity();
        assertEquals(TopicZanListActivity.class.getName(), intent.getComponent().getClassName());
        TopicZanListActivity admirers = Robolectric.buildActivity(TopicZanListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) admirers.findViewById(R.id.mutiRecyclerView);
        // Waits for at least two rows of admirers, then lays them out so their texts can be read.
        UserFlow.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        UserFlow.layOut(list);
        // newest first, by the names the users have now (other screens' tests may rename them)
        List<String> names = new ArrayList<>();
        // Nicks are read from the server's users store in the order expected on screen, 1004 then
        // 1003. If a uid had no user row, names.get(1) would throw.
        for (String uid : new String[]{"1004", "1003"}) {
            for (com.google.gson.JsonElement user : StandInServer.get().store().all("users")) {
                if (uid.equals(user.getAsJsonObject().get("uid").getAsString())) {
                    names.add(user.getAsJsonObject().get("nick").getAsString());
                }
            }
        }
        List<String> shown = texts(list);
        // Both nicks must be shown, 1004's before 1003's; the shown texts go into the failure
        // message.
        assertTrue(shown.toString(), shown.indexOf(names.get(0)) >= 0 && shown.indexOf(names.get(0)) < shown.indexOf(names.get(1)));
        assertEquals("5001", StandInServer.get().last(HOST, "/topic/get_admire_list").param("tid"));
    }

    @Test
    public void aVoiceReplyPlaysThroughTheAppCourier() throws Exception {
        ForumSingleActivity topic = open("5001");
        // The client is made through Courier, the same route by which the voice view starts
        // playback.
        AppCourierClient app = Courier.getInstance().createClient(AppCourierClient.class);

        // The voice file is fetched once, from the voice host at /6003.wav, and play starts and
        // later ends.
        row(topic, "6003").findViewById(R.id.my_voice_view).performClick();
        UserFlow.waitFor(app::isVoicePlaying);
        assertEquals(1, StandInServer.get().requests("voice.forum.example", "/6003.wav").size());
        UserFlow.waitFor(() -> !app.isVoicePlaying());
    }

    @Test
    public void deletingOnesOwnReplyTakesItsRowOff() throws Exception {
        signIn("1001");
        ForumSingleActivity topic = open("5002");
        // Two replies by uid 1001 go straight into the server's posts store for topic 5002, after
        // the screen has opened.
        for (String post : new String[]{"{pid: '6012', tid: '5002', uid: '1001', oid: '2', content: '那我每天怠速一分钟', ctime: '1767319200'}",
                "{pid: '6013', tid: '5002', uid: '1001', oid: '3', content: '今天试了，确实可以', ctime: '1767322800'}"}) {
            // JsonParser accepts the single-quoted keys and values; the empty img and admirers
            // arrays are added because the strings leave those fields out.
            JsonObject reply = com.google.gson.JsonParser.parseString(post).getAsJsonObject();
            reply.add("img", new com.google.gson.JsonArray());
            reply.add("admirers", new com.google.gson.JsonArray());
            StandInServer.get().store().all("forum_posts").add(reply);
        }
        // The sort action fetches the replies again, so the two new posts appear next to the
        // existing one.
        menu(topic, R.id.sub_menu_sort);
        UserFlow.waitFor(() -> replies(topic).size() == 3);

        // Deleting one's own reply asks for a confirmation; once confirmed, post_del goes out and
        // the row leaves the list.
        row(topic, "6012").findViewById(R.id.right_zero_tv).performClick();
        confirm();
        UserFlow.waitFor(() -> replies(topic).size() == 2);
        assertEquals("6012", StandInServer.get().last(HOST, "/post/post_del").param("pid"));
        // The list is laid out again so texts reads the rows left after the removal.
        UserFlow.layOut(list(topic));
        List<String> shown = texts(list(topic));
        assertFalse(shown.toString(), shown.contains("那我每天怠速一分钟"));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("今天试了，确实可以", "电喷车怠速一分钟就可以走了，慢慢开就是热车。")));
    }

    @Test
    public void aVoteAndAnAcceptedAnswerReachTheServer() throws Exception {
        signIn("1002");
        ForumSingleActivity vote = open("5005");
        // The options view holds a CheckBox per option and, as its last child, the submit button.
        ViewGroup options = header(vote).normalRankView;
        ((android.widget.CheckBox) options.getChildAt(0)).setChecked(true);
        options.getChildAt(options.getChildCount() - 1).performClick();
        UserFlow.waitFor(() -> StandInServer.get().last(HOST, "/vote/add") != null && "操作成功".equals(tip()));
        // The checked option's id is sent as a JSON array in oid.
        assertEquals("[\"71\"]", StandInServer.get().last(HOST, "/vote/add").param("oid"));
        assertEquals("5005", StandInServer.get().last(HOST, "/vote/add").param("tid"));

        // Signed in as 1004 on question 5006, the reply's second button reads as the accept
        // action.
        signIn("1004");
        ForumSingleActivity question = open("5006");
        TextView accept = (TextView) row(question, "6051").findViewById(R.id.right_one_tv);
        assertEquals("采纳", accept.getText().toString());
        accept.performClick();
        UserFlow.waitFor(() -> "采纳成功".equals(tip()));
        assertEquals("6051", StandInServer.get().last(HOST, "/topic/set_good_answer").param("pid"));
        // After the accept, the row shows the best-answer mark.
        assertEquals(View.VISIBLE, row(question, "6051").findViewById(R.id.best_answer_iv).getVisibility());
    }

    @Test
    public void sharingATopicToWeChatSaysItWasShared() throws Exception {
        ForumSingleActivity topic = open("5001");
        // WeChat must count as installed before the share dialog is opened, or its button does not
        // take the share there.
        ShareTestSupport.installWeChat();

        topic.findViewById(R.id.share_icon_iv).performClick();
        ShareTestSupport.idle();
        ShareTestSupport.tap(ShadowDialog.getLatestDialog(), "微信");
        // The request is rebuilt from the bundle handed to WeChat, so its title and web page can
        // be checked.
        SendMessageToWX.Req req = new SendMessageToWX.Req(ShareTestSupport.openedInWeChat());
        assertEquals("提车一个月，说说首保的经验", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("web/byctime?app=DemoApp&tid=5001"));

        // An ERR_OK answer from WeChat brings up the shared tip.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        ShareTestSupport.weChatAnswers(resp);
        assertEquals("分享成功", tip());
    }

    @Test
    public void aReplySentFromTheComposerShowsOnTop() throws Exception {
        ForumSingleActivity topic = open("5002");
        // The reply carries one picture and becomes the first listed reply.
        ReplyToMeModel reply = new com.google.gson.Gson().fromJson(
                "{pid: '6099', tid: '5002', uid: '1004', oid: '9', content: '热车半分钟就够了', ctime: '1767330000', type: '0',"
                + " img: [{url: 'http://pictures.example/upload/1.jpg', description: ''}]}", ReplyToMeModel.class);
        // The topic model's posts value, "9", becomes the comment count shown.
        com.dratetia.libraries.clforum.model.forum.ForumTopicModel sent = new com.google.gson.Gson().fromJson(
                "{tid: '5002', posts: '9'}", com.dratetia.libraries.clforum.model.forum.ForumTopicModel.class);

        // what the upload service broadcasts once the reply is in
        android.support.v4.content.LocalBroadcastManager.getInstance(topic).sendBroadcast(new Intent("action_send_reply_end")
                .putExtra("topics_model", reply).putExtra("reply_topic_model", sent));
        // The LocalBroadcastManager delivers on the main looper, so idling runs the screen's
        // receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6099", replies(topic).get(0));
        assertTrue(texts(row(topic, "6099")).contains("热车半分钟就够了"));
        RecyclerView pictures = (RecyclerView) row(topic, "6099").findViewById(R.id.my_img_view);
        // The picture list must hold one laid-out row with a height, not only an adapter item.
        assertTrue(pictures.getChildCount() == 1 && pictures.getHeight() > 0);
        assertEquals("9", ((TextView) topic.findViewById(R.id.comment_text)).getText().toString());
    }
}
