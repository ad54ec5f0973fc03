/*
 * Drives LoginActivity under Robolectric against the StandInServer, which is started once for the
 * class. Each test opens the login screen through fromHomeUserEntry and picks SMS or password
 * login with mode(). It then types, clicks and checks the result code, what UserPrefs holds, the
 * dialogs and toasts shown, and the requests the server recorded. The public static helpers (mode,
 * logInWithPassword, smsCode, imageCode) let other tests reuse the same steps, and sent reads
 * codes back from the server's store by phone. A local receiver registered before every test
 * collects the actions of login-success broadcasts, so a test can count them.
 */
package cn.branonex.chelunheadline.ui.login;

import static cn.branonex.chelunheadline.ui.user.UserFlow.fromHomeUserEntry;
import static cn.branonex.chelunheadline.ui.user.UserFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayList;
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
public class LoginActivityTest {

    /**
     * The Robolectric application, read again in every setUp; UserPrefs reads and writes in the
     * tests go through it.
     */
    private Application app;
    /**
     * Filled by the receiver registered in setUp. JUnit makes a new instance for every test, so
     * the list starts empty and a size of 1 means exactly one success broadcast in that test.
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
        // Registered before any activity is built, so a success broadcast sent while the login
        // screen finishes is already caught; only the filtered action reaches the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("receiver_login_success"));
    }

    /**
     * The toolbar's switch turns the screen to SMS-code or password login (R.string.login_via_*);
     * the screen starts in the mode that the config's "qcp_602_login_status" names.
     */
    public static void mode(LoginActivity login, int modeName) {
        // Walks only the direct children of the navigationBar group and clicks every TextView
        // whose text equals the given string. If no child matches, nothing is clicked and the
        // screen keeps the mode it started in.
        ViewGroup toolbar = (ViewGroup) login.findViewById(R.id.navigationBar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && login.getString(modeName).equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
    }

    /** Types the phone and password and taps login; waits for the passport's answer. */
    public static void logInWithPassword(final LoginActivity login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        // The button is read once and captured by the lambda below. The wait ends either when the
        // button is enabled again, as after a refused attempt, or when the activity is finishing,
        // as after a success.
        final View button = login.findViewById(R.id.login_btn);
        button.performClick();
        waitFor(() -> button.isEnabled() || login.isFinishing());
    }

    /** The text of the tip that the login screen shows last. */
    private static String tip() {
        // Reads the clui tips text view inside the most recent dialog Robolectric tracked; if no
        // dialog was shown, getLatestDialog gives null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dratetia.libraries.clui.R.id.clui_tips_text)).getText().toString();
    }

    /** The last code of this kind that the stand-in sent for the phone (as the phone would show it). */
    private static String sent(String kind, String phone) {
        // Every stored record of the kind is scanned and code is overwritten on each phone match,
        // so the last matching record wins. For example, two codes sent to one phone return the
        // second. The result is null when none match.
        String code = null;
        for (JsonElement e : StandInServer.get().store().all(kind)) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        return code;
    }

    public static String smsCode(String phone) {
        // SMS codes are kept under the sms_codes kind.
        return sent("sms_codes", phone);
    }

    public static String imageCode(String phone) {
        // Image captcha answers are kept under the image_captchas kind.
        return sent("image_captchas", phone);
    }

    @Test
    public void passwordLoginStoresTheTokensAndBroadcastsSuccess() throws Exception {
        LoginActivity login = fromHomeUserEntry(LoginActivity.class).get();
        mode(login, R.string.login_via_password);
        logInWithPassword(login, "13800000001", "secret1");
        // The helper's wait may also end on the button, so this second wait makes the assertions
        // depend on the screen actually finishing.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Checked by prefix, so the token must be one the server issued, not just any non-empty
        // value.
        assertTrue(UserPrefs.getAcToken(app).startsWith("standin-ac-"));
        assertEquals("车友小王", UserPrefs.loadUserInfo(app).getNick());
        // Exactly one broadcast; sending it twice on one login would fail here.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void smsSignInWithTheCodeSentChangesTheHomeAvatar() throws Exception {
        // The home screen is built here, not inside the helper, so its avatar drawable can be
        // captured before login and compared by identity afterwards.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView avatar = (ImageView) home.findViewById(R.id.user_button_img);
        final Drawable loggedOut = avatar.getDrawable();
        // This overload starts the login screen from the given home instance, so the avatar
        // watched below belongs to the same screen.
        final LoginActivity login = fromHomeUserEntry(home, LoginActivity.class).get();
        mode(login, R.string.login_via_captcha);
        ((EditText) login.findViewById(R.id.edittext_phone)).setText("13900000001");
        login.findViewById(R.id.textview_send_captcha).performClick();
        // the code is kept when the stand-in sends it; the button counts down once the app has the answer
        waitFor(() -> smsCode("13900000001") != null && !login.findViewById(R.id.textview_send_captcha).isEnabled());
        // "收不到?" shows 20 s later: the code again, by a voice call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, login.findViewById(R.id.textview_can_not_receive).getVisibility());
        login.findViewById(R.id.textview_can_not_receive).performClick();
        waitFor(() -> "发送成功,请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
        // The voice request is the last get_sms_captcha call, so its voice parameter tells it
        // apart from the earlier text-message request.
        assertEquals("1", StandInServer.get().last("passport.api.example", "/api_v2/get_sms_captcha").param("voice"));
        ((EditText) login.findViewById(R.id.edittext_captcha)).setText(smsCode("13900000001"));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("车友0001", UserPrefs.loadUserInfo(app).getNick());
        assertTrue(UserPrefs.isLoggedIn(app));
        // The avatar changes after the login screen has finished, so the test waits for a
        // different drawable object instead of asserting at once.
        waitFor(() -> avatar.getDrawable() != loggedOut);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = fromHomeUserEntry(LoginActivity.class).get();
        mode(login, R.string.login_via_password);
        logInWithPassword(login, "13800000003", "wrong");

        // A refusal keeps the screen open, shows the server's message as a tip and leaves the user
        // logged out.
        assertFalse(login.isFinishing());
        assertEquals("手机号或密码错误", tip());
        assertFalse(UserPrefs.isLoggedIn(app));
    }

    @Test
    public void emptyOrMalformedPhoneAndEmptyPasswordAreRefused() throws Exception {
        // Counted before the clicks, so the last assertion proves that the invalid phones sent no
        // request, whatever earlier tests sent.
        int smsRequests = StandInServer.get().requests("passport.api.example", "/api_v2/get_sms_captcha").size();
        LoginActivity login = fromHomeUserEntry(LoginActivity.class).get();
        mode(login, R.string.login_via_captcha);
        login.findViewById(R.id.textview_send_captcha).performClick();
        // An empty phone is refused before any request, so the tip is already there without a
        // wait.
        assertEquals("手机号码不能为空", tip());
        ((EditText) login.findViewById(R.id.edittext_phone)).setText("12800000001");
        login.findViewById(R.id.textview_send_captcha).performClick();
        // A phone the app's own check refuses gives a different tip, also without a request.
        assertEquals("手机号码不合法，请重新输入", tip());

        mode(login, R.string.login_via_password);
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000001");
        // In password mode the button stays disabled until both the phone and the password are
        // filled.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals(smsRequests, StandInServer.get().requests("passport.api.example", "/api_v2/get_sms_captcha").size());
    }

    @Test
    public void afterFailedLoginsTheImageCaptchaIsAskedAndAnswered() throws Exception {
        final LoginActivity login = fromHomeUserEntry(LoginActivity.class).get();
        mode(login, R.string.login_via_password);
        // Two wrong passwords for one phone make the third attempt ask for an image captcha. Even
        // the right password then leaves the screen open, as the assertion below checks.
        logInWithPassword(login, "13800000002", "wrong");
        logInWithPassword(login, "13800000002", "wrong");
        logInWithPassword(login, "13800000002", "secret2");

        // The captcha dialog is the latest one shown, and its image loads asynchronously, hence
        // the wait on its drawable.
        final Dialog captcha = ShadowDialog.getLatestDialog();
        waitFor(() -> ((ImageView) captcha.findViewById(R.id.imageview_captcha)).getDrawable() != null);
        assertFalse(login.isFinishing());
        ((EditText) captcha.findViewById(R.id.edittext_captcha)).setText(imageCode("13800000002"));
        // The answer typed above is read back from the server's store for this phone, and OK sends
        // the login again with it.
        captcha.findViewById(R.id.textview_ok).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("小李", UserPrefs.loadUserInfo(app).getNick());
        // The captcha dialog must be dismissed once the login succeeds.
        assertFalse(captcha.isShowing());
    }

    @Test
    public void aBannedUserIsShownTheAppealDialog() throws Exception {
        LoginActivity login = fromHomeUserEntry(LoginActivity.class).get();
        mode(login, R.string.login_via_password);
        logInWithPassword(login, "13800000004", "secret4");

        // For a banned user the server's answer opens an AlertDialog instead of finishing the
        // screen; the cast fails if another dialog type is the latest.
        AlertDialog banned = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(banned.isShowing());
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(app));
        // the appeal goes by mail: this machine has no mail app
        banned.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有找到邮件程序", ShadowToast.getTextOfLatestToast());
    }
}
