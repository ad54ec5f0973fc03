package cn.branonex.chelunheadline.courier;

import static cn.branonex.chelunheadline.ui.login.LoginActivityTest.imageCode;
import static cn.branonex.chelunheadline.ui.login.LoginActivityTest.logInWithPassword;
import static cn.branonex.chelunheadline.ui.login.LoginActivityTest.mode;
import static cn.branonex.chelunheadline.ui.login.LoginActivityTest.smsCode;
import static cn.branonex.chelunheadline.ui.user.UserFlow.next;
import static cn.branonex.chelunheadline.ui.user.UserFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.ui.login.PassiveLoginActivity;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Sign-in asked for by another module: the app courier's client doLogin, answered through the
 * module's callback with {"state": "success" | "cancel"}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCourierLoginTest {

    /**
     * One entry per answer. Every test expects exactly one, so a second answer would fail the
     * singleton-list checks.
     */
    private final List<String> states = new ArrayList<>();
    private final CourierModule module = new CourierModule() {
        @Override
        public void onInit(CourierData data) {
            states.add(data.<String>get("state"));
        }
    };
    private Activity caller;
    private AppCourierClient client;

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** A screen of another module, and the client that it has of the app courier. */
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        client = Courier.getInstance().createClient(AppCourierClient.class);
    }

    @Test
    public void doLoginOpensTheLoginScreenAndAnswersSuccess() throws Exception {
        // false asks for the full login screen; the third test passes true and gets the passive
        // one.
        client.doLogin(caller, "clForum", false, module);
        LoginActivity login = next(caller, LoginActivity.class).get();
        mode(login, R.string.login_via_password);
        logInWithPassword(login, "13800000001", "secret1");

        // The success answer only arrives once the sign-in request has finished, so the test waits
        // for it instead of asserting at once.
        waitFor(() -> !states.isEmpty());
        assertEquals(Collections.singletonList("success"), states);
    }

    @Test
    public void aLoginLeftWithBackAnswersCancel() {
        client.doLogin(caller, "clForum", false, module);
        next(caller, LoginActivity.class).get().onBackPressed();

        // Back answers straight away, with no wait, and leaves the user signed out.
        assertEquals(Collections.singletonList("cancel"), states);
        assertFalse(UserPrefs.isLoggedIn(caller));
    }

    @Test
    public void doLoginForAResultGoesThroughThePassiveLoginsThreePages() throws Exception {
        String phone = "13900000002";
        // the passport wants an image code of this phone first
        StandInServer.get().store().object("login_failures").addProperty(phone, 2);
        // true picks the passive login, a three-page flipper: phone, then image code, then SMS
        // code.
        client.doLogin(caller, "clForum", true, module);
        final PassiveLoginActivity login = next(caller, PassiveLoginActivity.class).get();
        final ViewFlipper pages = (ViewFlipper) login.findViewById(R.id.viewflipper);

        ((EditText) login.findViewById(R.id.edittext_phone)).setText(phone);
        login.findViewById(R.id.textview_ok).performClick();
        // The image code page counts as ready once its picture has loaded into the view.
        waitFor(() -> ((ImageView) login.findViewById(R.id.imageview_image_code)).getDrawable() != null);
        assertEquals(1, pages.getDisplayedChild());
        ((EditText) login.findViewById(R.id.edittext_image_code)).setText(imageCode(phone));
        login.findViewById(R.id.textview_image_code_ok).performClick();
        waitFor(() -> pages.getDisplayedChild() == 2);
        // The SMS page shows the phone split 3-4-4 with hyphens.
        assertEquals("139-0000-0002", ((TextView) login.findViewById(R.id.textview_phone)).getText().toString());
        ((EditText) login.findViewById(R.id.edittext_captcha)).setText(smsCode(phone));
        login.findViewById(R.id.textview_captcha_ok).performClick();
        waitFor(login::isFinishing);

        assertEquals(Collections.singletonList("success"), states);
        // The saved nick is 车友 followed by the phone's last four digits, so 13900000002 gives
        // 车友0002.
        assertEquals("车友0002", UserPrefs.loadUserInfo(login).getNick());
    }
}
