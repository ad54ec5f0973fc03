/*
 * Tests the user page, the settings screen and the about screen against StandInServer. setUp
 * records every local login and logout broadcast in broadcasts. logIn writes tokens and a user
 * straight into UserPrefs, with no request. The helpers read the page's menu from its
 * FooterAdapter and the laid-out rows' views. The tests check the menu before and after a login
 * broadcast, what the sign-out dialog does to prefs, broadcasts and the server, and the version
 * that the about screen shows.
 */
package cn.branonex.chelunheadline.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.FooterAdapter;
import cn.branonex.chelunheadline.model.ItemInfo;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private Application app;
    /**
     * Filled by the receiver that setUp registers. JUnit makes a new instance for each test, so
     * each test starts with an empty list.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /** Before the application starts, so that its start already reaches the stand-in. */
    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One receiver takes both actions and keeps only each action's name, in the order they
        // arrive.
        IntentFilter filter = new IntentFilter("receiver_login_success");
        filter.addAction("receiver_loginout_success");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * The uid and nick stored here are what the signed-in header row is later read back as.
     */
    private void logIn() {
        UserPrefs.saveTokens(app, "standin-ac-test", "standin-rf-test", 3600);
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setNick("车友小王");
        UserPrefs.saveUserInfo(app, user);
    }

    /** The menu's rows: the user header, then each row's text. */
    private static List<String> rows(RecyclerView list) {
        FooterAdapter adapter = (FooterAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // An ItemInfo row gives its text. Any other item, such as the header, gives its
            // class's simple name, which is why index 0 reads "UserInfo".
            rows.add(item instanceof ItemInfo ? ((ItemInfo) item).getInfo() : item.getClass().getSimpleName());
        }
        return rows;
    }

    private static String headerName(RecyclerView list) {
        UserFlow.layOut(list);
        // The header must be child 0, so the list has to be at its top when this is called.
        return ((TextView) list.getChildAt(0).findViewById(R.id.uname)).getText().toString();
    }

    /** The titles of the rows that show the update tip, as laid out. */
    private static List<String> tipped(RecyclerView list) {
        UserFlow.layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tip = list.getChildAt(i).findViewById(R.id.updateTipsView);
            // Rows without the tip view, such as the header, return null and are passed over. A
            // tip that is GONE or INVISIBLE also counts as not shown.
            if (tip != null && tip.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
            }
        }
        return rows;
    }

    /** The page's update check (the stand-in tells of a new release) marks 当前版本, and only it, signed out and signed in; its tap then takes the market's path. */
    @Test
    public void userPageListsItsRowsLoggedOutThenLoggedIn() throws Exception {
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerContent);

        // Signed out, the menu has three entries: the header, feedback, and the version row.
        List<String> loggedOut = rows(list);
        assertEquals(3, loggedOut.size());
        assertEquals("UserInfo", loggedOut.get(0));
        assertEquals("意见反馈", loggedOut.get(1));
        assertTrue(loggedOut.get(2).startsWith("当前版本 "));
        assertEquals("未登录", headerName(list));
        // The update check's answer comes back off the main thread. Each round sleeps 20 ms of
        // real time and then runs the posted messages, for about 5 s in all.
        for (int i = 0; i < 250 && tipped(list).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("当前版本 1.0.0"), tipped(list));

        // The login is stored before it is announced, because the rows change on the broadcast and
        // the header then shows the stored user.
        logIn();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("receiver_login_success"));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> loggedIn = rows(list);
        // Signed in, two reply rows come in after the header, which makes five rows.
        assertEquals(5, loggedIn.size());
        assertEquals("我的回复", loggedIn.get(1));
        assertEquals("回复我的", loggedIn.get(2));
        assertEquals("车友小王", headerName(list));
        assertEquals(Arrays.asList("当前版本 1.0.0"), tipped(list));
        // Child 4 is the version row, the last of the five. The toast shows that tapping it tried
        // the market's path and found no app to handle it.
        list.getChildAt(4).performClick();
        assertEquals("没有找到软件市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheUser() throws Exception {
        logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View signOut = settings.findViewById(R.id.signOutButton);
        assertEquals(View.VISIBLE, signOut.getVisibility());

        // The click only opens a confirmation dialog. Nothing is cleared until its positive button
        // is pressed.
        signOut.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the sign-out completes off the main thread, so this waits
        // up to about 4 s (200 rounds of 20 ms).
        for (int i = 0; i < 200 && !settings.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(settings.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(app));
        // loadUserInfo still returns an object after sign-out; its empty nick is what shows the
        // user was cleared.
        assertEquals("", UserPrefs.loadUserInfo(app).getNick());
        assertTrue(broadcasts.contains("receiver_loginout_success"));
        // This shows that the logout request reached the server, not only that local state was
        // dropped.
        assertNotNull(StandInServer.get().last("passport.api.example", "/api_v2/logout"));
    }

    /** The user page's 设置, then 关于本应用: the app's icon and name, and the version that the page's row shows. */
    @Test
    public void aboutShowsTheAppsIconNameAndVersion() {
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Menu item id 0 starts SettingActivity, as the next call asserts.
        page.getToolbar().getMenu().performIdentifierAction(0, 0);
        SettingActivity settings = UserFlow.next(page, SettingActivity.class).get();
        settings.findViewById(R.id.rlAbout).performClick();
        AboutActivity about = UserFlow.next(settings, AboutActivity.class).get();

        assertEquals(R.drawable.clforum_ic_launcher, shadowOf(((ImageView) about.findViewById(R.id.ivAppIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Headline", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        // The version is read from the page's own last menu row, so this checks that both screens
        // show the same string.
        List<String> rows = rows((RecyclerView) page.findViewById(R.id.recyclerContent));
        assertEquals("当前版本 1.0.0", rows.get(rows.size() - 1));
        assertEquals("当前版本 1.0.0", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
    }
}
