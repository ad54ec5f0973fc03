/*
 * Runs the home screen. It builds the toolbar with an avatar entry at the start, a centered logo,
 * and always-visible search and scan items. It opens a stored home-page ad URL in the in-app
 * browser when the saved flag allows, and shows the headline fragment supplied by the courier
 * client. Login and logout broadcasts redraw the avatar from saved user prefs. The back key turns
 * landscape back to portrait; otherwise two presses within two seconds clear caches and end the
 * process.
 */
package cn.branonex.chelunheadline;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.branonex.chelunheadline.app.EventLogger;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.ui.scan.RecognizeCarActivity;
import cn.branonex.chelunheadline.ui.user.UserActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.chelunheadline.utils.LocationHelper;
import cn.branonex.chelunheadline.utils.LoginHelper;
import cn.branonex.common.AppExit;

import com.dratetia.libraries.clui.image.roundimg.RoundedImageView;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.Courier;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created once per activity instance during field initialization; every later use checks it
     * for null before calling it.
     */
    ClForumCourierClient courierClient = Courier.getInstance().createClient(ClForumCourierClient.class);

    /**
     * 用户入口相关
     */
    private RoundedImageView userAvatarView;
    private TextView badgeText;
    private View badgeCircle;
    /**
     * Built at most once, because the null check in initUserEntry keeps a repeated call from
     * adding a second logo to the toolbar.
     */
    private ImageView logoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Must run first: it assigns userAvatarView, which refreshUserAvatar dereferences both
        // here and later from the broadcast handler.
        initUserEntry();
        openHomeAdIfNeeded();
        showHeadlineFragment();
    }

    private void openHomeAdIfNeeded() {
        // Both prefs must agree: a missing flag reads as false and a missing URL as empty, and
        // either case skips the browser entirely.
        if (CommonStatusPrefs.getBoolean(CommonStatusPrefs.statusPrefName, this, "whether_invoke_home_page_picture_url", false)) {
            String adUrl = CommonStatusPrefs.getString(CommonStatusPrefs.statusPrefName, this, "home_page_picture_advertisement_url", "");
            if (!TextUtils.isEmpty(adUrl)) {
                Intent intent = new Intent(this, CommonBrowserActivity.class);
                intent.putExtra("news_url", adUrl);
                intent.putExtra("extra_jump", 3);
                startActivity(intent);
            }
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Returning true below has the base class listen for these three actions. The cancel
        // action is registered, but onBroadcastReceived has no branch for it.
        filter.addAction("receiver_login_success");
        filter.addAction("action_login_cancel");
        filter.addAction("receiver_loginout_success");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Login and logout take the same path, because refreshUserAvatar itself checks UserPrefs
        // to choose between the remote avatar and the default icon.
        if ("receiver_login_success".equals(intent.getAction())) {
            refreshUserAvatar();
        } else if ("receiver_loginout_success".equals(intent.getAction())) {
            refreshUserAvatar();
        }
    }

    private void showHeadlineFragment() {
        // With no courier client the content frame stays empty, since nothing else fills flContent
        // here.
        if (courierClient != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, courierClient.getFragmentHeadline()).commit();
        }
    }

    private void initUserEntry(){
        // Inflated without a parent, so the root's XML layout params are dropped; placement comes
        // from the gravity passed to addCustomView.
        View userEnterView = getLayoutInflater().inflate(R.layout.widget_user_enter_layout, null);
        userAvatarView = (RoundedImageView) userEnterView.findViewById(R.id.user_button_img);
        badgeText = (TextView) userEnterView.findViewById(R.id.user_badge_tv);
        badgeCircle = userEnterView.findViewById(R.id.user_badge_circle_v);
        getToolbar().addCustomView(userEnterView, Gravity.START);
        userEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(MainActivity.this, "101_splash", "我的入口");
                Intent userIntent = new Intent(v.getContext(), UserActivity.class);
                startActivity(userIntent);
            }
        });

        if (logoView == null) {
            logoView = new ImageView(this);
            logoView.setImageResource(R.drawable.ic_main_title);

            getToolbar().addCustomView(logoView, Gravity.CENTER);
        }

        // The middle title is cleared so that only the logo view sits in the center of the
        // toolbar.
        getToolbar().setMiddleTitle(null);
        getToolbar().setDividerVisibility(View.GONE);
        // Returning true consumes the click whether or not a courier client exists to open the
        // search screen.
        MenuItem searchItem = getToolbar().addMenuItem("搜索").setIcon(R.drawable.ic_main_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (courierClient != null) {
                    courierClient.enterSearchActivity(MainActivity.this);
                }
                return true;
            }
        });

        MenuItem carItem = getToolbar().addMenuItem("扫一扫").setIcon(R.drawable.ic_main_scan).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EventLogger.logEvent(MainActivity.this, "101_cln_homepage", "拍照识车入口");
                RecognizeCarActivity.start(MainActivity.this);
                return true;
            }
        });

        // Both items stay as toolbar icons instead of falling into the overflow menu.
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(carItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        Courier.getInstance().startServers();
        refreshUserAvatar();
    }

    /**
     * Public so broadcasts can call it. It needs userAvatarView already set. When logged in, it
     * loads the saved avatar URL with disk caching and shows the placeholder until it arrives;
     * otherwise it shows the default entry icon.
     */
    public void refreshUserAvatar(){
        if (UserPrefs.isLoggedIn(this)) {
            String avatarUrl = UserPrefs.loadUserInfo(getApplicationContext()).getAvatar();
            ImageRequest request = new ImageRequest.ImageRequestBuilder().diskCache().url(avatarUrl).into(userAvatarView)
                    .placeholder(R.drawable.profile_icon_defalut_avatar).build();
            ImageLoader.display(this, request);
        } else {
            userAvatarView.setImageResource(R.drawable.icon_user_enter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Back-key events never reach super here, so the default back handling does not run for them.
     * Both the down and the up events are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //判断是否为手机返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int screenOrientation = getRequestedOrientation();
            // A back press in landscape only rotates to portrait and does not count toward the
            // double-press exit.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                // Only the first ACTION_DOWN counts, so the matching up event and key auto-repeat
                // cannot trigger two presses from one touch.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    handleBackPress();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts at zero, so the very first press always sees a gap over 2000 ms and only shows the
     * toast.
     */
    private long lastBackPressTime = 0L;

    private void handleBackPress() {
        // For example, a press at 10,000 ms stores that time and shows the toast. A press at
        // 11,500 ms sees a gap of 1,500, which is not over 2,000, so the app exits. A press at
        // 12,500 ms instead would start a new window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            // 清理adCache
            AdRequester.getInstance().clearCache();
            finish();
            AppExit.clear(this);
            // onDestroy is called directly so its login, location and EventBus cleanup runs before
            // System.exit(0) ends the process.
            onDestroy();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the login helper, resets the location helper and drops every sticky EventBus
        // event, so none of them carry over to a later launch in the same process.
        super.onDestroy();
        LoginHelper.getInstance().clearLogin(this);
        LocationHelper.getInstance(this).reset();
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int screenOrientation = getRequestedOrientation();
        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            super.onBackPressed();
        }
    }
}
