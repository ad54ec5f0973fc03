/*
 * Opens a login screen when UserPrefs reports no signed-in user, and reports the outcome to one
 * LoginListener at a time. The listener is held on the singleton, and a local broadcast receiver
 * is registered while a login is pending. A success or cancel broadcast calls the listener once,
 * clears it and unregisters the receiver. loginPending keeps the receiver from being registered
 * twice.
 */
package cn.branonex.chelunheadline.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.ui.login.PassiveLoginActivity;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.support.common.utils.DebugLog;

/**
 * 登录工具类，辅助登录的启动和回调
 * <ol>
 * <li>请求登录：{@link #requireLogin}</li>
 * <li>取消登录：{@link #cancelLogin} 放在返回键事件中</li>
 * <li>清理监听：{@link #clearLogin} 放在页面销毁时调用</li>
 * </ol>
 */
public class LoginHelper {
    private static LoginHelper instance;
    /**
     * True from register until unregister; cancelLogin does not change it.
     */
    private boolean loginPending;

    private LoginHelper() {
        // ignore
    }

    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    private LoginListener loginListener;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log("LoginUtils BroadcastReceiver onReceive" + loginListener);
            if ("receiver_login_success".equals(intent.getAction())) {
                if (loginListener != null) {
                    loginListener.success();
                    // The listener is dropped after one call, so a later broadcast cannot trigger
                    // it again.
                    loginListener = null;
                } else {
                    DebugLog.log("LoginUtils OnLoginListener is null");
                }
                // Unregistering also resets loginPending, so the next requireLogin registers
                // afresh.
                unregister(context);
            } else if ("action_login_cancel".equals(intent.getAction())) {
                if (loginListener != null) {
                    loginListener.cancel();
                    loginListener = null;
                }
                unregister(context);
            }
        }
    };

    /**
     * 检查登录状态并打开登录页面
     *
     * @return true 已登录
     */
    public boolean requireLogin(Context context, LoginListener listener) {
        // Uses the slide-from-bottom transition and request code 0, which means a plain
        // startActivity.
        return requireLogin(context, listener, ANIM_BOTTOM, 0);
    }

    private static final int ANIM_BOTTOM = 100;
    private static final int ANIM_FADE = 101;

    /**
     * 检查登录状态并打开登录页面
     *
     * @return true 已登录
     */
    public boolean requireLogin(Context context, LoginListener listener, int anim, int requestCode) {
        boolean logined = true;
        if (!UserPrefs.isLoggedIn(context)) {
            // A new call replaces any earlier listener, even with null, and the receiver stays as
            // it is if a login is already pending.
            this.loginListener = listener;
            if (loginListener != null && !loginPending) {
                register(context);
                loginPending = true;
            }
            Intent intent = new Intent(context, LoginActivity.class);
            if (context instanceof Activity) {
                // Only an Activity with a positive request code gets startActivityForResult. Other
                // contexts need FLAG_ACTIVITY_NEW_TASK to start an activity from outside an
                // activity.
                if (requestCode > 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Transitions apply only to an Activity context, and anim values other than
            // ANIM_BOTTOM or ANIM_FADE keep the system default.
            if (context instanceof Activity) {
                if (anim == ANIM_BOTTOM) {
                    ((Activity) context).overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_nothing);
                } else if (anim == ANIM_FADE){
                    ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.activity_nothing);
                }
            }
            logined = false;
        }
        return logined;
    }

    /**
     * 检查登录状态并打开登录页面
     *
     * @return true 已登录
     */
    public boolean requireLoginPassive(Context context, String loginReason, LoginListener listener) {
        boolean logined = true;
        if (!UserPrefs.isLoggedIn(context)) {
            this.loginListener = listener;
            if (loginListener != null && !loginPending) {
                register(context);
                loginPending = true;
            }
            // Same listener handling as requireLogin, but the passive login screen gets the reason
            // text, and no animation or request code is set here.
            PassiveLoginActivity.start(context, loginReason);
            logined = false;
        }
        return logined;
    }

    public void cancelLogin() {
        // Notifies the listener directly, without a broadcast, and leaves the receiver registered;
        // clearLogin is what unregisters it.
        if (loginListener != null) {
            loginListener.cancel();
        }
        loginListener = null;
    }

    public void clearLogin(Context context) {
        this.loginListener = null;
        unregister(context);
    }

    private void unregister(Context context) {
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(loginReceiver);
        loginPending = false;
    }

    private void register(Context context) {
        IntentFilter filter = new IntentFilter("receiver_login_success");
        filter.addAction("action_login_cancel");
        // Registration uses the application context, and both actions reach the one receiver
        // above.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(loginReceiver, filter);
    }

    public static abstract class LoginListener {
        public void success() {}

        public void cancel() {}

        public void back(boolean isBack){}
    }
}
