/*
 * Base for forum screens, and its onCreate fixes the order subclasses rely on. beforeCreate runs,
 * then super.onCreate, then the layout from getLayoutId, the dialog, the toolbar lookup and the
 * optional local receiver, and finally initData and afterCreate. The receiver closes the screen on
 * "receiver_finish_activity" and passes every other action it was registered for to
 * onBroadcastReceived. Pause hides the keyboard and reports to StatsAgent, resume reports too, and
 * destroy cancels the dialog and unregisters the receiver.
 */
package com.dratetia.libraries.clforum;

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

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.libraries.clui.StatusBarActivity;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.common.utils.DebugLog;

/**
 * Base for forum screens: it sets the layout and a local receiver and then calls initData, so
 * subclasses find their views there.
 */
public abstract class BaseActivity extends StatusBarActivity
    implements View.OnClickListener {
    /**
     * Created in onCreate for every screen and cancelled in onDestroy.
     */
    protected TipsDialog tipsDialog;
    /**
     * Null when the layout has no view with the clforum_navigationBar id or when getLayoutId
     * returns 0.
     */
    protected ClToolbar toolbar;
    protected LocalBroadcastManager broadcastManager;
    /**
     * Created with the activity on the main thread, so posted work runs on the UI thread.
     */
    protected Handler handler = new Handler();
    /**
     * Starts empty; subclasses add actions in shouldRegisterReceiver.
     */
    private IntentFilter receiverFilter = new IntentFilter();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any registered screen closes itself on this action; other actions go to
            // onBroadcastReceived.
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
                return;
            }
            onBroadcastReceived(intent);
        }
    };

    /**
     * Optional hook that does nothing by default.
     */
    protected void beforeCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, so subclasses can set things such as the theme before the
        // window is created.
        beforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Logs the concrete screen's class name each time a screen is created.
        DebugLog.log(this.getClass().getSimpleName());

        int layout = getLayoutId();
        // A layout id of 0 lets a subclass build its content itself.
        if (layout != 0) {
            setContentView(layout);
        }

        tipsDialog = new TipsDialog(this);
        toolbar = (ClToolbar) findViewById(R.id.clforum_navigationBar);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Subclasses add actions to the filter here; nothing is registered unless they return
        // true.
        if (shouldRegisterReceiver(receiverFilter)) {
            broadcastManager.registerReceiver(receiver,receiverFilter);
        }

        // initData runs after setContentView and the toolbar lookup, so subclasses may use
        // findViewById and getToolbar in it.
        initData();
        // Runs after initData, for work that needs the data already set up.
        afterCreate(savedInstanceState);
    }

    protected void afterCreate(Bundle savedInstanceState) {
    }

    protected void onBroadcastReceived(Intent intent) {
    }

    /**
     * Default false leaves the receiver unregistered; a subclass returns true after adding its
     * actions to the filter.
     */
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected void showSoftKeyboard() {
        InputMethodManager inputMethod = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Toggles rather than shows, so calling it while the keyboard is already up hides it.
        inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    protected void hideSoftKeyboard() {
        // Uses whatever getFocusedView returns, so a subclass can name a different view to take
        // the window token from.
        View view = getFocusedView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected View getFocusedView() {
        return this.getCurrentFocus();
    }

    protected void initToolbarBack() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public ClToolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatsAgent.onPause below, so each visible period is reported to the stats
        // agent.
        StatsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard while the focused view still has a window token.
        hideSoftKeyboard();
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Any exception from cancelling the dialog is dropped, so the receiver is still
        // unregistered and super.onDestroy still runs.
        try {
            if (tipsDialog != null) {
                tipsDialog.cancel();
            }
        } catch (Exception e) {
        }
        if (broadcastManager != null) {
            // Called even when nothing was registered; LocalBroadcastManager ignores receivers it
            // does not hold.
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * True once the screen is finishing or destroyed, for callers that must check before touching
     * views after async work.
     */
    protected final boolean isActivityGone() {
        boolean gone = isFinishing();
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gone = gone || isDestroyed();
        }
        return gone;
    }
}
