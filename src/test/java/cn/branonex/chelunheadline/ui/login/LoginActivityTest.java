package cn.branonex.chelunheadline.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("receiver_login_success"));
    }

    @Test
    public void passwordLoginStoresTheTokensAndBroadcastsSuccess() throws Exception {
        // not made visible: its icon animation restarts itself on every end and would keep the looper busy
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().start().resume().get();
        // the toolbar's switch turns the screen from SMS-code to password login
        ViewGroup toolbar = (ViewGroup) login.findViewById(R.id.navigationBar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && login.getString(R.string.login_via_password).equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();

        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserPrefs.getAcToken(app).startsWith("standin-ac-"));
        assertEquals("车友小王", UserPrefs.loadUserInfo(app).getNick());
        assertEquals(1, broadcasts.size());
    }
}
