/*
 * Base activity that screens extend to get shared lifecycle handling. onCreate creates a tip
 * dialog and the local broadcast manager, and registers finishReceiver only when the subclass
 * fills the filter through shouldRegisterReceiver. onStart binds the toolbar's back arrow once,
 * onResume and onPause report to both analytics agents, and onDestroy unregisters the receiver. It
 * also offers a lazily created loading dialog and a reflective dark status bar toggle.
 */
package cn.branonex.baojia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.branonex.stats.StatsAgent;
import cn.branonex.baojia.widget.LoadingDialog;
import cn.branonex.baojia.widget.TipDialog;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 基类Activity，用于子类Activity覆盖Lifecycle的方式
 */
public class BaseActivity extends AppCompatActivity {

	protected Context activityContext;
	protected TipDialog loadingHelper;
	protected LocalBroadcastManager localBroadcast;
	protected ClToolbar toolbar;
	private IntentFilter receiverFilter = new IntentFilter();
	/**
	 * A broadcast with action "receiver_finish_activity" closes this activity, and any other
	 * action the filter lets through goes to handleBroadcast; it only hears actions the subclass
	 * added to receiverFilter.
	 */
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("receiver_finish_activity".equals(intent.getAction())) {
				BaseActivity.this.finish();
			}
			else {
				handleBroadcast(intent);
			}
		}
	};
	public LoadingDialog loadingDialog;
	protected boolean navListenerAttached = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityContext = this;
		loadingHelper = new TipDialog(this);
		localBroadcast = LocalBroadcastManager.getInstance(this);
		// Subclasses add their actions to receiverFilter inside shouldRegisterReceiver, before
		// this registration uses the filter.
		if (shouldRegisterReceiver(receiverFilter)) {
			localBroadcast.registerReceiver(finishReceiver, receiverFilter);
		}
		// The dark flag is tried only on API 23 and above; where the MIUI-specific class is
		// absent, the reflective call fails quietly.
		if (Build.VERSION.SDK_INT >= 23) {
			setStatusBarDarkMode(getWindow(), true);
		}

	}

	/**
	 * @return 若覆盖此方法并返回true，则应当覆盖{@link #handleBroadcast(Intent)}方法并注册IntentFilter
	 */
	protected boolean shouldRegisterReceiver(IntentFilter filter/*use this to register Receiver*/) {
		return false;
	}

	protected void handleBroadcast(Intent intent) {
	}

	protected void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		View view = findViewById(R.id.bj_abs_toolbar);
		// onStart runs on every return to the screen, so navListenerAttached keeps the back-arrow
		// listener from being set again.
		if (view != null && view instanceof ClToolbar) {
			toolbar = (ClToolbar)view;

			if (!navListenerAttached) {
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});
				navListenerAttached = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each report here pairs with the onPause report below, so a subclass overriding either
		// method must call super.
		MobclickAgent.onResume(this);
		StatsAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatsAgent.onPause(this);

	}

	@Override
	public void finish() {
		super.finish();

		// super.finish() runs first; the keyboard is then hidden through whichever view still
		// holds focus.
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (localBroadcast != null) {
            localBroadcast.unregisterReceiver(finishReceiver);
        }
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The platform setTitle is not called, so the title goes only to the toolbar. The toolbar is
	 * looked up here in case onStart has not run yet, and the title is dropped if the layout has
	 * none.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (toolbar == null) {
			toolbar = (ClToolbar)findViewById(R.id.bj_abs_toolbar);
		}
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
			toolbar.setTitle(title);
		}

	}

	/**
	 * isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on isFinishing
	 * alone.
	 */
	public final boolean isFinishingOrDestroyed() {
		boolean result = isFinishing();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = result || isDestroyed();
		}
		return result;
	}

	protected void showLoading() {
		// Nothing is shown on a finishing or destroyed activity; the dialog is built on first use
		// and reused after that.
		if (!isFinishingOrDestroyed()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	protected void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The flag is read from a static field, so the object passed to getInt is ignored.
	 * setExtraFlags(value, mask) sets the flag bits when darkmode is true and clears them with
	 * value 0 otherwise. Returns true only if every reflective step succeeded.
	 */
	public boolean setStatusBarDarkMode(Window window, boolean darkmode) {
		/**
		 * 通过反射设置 MIUI 状态栏的深色字体标志。
		 */
		int result = 0;
		if (window != null) {
			Class<? extends Window> clazz = window.getClass();
			try {
				Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				int darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField  = clazz.getMethod("setExtraFlags", int.class, int.class);
				if (darkmode) {
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//设置黑色字体
				} else {
					extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
				}
				result = 1;
			} catch (Exception e) {
			}
		}

		return result == 1;
	}
}
