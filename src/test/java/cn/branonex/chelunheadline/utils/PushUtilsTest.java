/*
 * Builds a push message whose after_open is go_custom and whose custom field carries a JSON
 * payload. It hands the message straight to the click handler that the app registered on
 * PushAgent, as a tap on the notification would, and then reads the starts that Robolectric
 * recorded. A payload with an L link starts the home screen and then the browser with the link in
 * news_url; a payload without one starts the start page.
 */
package cn.branonex.chelunheadline.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.ui.StartPageActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * A push notification's click, handled by the handler that AppInitializer's PushUtils.initPush sets.
 */
@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    private static void click(Application app, String custom) throws Exception {
        // The body carries every field a notification message is built with; only custom changes
        // between calls.
        JSONObject body = new JSONObject().put("after_open", "go_custom").put("custom", custom)
                .put("ticker", "t").put("title", "t").put("text", "t");
        // The registered handler is cast to UmengNotificationClickHandler so that
        // dealWithCustomAction can be called directly.
        UMessage message = new UMessage(new JSONObject().put("msg_id", "1")
                .put("display_type", "notification").put("body", body));
        ((UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler())
                .dealWithCustomAction(app, message);
    }

    @Test
    public void clickWithALinkOpensHomeThenTheBrowserElseTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        click(app, "{\"T\":0,\"L\":\"http://news.example/a.html\"}");
        // the most recent start comes first: the browser over the home screen
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/a.html", web.getStringExtra("news_url"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With no L field, the only start checked is StartPageActivity.
        click(app, "{\"T\":0}");
        assertEquals(StartPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
