/*
 * Base activity for the feedback screens that fixes the order of shared setup in onCreate. A
 * subclass hook runs before super.onCreate. Then the layout from getLayoutId is set, the toolbar's
 * navigation click is wired to onBackPressed, and a local broadcast receiver is registered if the
 * subclass filled the shared IntentFilter. Resume and pause are reported to StatsAgent, and the
 * soft keyboard is hidden on pause. On destroy the tips dialog is cancelled and the receiver is
 * unregistered. A broadcast with the action "receiver_finish_activity" closes the activity; every
 * other broadcast goes to onBroadcastReceived.
 */
package com.dratetia.module.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.branonex.stats.StatsAgent;

import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Activity的父类
 * 应对Activity的共同行为，对一些复杂行为进行封装
 */
abstract class BaseFeedbackActivity extends AppCompatActivity {

    protected ClToolbar toolbar;
    protected TipsDialog tipToast; // 通用展示样式

    protected LocalBroadcastManager broadcastManager;
    /**
     * Starts empty. Subclasses add actions to it inside shouldRegisterReceiver, and it is read
     * once, by the registration in onCreate.
     */
    private IntentFilter filter = new IntentFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so subclass work happens before the framework's own
        // onCreate.
        beforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        //layout id 是 0 时，需要自定义布局
        int layoutId = getLayoutId();
        // With id 0 no content has been set by the time the toolbar is looked up below. In that
        // case toolbar is null, and setTitle and the back wiring do nothing.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        tipToast = new TipsDialog(this);
        toolbar = (ClToolbar) findViewById(R.id.clfb_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The hook may add actions to filter before returning; the receiver is registered only
        // when it returns true.
        if (shouldRegisterReceiver(filter)) {
            broadcastManager.registerReceiver(receiver, filter);
        }

        //设置状态栏黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The boolean result is ignored here. On a window without the extra-flags method the
            // status bar simply keeps its default look.
            setStatusBarDarkMode(getWindow(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Hidden before super.onPause, while the focused view is still available to supply a
        // window token.
        hideKeyboard();
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from cancelling the dialog is swallowed, so the receiver below is still
        // unregistered.
        try {
            if (tipToast != null) {
                tipToast.cancel();
            }
        } catch (Exception e) {
            // 忽略
        }

        // This runs whether or not shouldRegisterReceiver returned true in onCreate.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * 在super.onCreate之前调用，子类可复写做对应的处理
     */
    protected void beforeCreate(Bundle savedInstanceState) {
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes only to the toolbar; super.setTitle is never called, so without a toolbar
        // the call has no effect.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    // 判断Activity是否不再活动状态
    protected final boolean isFinishedOrDestroyed() {
        // Below API 17 only isFinishing is available; isDestroyed was added in API 17, hence the
        // version check.
        boolean result = isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 在Android 4.2以上的活动可以判断isDestroyed
            result = result || isDestroyed();
        }
        return result;
    }

    // 子类可以通过复写这个方法来控制使用什么样的layout
    protected abstract int getLayoutId();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The default returns false, so no receiver is registered. Subclasses that want broadcasts add
     * actions to filter and return true.
     */
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected void onBroadcastReceived(Intent intent) {
    }

    /**
     * The finish action is handled here before subclasses see it; any other action is forwarded.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals accepts a null action, which falls through to onBroadcastReceived.
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
            } else {
                onBroadcastReceived(intent);
            }
        }
    };

    protected void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public ClToolbar getToolbar() {
        return toolbar;
    }

    /**
     * 设置状态栏字体图标为深色（MIUI）
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public boolean setStatusBarDarkMode(Window window, boolean dark) {
        // True only when the class lookup, the field read, the method lookup and the invoke all
        // succeed. Any exception along the way yields false.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is not used for the read.
                darkModeFlag = field.getInt(layoutParams);
                // The method is looked up on the runtime class of the window, not on Window
                // itself.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception ignored) {
                result = false;
            }
        }
        return result;
    }

}
