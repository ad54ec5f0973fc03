/*
 * Settings screen with sign-out, about and user-agreement rows; the sign-out row is shown only
 * when a user is logged in. Sign-out asks for confirmation, then shows a non-cancelable progress
 * dialog and calls the logout API. On code 1 it clears local user data, resets ScreenUtils,
 * unbinds the push registration without waiting for the result, sets the user-changed flag, sends
 * a local broadcast and finishes.
 */
package cn.branonex.chelunheadline.ui.user;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.PushApi;
import cn.branonex.chelunheadline.api.PassportApi;
import cn.branonex.chelunheadline.app.EventLogger;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.utils.AssistantPrefs;
import cn.branonex.chelunheadline.utils.PushUtils;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.ScreenUtils;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared by reference in onClick to tell which row was tapped.
     */
    View signOutButton;
    private ProgressDialog progressDialog;
    private RelativeLayout aboutLayout;
    private RelativeLayout protocolLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        initToolbar();
        bindViews();
    }

    private void initToolbar(){
        getToolbar().setTitle("设置");
    }

    private void bindViews(){
        signOutButton = findViewById(R.id.signOutButton);
        aboutLayout = (RelativeLayout) findViewById(R.id.rlAbout);
        protocolLayout = (RelativeLayout) findViewById(R.id.rlProtocol);
        // Visibility is decided once, when the views are bound.
        if (UserPrefs.isLoggedIn(this)) {
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            signOutButton.setVisibility(View.GONE);
        }
        signOutButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs before the row checks below.
        super.onClick(v);
        if (v == signOutButton) {
            signOut();
            EventLogger.logEvent(this, "101_settings", "退出登录");
        } else if (v == aboutLayout) {
            EventLogger.logEvent(this, "101_settings", "关于本应用");
            AboutActivity.start(this);
        } else if (v == protocolLayout) {
            EventLogger.logEvent(this, "101_settings", "用户协议");
            Intent intent = new Intent(v.getContext(), CommonBrowserActivity.class);
            // The agreement page opens in CommonBrowserActivity, with its address passed as
            // "news_url".
            intent.putExtra("news_url", "http://pictures.example/protocol/yhxy.html");
            intent.putExtra("extra_type", 1);
            startActivity(intent);
        }
    }

    /**
     * Only the dialog and the confirm listener are prepared here. The logout request starts only
     * when the user confirms.
     */
    private void signOut() {
        UserPrefs.getAcToken(this);
        // From Honeycomb on, the dialog uses the holo light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            new ProgressDialog(this);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在退出...");
        // It cannot be canceled, so it stays up until a callback below dismisses it, which every
        // path does.
        progressDialog.setCancelable(false);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.show();

                final PassportApi api = ApiFactory.create(PassportApi.class);
                api.logout().enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        // response.isSuccessful() is the success check here. When it fails, the code goes to
                        // the same path as a network failure.
                        if (response.isSuccessful()){
                            ApiResult result = response.body();
                            // Code 1 means success. Any other code dismisses the dialog and shows
                            // the server's message.
                            if (result.getCode()==1){
                                UserPrefs.clearUserInfo(SettingActivity.this);
                                ScreenUtils.reset(SettingActivity.this);
                                String regId = PushUtils.getRegistrationId2(SettingActivity.this);
                                PushApi pushApi = ApiFactory.create(PushApi.class);
                                // 主动解除绑定
                                pushApi.unbindDevice(regId).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                    }
                                });
                                AssistantPrefs.setUserChanged(true);
                                progressDialog.dismiss();
                                //发送广播，通知各个Activity退出成功
                                LocalBroadcastManager
                                        .getInstance(SettingActivity.this)
                                        .sendBroadcast(new Intent("receiver_loginout_success"));
                                finish();
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showToast(result.getMsg());
                            }
                        } else {
                            // A null throwable is fine here, because onFailure only dismisses the
                            // dialog and shows the network-error toast.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable throwable) {
                        progressDialog.dismiss();
                        ToastUtils.showToast("网络错误，请重试");
                    }
                });
            }
        };

        DialogFactory.create(this).setMessage("确定退出?")
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();

    }

}
