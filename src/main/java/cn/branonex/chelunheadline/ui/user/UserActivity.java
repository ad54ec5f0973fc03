/*
 * initViews builds the toolbar, then the recycler, adapter and MenuController, then registers row
 * binders for ItemInfo and UserInfo, and finally starts the controller and an update check.
 * onMenuLoaded puts the ItemList it receives into the FooterAdapter. Login and logout broadcasts
 * restart the controller so the rows follow the current account. An update result reaches the
 * feedback row binder through UpdateCallback.
 */
package cn.branonex.chelunheadline.ui.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.base.FooterAdapter;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.model.ItemInfo;
import cn.branonex.chelunheadline.ui.user.rows.FeedbackRowAdapter;
import cn.branonex.chelunheadline.ui.user.rows.UserInfoRowAdapter;
import cn.branonex.chelunheadline.ui.user.menu.presenter.MenuPresenter;
import cn.branonex.chelunheadline.ui.user.menu.controller.MenuController;
import cn.branonex.chelunheadline.ui.user.menu.callback.MenuCallback;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.clupdate.UpdateChecker;
import com.dratetia.support.clupdate.UpdateInfo;
import com.dratetia.support.clupdate.UpdateListenerAdapter;
import com.dratetia.support.common.utils.DeviceIdProvider;

/**
 * Shows the "my" page as a list of menu rows built by MenuController, and marks the version row
 * when an app update exists.
 */
public class UserActivity extends BaseActivity implements MenuCallback<MenuController> {

	private RecyclerView recyclerView;
	/**
	 * Kept as a field so UpdateCallback can mark the version row after the check returns.
	 */
	private FeedbackRowAdapter cardBinder;
    private MenuController presenter;
    private FooterAdapter adapter;

    @Override
	protected int getLayoutId() {
		return R.layout.activity_user;
	}

	@Override
	protected void initViews() {
        initToolbar();
        initRecycler();
        // Must follow initRecycler, which creates the adapter these binders are registered on.
        initAdapter();
        loadData();
    }

	private void initAdapter() {
        cardBinder = new FeedbackRowAdapter();
        adapter.register(ItemInfo.class, cardBinder);
        adapter.register(UserInfo.class, new UserInfoRowAdapter());
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Both actions are handled the same way in onBroadcastReceived.
        filter.addAction("receiver_login_success");
        filter.addAction("receiver_loginout_success");
        return true;
    }


    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Either login change reruns presenter.start, which rebuilds the menu rows.
        if ("receiver_loginout_success".equals(intent.getAction()) || "receiver_login_success".equals(intent.getAction()))
            presenter.start();
    }

    private void initRecycler() {
        presenter = createPresenter();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FooterAdapter();
        // The menu is a fixed list, so the footer row stays hidden.
        adapter.setShowFooter(false);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        getToolbar().setTitle("我的");
        MenuItemCompat.setShowAsAction(
                getToolbar().addMenuItem("设置").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(UserActivity.this, SettingActivity.class));
                        return true;
                    }
                })
                , MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    private void loadData() {
        presenter.start();
        // Runs after the menu starts loading; its result arrives in UpdateCallback.
        checkUpdate();
    }

    private void checkUpdate() {
        UpdateChecker.checkUpdate(this, DeviceIdProvider.getInstance(this).getDeviceId().toString()
                , new UpdateCallback());
    }

	public MenuController createPresenter() {
		// The controller gets this activity as its MenuCallback together with a MenuPresenter
		// built on the same activity.
		return new MenuController(this, new MenuPresenter(this));
	}

    @Override
    public void onMenuLoaded(ItemList menu) {
        adapter.setItems(menu);
    }

    private class UpdateCallback extends UpdateListenerAdapter {
        @Override
        public void onUpdateFound(UpdateInfo updateInfo) {
            // The tip is shown only when the check reports an update and the binder has already
            // been created in initAdapter.
            if (updateInfo.hasUpdate && cardBinder != null) {
                cardBinder.showUpdateTip();
            }
        }
    }
}
