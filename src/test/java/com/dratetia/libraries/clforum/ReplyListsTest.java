package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.branonex.chelunheadline.ui.user.UserActivity;
import cn.branonex.chelunheadline.ui.user.UserFlow;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dratetia.libraries.clforum.model.dratetia.ReplyMeMsgModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.widget.list.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * "My replies" and "replies to me" (ContainerActivity), as the signed-in user page's rows open them
 * through the forum courier.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyListsTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    /** The user page's row with the text, tapped: the list it opens, once its page is in. */
    private static ContainerActivity fromUserPage(String rowText) throws Exception {
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) page.findViewById(cn.branonex.chelunheadline.R.id.recyclerContent);
        UserFlow.layOut(rows);
        // Every child whose texts contain rowText is clicked; if none matches, no activity is
        // started and the intent read below is null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(rowText)) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // A count of one or less is treated as not loaded yet; the layout pass after it creates
        // the row views that row() and texts() read.
        UserFlow.waitFor(() -> list(screen).getAdapter().getItemCount() > 1);
        UserFlow.layOut(list(screen));
        return screen;
    }

    private static RecyclerView list(ContainerActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.mutiRecyclerView);
    }

    /** The pids of the replies listed, in order. */
    private static List<String> replies(ContainerActivity screen) {
        List<String> pids = new ArrayList<>();
        for (Object item : ((HeaderFooterAdapter) list(screen).getAdapter()).getItems()) {
            // Every adapter item is cast to ReplyMeMsgModel, so an item of another type in the
            // list would throw here.
            pids.add(((ReplyMeMsgModel) item).getPid());
        }
        return pids;
    }

    /** The row of a reply, scrolled into view. */
    private static View row(ContainerActivity screen, String pid) {
        // An unlisted pid gives -1, and the holder lookup below then has no row to return.
        int position = replies(screen).indexOf(pid);
        list(screen).scrollToPosition(position);
        // Scrolling alone does not attach the row; this layout pass binds the holder for the
        // position before it is looked up.
        UserFlow.layOut(list(screen));
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myRepliesListWhatTheSignedInUserReplied() throws Exception {
        ForumTopicTest.signIn("1001");
        ContainerActivity mine = fromUserPage("我的回复");

        // Checks the list's own request: the last call to the user-post path carried uid 1001, the
        // user signed in above.
        assertEquals("1001", StandInServer.get().last("forum.example", "/user/post").param("uid"));
        List<String> pids = replies(mine);
        // Both pids must be listed, 6004 before 6001; the list's text is the failure message.
        assertTrue(pids.toString(), pids.indexOf("6004") >= 0 && pids.indexOf("6004") < pids.indexOf("6001"));
        assertTrue(texts(row(mine, "6004")).containsAll(Arrays.asList("谢谢楼主，学到了", "回复话题：提车一个月，说说首保的经验[图片]", "朗逸车友会")));
        // The alert view stays hidden once replies are in.
        assertEquals(View.GONE, mine.findViewById(R.id.alertview).getVisibility());
    }

    @Test
    public void aReplyPostedWithAPictureShowsTheUploadedPhotoInMyReplies() throws Exception {
        new ForumPostTest().signedInWithNoDrafts(); // no draft of an earlier test is sent with it
        ForumTopicTest.signIn("1001");
        // The broadcast list is taken before the reply is queued, so the end broadcast cannot
        // arrive unseen; the wait below ends once it holds one.
        List<Intent> sent = ForumPostTest.broadcasts("action_send_reply_end");
        ForumPostTest.queueReply("reply-red", "红色的车", null, ForumPostTest.picture("red.jpg", 300, 200));
        ForumPostTest.runStartedService();
        UserFlow.waitFor(() -> !sent.isEmpty());
        // The posted reply's pid comes from the first end broadcast's topics_model extra and is
        // used to find its row in the list.
        String pid = sent.get(0).<ReplyToMeModel>getParcelableExtra("topics_model").getPid();

        ContainerActivity mine = fromUserPage("我的回复");
        ImageView picture = (ImageView) ((ViewGroup) row(mine, pid).findViewById(R.id.show_img)).getChildAt(0);
        // The image view is polled until it holds a TransitionDrawable; its layer 1 is the
        // incoming loaded bitmap read next.
        UserFlow.waitFor(() -> picture.getDrawable() instanceof TransitionDrawable);
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) picture.getDrawable()).getDrawable(1)).getBitmap();
        // Samples the centre pixel of the shown bitmap; for a 300 by 200 bitmap that is (150,
        // 100).
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Red above 200 and green below 60 tell the uploaded red picture from a placeholder; the
        // hex pixel is the failure message.
        assertTrue(Integer.toHexString(pixel), android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) < 60);
    }

    @Test
    public void repliesToMeListWhatOthersRepliedAndOpenTheTopicAtThatFloor() throws Exception {
        ForumTopicTest.signIn("1001");
        ContainerActivity toMe = fromUserPage("回复我的");

        List<String> pids = replies(toMe);
        // 6011 must come before 6002 in the list of replies to the user.
        assertTrue(pids.toString(), pids.indexOf("6011") >= 0 && pids.indexOf("6011") < pids.indexOf("6002"));
        assertTrue(texts(row(toMe, "6002")).containsAll(Arrays.asList("我是五千公里做的，这是保养单。", "回复我的：首保一般多少公里做合适？")));
        assertEquals(View.GONE, toMe.findViewById(R.id.alertview).getVisibility());

        // Tapping reply 6002's row starts the topic screen; the topic's first four replies must
        // begin at 6002, the floor that was tapped.
        row(toMe, "6002").performClick();
        ForumSingleActivity topic = ForumTopicTest.open(shadowOf(toMe).getNextStartedActivity());
        assertEquals(Arrays.asList("6002", "6003", "6004", "6005"), ForumTopicTest.replies(topic).subList(0, 4));
    }

    @Test
    public void aRowsReplyButtonOpensTheComposerWithItsOwnForum() throws Exception {
        ForumTopicTest.signIn("1002");
        ContainerActivity toMe = fromUserPage("回复我的");
        // newest first: replies in 北京车友闲聊, then in 朗逸车友会, whose rows are bound after
        List<String> pids = replies(toMe);
        // Reply 6022 must be first and 6004 after it.
        assertTrue(pids.toString(), pids.indexOf("6022") == 0 && pids.indexOf("6004") > 0);
        assertTrue(texts(row(toMe, "6004")).contains("朗逸车友会"));
        // Relies on the first row still being attached after scrolling to 6004's row.
        View first = list(toMe).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(first).contains("北京车友闲聊"));

        // The reply button of the first row must carry that row's own forum name to the composer,
        // not the forum of a row bound after it.
        first.findViewById(R.id.right_one_tv).performClick();
        Intent composer = shadowOf(toMe).getNextStartedActivity();
        assertEquals(SendTopicDialogActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("北京车友闲聊", composer.getStringExtra("tag_send_dialog_forum_name"));
    }
}
