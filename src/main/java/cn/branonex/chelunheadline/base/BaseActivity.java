/*
 * Base screen for the app's activities that fixes the order of creation. beforeCreate runs ahead
 * of super.onCreate. Then the layout, push hook, application, tips dialog and toolbar are set up,
 * and the local receiver is registered if the subclass asks for it. Only after that do initViews
 * and afterCreate run. Local broadcasts either finish the screen or reach onBroadcastReceived, and
 * leaving the screen hides the keyboard, stops voice playback and reports to StatsAgent; onDestroy
 * cancels the tips dialog, unregisters the receiver and clears input-method references that point
 * at this activity.
 */
package cn.branonex.chelunheadline.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.branonex.stats.StatsAgent;
import cn.branonex.chelunheadline.CustomApplication;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.utils.PushUtils;
import cn.branonex.chelunheadline.utils.voice.VoicePlayManager;
import cn.branonex.chelunheadline.widget.toolbar.ClToolbar;

import com.dratetia.libraries.clui.StatusBarActivity;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.common.utils.DebugLog;

import java.lang.reflect.Field;

public abstract class BaseActivity extends StatusBarActivity implements View.OnClickListener {

    protected ClToolbar toolbar;
    protected CustomApplication app;
    protected final Handler handler = new Handler();
    protected TipsDialog tipsView;
    private IntentFilter intentFilter = new IntentFilter();
    protected LocalBroadcastManager localBroadcastManager;

    /**
     * Gets only the actions a subclass put in intentFilter through shouldRegisterReceiver; the
     * filter starts empty, so the finish action arrives only if the subclass added it as well.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals treats a null action as unequal, so an intent with no action goes
            // to onBroadcastReceived.
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
            } else {
                onBroadcastReceived(intent);
            }
        }
    };

    /**
     * 在init方法前调用，做一些环境准备和变化初始化
     *
     * @param savedInstanceState
     */
    protected void beforeCreate(Bundle savedInstanceState) {

    }

    /**
     * 做一些包括刷新或者初始化操作
     */
    protected void afterCreate(Bundle savedInstanceState) {

    }

    /**
     * Set up layout resource for the activity, 0 for none
     */
    protected abstract int getLayoutId();

    /**
     * Initialize the UI
     */
    protected abstract void initViews();

    /**
     * Handles received broadcasts other than the finish action
     */
    protected void onBroadcastReceived(Intent intent) {

    }

    /**
     * Fill the filter and return true to register the local receiver
     */
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view exists, so a subclass can prepare state
        // that the rest of onCreate reads.
        beforeCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        DebugLog.log(getClass().getSimpleName());

        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        PushUtils.onActivityCreate(this);
        app = (CustomApplication) getApplication();
        tipsView = new TipsDialog(this);
        // toolbar is null when the content has no navigationBar view; the listener below and
        // setTitle both check for that.
        toolbar = (ClToolbar) findViewById(R.id.navigationBar);

        if(toolbar != null) {
            // The navigation button closes the screen through finish, so the voice reset in finish
            // also runs.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The manager is kept even when no receiver is registered, and onDestroy unregisters
        // through it for every instance that reached this point.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        // initViews and afterCreate run last, so subclasses can already use app, tipsView, toolbar
        // and localBroadcastManager.
        initViews();
        afterCreate(savedInstanceState);
    }

    public void showKeyBoard(View view) {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    protected void hideKeyBoard() {
        // Goes through getFocusedView so a subclass can pick the view; with nothing focused the
        // keyboard is left alone.
        View view = getFocusedView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected View getFocusedView() {
        return getCurrentFocus();
    }

    @Deprecated
    protected void onLegacyInit() {

    }

    @Override
    public void setTitle(CharSequence text) {
        if(toolbar != null) {
            toolbar.setTitle(text);
        }
    }

    public ClToolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before super.onPause, while voice playback is stopped and
        // StatsAgent informed after it.
        hideKeyBoard();
        super.onPause();
        VoicePlayManager.getInstance(getBaseContext()).stop();
        StatsAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Resetting the voice manager here covers both the back button and the finish broadcast,
        // since both call finish.
        VoicePlayManager.getInstance(getBaseContext()).reset();
    }

    @Override
    protected void onDestroy() {
        // Any exception from cancelling the dialog is dropped so that unregistering and
        // super.onDestroy still run.
        try {
            if(tipsView != null)tipsView.cancel();
        } catch (Exception e) {
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
        fixInputMethodLeak(this); // 主动触发输入法上下文的检测，防止内存泄露
    }

    /**
     * True when the activity is finishing or, on API 17 and later, destroyed.
     */
    public final boolean isFinishingOrDestroyed() {
        boolean result = isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = result || isDestroyed();
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the three InputMethodManager fields by reflection and sets each to null when it holds
     * a View whose context is this activity. A View from any other context ends the method, so
     * later names are not checked: if mCurRootView belongs to this activity and mServedView to
     * another, the first is cleared and mNextServedView is never read. A field that cannot be
     * found or set is printed and the next name is tried.
     */
    private void fixInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        Object fieldObj;
        for (String param : arr) {
            try {
                field = imm.getClass().getDeclaredField(param);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fieldObj = field.get(imm);
                if (fieldObj != null && fieldObj instanceof View) {
                    View fieldView = (View) fieldObj;
                    if (fieldView.getContext() == context) {
                        field.set(imm, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
