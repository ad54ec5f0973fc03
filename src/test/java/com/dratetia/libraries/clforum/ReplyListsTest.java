package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.branonex.chelunheadline.ui.user.UserActivity;
import cn.branonex.chelunheadline.ui.user.UserFlow;

import java.util.Arrays;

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
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(rowText)) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        UserFlow.waitFor(() -> list(screen).getAdapter().getItemCount() > 1);
        UserFlow.layOut(list(screen));
        return screen;
    }

    private static RecyclerView list(ContainerActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.mutiRecyclerView);
    }

    @Test
    public void myRepliesListWhatTheSignedInUserReplied() throws Exception {
        ForumTopicTest.signIn("1001");
        ContainerActivity mine = fromUserPage("我的回复");

        assertEquals("1001", StandInServer.get().last("forum.example", "/user/post").param("uid"));
        String shown = texts(list(mine)).toString();
        assertTrue(shown, shown.indexOf("谢谢楼主，学到了") < shown.indexOf("首保一般多少公里做合适？"));
        assertTrue(shown, shown.contains("回复话题：提车一个月，说说首保的经验"));
        assertEquals(View.GONE, mine.findViewById(R.id.alertview).getVisibility());
    }

    @Test
    public void repliesToMeListWhatOthersRepliedAndOpenTheTopicAtThatFloor() throws Exception {
        ForumTopicTest.signIn("1001");
        ContainerActivity toMe = fromUserPage("回复我的");

        String shown = texts(list(toMe)).toString();
        assertTrue(shown, shown.indexOf("电喷车怠速一分钟就可以走了，慢慢开就是热车。") < shown.indexOf("我是五千公里做的，这是保养单。"));
        assertTrue(shown, shown.contains("回复我的：首保一般多少公里做合适？"));
        assertEquals(View.GONE, toMe.findViewById(R.id.alertview).getVisibility());

        RecyclerView list = list(toMe);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("我是五千公里做的，这是保养单。")) {
                list.getChildAt(i).performClick();
            }
        }
        ForumSingleActivity topic = ForumTopicTest.open(shadowOf(toMe).getNextStartedActivity());
        assertEquals(Arrays.asList("6002", "6003", "6004", "6005"), ForumTopicTest.replies(topic));
    }
}
