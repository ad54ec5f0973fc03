/*
 * Lets the signed-in user view and edit their profile: nickname, signature, sex, driving years,
 * car type, city and avatar. The user is read from UserPrefs and redrawn in onResume. Nickname and
 * signature are edited in UpdateUserInfoActivity. Sex and driving years come from dialogs, and car
 * type and city come back from list screens as broadcasts. Each of those four edits changes the
 * in-memory userInfo and then calls updateProfile, which saves it to prefs, posts the changed
 * field and, on success, reloads login info into prefs. Avatars go PhotoTaker callback →
 * uploadAvatar → saveAvatar, while a preset avatar goes from onActivityResult straight to
 * saveAvatar.
 */
package cn.branonex.chelunheadline.ui.user;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.api.PhotoUploadApi;
import cn.branonex.chelunheadline.app.EventLogger;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.model.dratetia.DratetiaUserResponse;
import cn.branonex.chelunheadline.model.main.CarModel;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.PhotoTaker;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.chelunheadline.widget.dialog.LoadingDialog;

import com.dratetia.libraries.clui.image.roundimg.RoundedImageView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.view.ViewFinder;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The three driving-years, car-type and city rows route here through onClick. All other rows have
 * their own anonymous listeners.
 */
public class ProfileActivity extends BaseActivity {
    private View nickNameLayout, sexLayout, avatarLayout, signLayout;
    private RoundedImageView avatarImage;
    private TextView nickNameTv, profileSignTv, sexTv;
    private Button logoutButton;
    private UserInfo userInfo;
    private ProgressBar loadingBar;
    private PhotoTaker imagePicker;
    /**
     * Set by the PhotoTaker path callback just before uploadAvatar reads it; uploadAvatar builds
     * the upload file from it.
     */
    private String avatarPath;
    private ProgressDialog progressDialog;
    private CommunityApi accountApi;
    private LoadingDialog avatarLoadingDialog;
    private Context activityContext;

    private TextView drivingYearsTv;
    private TextView carTypeTv;
    private TextView cityTv;
    /**
     * Holds the last driving-years choice (which - 1). It starts at -2, which is outside the
     * -1..10 range the dialog can produce.
     */
    private int drivingYears = -2;
    private AlertDialog drivingYearsDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_profile;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    @Override
    public void initViews() {
        // Shared by updateProfile, refreshUserInfo and saveAvatar.
        accountApi = ApiFactory.create(CommunityApi.class);
        imagePicker = new PhotoTaker(this);
        // The callback shows the picked image at once as a preview, then starts the upload for
        // that path and returns true.
        imagePicker.setPathCallback(new PhotoTaker.PathCallback() {

            @Override
            public boolean handlePath(String path, Uri imageUri) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds false and no sample size, the whole image is decoded at
                // full resolution, not just its bounds.
                options.inJustDecodeBounds = false;
                Bitmap newPhotoBitmap = BitmapFactory.decodeFile(path, options);
                avatarImage.setImageBitmap(newPhotoBitmap);
                avatarPath = path;
                uploadAvatar();
                return true;
            }
        });
        // Kept so the saveAvatar callbacks can show toasts and load images with this activity as
        // context.
        activityContext = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        avatarLoadingDialog = new LoadingDialog(this);
        getToolbar().setTitle("编辑资料");

        ViewFinder finder = new ViewFinder(this);

        avatarImage = (RoundedImageView) finder.find(R.id.profile_avatar_image);
        nickNameLayout = finder.find(R.id.profile_nick_name_ll);
        nickNameTv = (TextView) finder.find(R.id.profile_nick_name_tv);

        sexLayout = finder.find(R.id.profile_sex_ll);
        sexTv = (TextView) finder.find(R.id.profile_sex_tv);

        signLayout = finder.find(R.id.profile_sign_ll);
        profileSignTv = (TextView) finder.find(R.id.profile_sign_tv);

        logoutButton = (Button) finder.find(R.id.profile_logout_btn);

        loadingBar = (ProgressBar) finder.find(R.id.loading_bar);

        avatarLayout = finder.find(R.id.profile_avatar_ll);

        // These three rows are looked up with findViewById and handled by this activity's onClick
        // rather than by setListeners.
        drivingYearsTv = (TextView) findViewById(R.id.filluser_jialing_tv);
        carTypeTv = (TextView) findViewById(R.id.filluser_cartype_tv);
        cityTv = (TextView) findViewById(R.id.filluser_city_tv);

        setListeners();

        findViewById(R.id.filluser_jialing_layout).setOnClickListener(this);
        findViewById(R.id.filluser_cartype_layout).setOnClickListener(this);
        findViewById(R.id.filluser_city_layout).setOnClickListener(this);

        // load user from sp
        userInfo = UserPrefs.loadUserInfo(this);
    }

    /**
     * A null map does nothing, not even the prefs save. Otherwise userInfo is written to prefs
     * before the request, so the local cache keeps the edit even if the server rejects it or the
     * call fails. Success means code 1: onSuccess runs first, then refreshUserInfo.
     */
    private void updateProfile(Map<String, String> map, Runnable onSuccess) {
        if (map != null) {
            UserPrefs.saveUserInfo(this, userInfo);
            // Shown here and hidden in both callbacks.
            loadingBar.setVisibility(View.VISIBLE);
            accountApi.saveUserInfo(map).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    loadingBar.setVisibility(View.GONE);
                    ApiResult apiResult = response.body();
                    if (apiResult == null) {
                        showToast("网络错误，稍后重试");
                    } else if (apiResult.getCode() != 1) {
                        showToast(apiResult.getMsg());
                    } else {
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                        refreshUserInfo();
                    }
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable throwable) {
                    showToast("网络错误，稍后重试");
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * On code 1 the returned user replaces the cached one in prefs. The local userInfo shadows the
     * field, so neither the field nor the views change here; the next onResume reads the new data.
     */
    private void refreshUserInfo() {
        accountApi.getLoginInfo().enqueue(new Callback<DratetiaUserResponse>() {
            @Override
            public void onResponse(Call<DratetiaUserResponse> call, Response<DratetiaUserResponse> response) {
                DratetiaUserResponse user = response.body();
                if (user == null) {
                    showToast("网络错误，请重试");
                } else if (user.getCode() == 1) {
                    final UserInfo userInfo = user.getData();
                    UserPrefs.saveUserInfo(getBaseContext(), userInfo);
                } else {
                    ToastUtils.showToast(getBaseContext(), user.getMsg());
                }
            }

            @Override
            public void onFailure(Call<DratetiaUserResponse> call, Throwable throwable) {
                showToast("网络错误，请重试");
            }
        });
    }

    private void setListeners() {
        avatarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the cached user, then closes with RESULT_OK. finish() also sets
                // RESULT_OK.
                UserPrefs.clearUserInfo(v.getContext());
                setResult(RESULT_OK);
                finish();
            }
        });

        nickNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent(ProfileActivity.this, "101_editprofile", "昵称");
                Intent intent = new Intent(v.getContext(), UpdateUserInfoActivity.class);
                // Type 1 marks a nickname edit and type 3 a signature edit. "info" is the stored
                // value, while "content" is the trimmed text on screen.
                intent.putExtra("userid", userInfo.getUid());
                intent.putExtra("type", 1);
                intent.putExtra("info", userInfo.getNick());
                intent.putExtra("content", nickNameTv.getText().toString().trim());
                ProfileActivity.this.startActivity(intent);
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent(ProfileActivity.this, "101_editprofile", "性别");
                new AlertDialog.Builder(ProfileActivity.this).setTitle("选择性别")
                        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two items give which 0 or 1, stored as sex codes "1" and
                                // "2", the same codes onResume reads back.
                                String sex = null;
                                switch (which) {
                                    case 0: {
                                        sex = "1";
                                        sexTv.setText("男");
                                        userInfo.setSex("1");
                                        break;
                                    }
                                    case 1: {
                                        sex = "2";
                                        sexTv.setText("女");
                                        userInfo.setSex("2");
                                        break;
                                    }
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("sex", sex);
                                // The label and userInfo are already updated above, so no success
                                // action is needed.
                                updateProfile(map, null);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        signLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent(ProfileActivity.this, "101_editprofile", "签名");
                Intent intent = new Intent(v.getContext(), UpdateUserInfoActivity.class);
                intent.putExtra("userid", userInfo.getUid());
                intent.putExtra("type", 3);
                intent.putExtra("info", userInfo.getSign());
                intent.putExtra("content", profileSignTv.getText().toString().trim());
                ProfileActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
            }
        });

        // Twelve items, indices 0..11. Storing which - 1 maps them to -1..10; for example, index
        // 4, the 3-year item, is stored as 3.
        final String[] yearsItems = {"无驾照", "未满一年", "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年", "9年", "10年及以上",};

        // Built once here and reused each time the driving-years row is tapped.
        drivingYearsDialog = new AlertDialog.Builder(this).setTitle("选择驾龄").setItems(yearsItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                drivingYearsTv.setText(yearsItems[which]);
                // first item (no licence) is stored as -1, "under a year" as 0
                drivingYears = which - 1;
                // Index 11, the last item, is stored as 10, which onResume shows as the
                // 10-years-and-over label.
                userInfo.setDriving_years(drivingYears);
                Map<String, String> map = new HashMap<>();
                map.put("driving_years", String.valueOf(drivingYears));
                updateProfile(map, null);
            }
        }).setNegativeButton("取消", null).create();
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("action_update_city");
        filter.addAction("receiver_tag_car_model");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // A chosen car model updates userInfo at once, but the label changes only after the server
        // accepts it. Category "0" is shown as the prospective-owner label, matching onResume.
        if (TextUtils.equals(intent.getAction(), "receiver_tag_car_model")) {
            CarModel carModel = (CarModel) intent.getSerializableExtra("tag_car_model");
            if (carModel != null) {
                final String categoryId = carModel.getCategory_id();
                final String categoryName = carModel.getCategory_name();

                userInfo.setCartype(categoryId);
                userInfo.setCar_name(categoryName);

                Map<String, String> map = new HashMap<>();
                map.put("cartype", categoryId);
                updateProfile(map, new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(categoryId)) {
                            carTypeTv.setText("准车主");
                        } else {
                            carTypeTv.setText(categoryName);
                        }
                    }
                });
            }
        } else if (TextUtils.equals(intent.getAction(), "action_update_city")) {
            String cityId = intent.getStringExtra("tag_city_id");
            String address = intent.getStringExtra("tag_address");

            // Unlike the car type, the city label is set right away, whatever the server replies.
            userInfo.setCityid(cityId);
            userInfo.setCity_name(address);

            Map<String, String> map = new HashMap<>();
            map.put("cityid", cityId);
            updateProfile(map, null);
            cityTv.setText(address);
        }
    }

    /**
     * Choices 0 and 1 go through PhotoTaker, whose result comes back through onActivityResult and
     * the path callback. Choice 2 opens DefaultAvatarActivity with request code 61002, and its
     * result carries "domain" and "pic".
     */
    public void showAvatarDialog() {
        EventLogger.logEvent(this, "101_editprofile", "头像");
        new AlertDialog.Builder(this).setTitle("设置头像").setItems(new String[]{"立即拍照", "相册导入", "设计师作品"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                imagePicker.takePhoto();
                                break;
                            case 1:
                                imagePicker.pickImage();
                                break;
                            case 2:
                                Intent intent = new Intent(ProfileActivity.this, DefaultAvatarActivity.class);
                                startActivityForResult(intent, 61002);
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so values written to prefs while this screen was hidden appear
        // here. This includes values cached by refreshUserInfo, and it replaces any unsaved
        // in-memory state.
        userInfo = UserPrefs.loadUserInfo(this);
        nickNameTv.setText(userInfo.getNick());
        String sex;
        // "1" and "2" map to male and female. Any other code shows the undisclosed label.
        if (userInfo.getSex().equals("1")) {
            sex = "男";
        } else if (userInfo.getSex().equals("2")) {
            sex = "女";
        } else {
            sex = "保密";
        }
        sexTv.setText(sex);
        profileSignTv.setText(userInfo.getSign());

        // 加载头像
        ImageLoader.display(this, new ImageRequest.ImageRequestBuilder().withDefaults().url(userInfo.getAvatar()).into(avatarImage).build());

        String years = "";
        // This is the reverse of the dialog mapping. For example, 5 shows the 5-year item, 12
        // shows the 10-and-over item, and values below -1 leave the field blank.
        if (userInfo.getDriving_years() == -1) {
            years = "无驾照";
        } else if (userInfo.getDriving_years() == 0) {
            years = "未满一年";
        } else if (userInfo.getDriving_years() > 0 && userInfo.getDriving_years() < 10) {
            years = userInfo.getDriving_years() + "年";
        } else if (userInfo.getDriving_years() >= 10) {
            years = "10年及以上";
        }
        drivingYearsTv.setText(years);
        cityTv.setText(userInfo.getCity_name());

        // A car type of "0" means no car yet, so the prospective-owner label is shown instead of a
        // car name.
        if (userInfo.getCartype().equals("0")) {
            carTypeTv.setText("准车主");
        } else {
            carTypeTv.setText(userInfo.getCar_name());
        }
    }

    /**
     * The progress dialog shown here is dismissed on every outcome below.
     */
    private void uploadAvatar() {
        progressDialog.setMessage("提交中...");
        progressDialog.show();

        File file = new File(avatarPath);
        // The file at avatarPath is sent as a multipart/form-data body.
        ApiFactory.create(PhotoUploadApi.class).uploadPhoto(1, RequestBody.create(MediaType.parse("multipart/form-data"), file)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                if (result == null) {
                    showToast("网络错误，请重试");
                    progressDialog.dismiss();
                    return;
                }
                // This upload service reports success as code 0, unlike the code 1 that
                // saveUserInfo uses.
                int code = result.get("code").getAsInt();
                // When code is not 0, the progress dialog is dismissed and a message is shown.
                if (code == 0) {
                    JsonObject data = result.getAsJsonObject("data");
                    // "temp" holds only the picture name. saveAvatar prefixes it with the fixed
                    // domain to build the display URL.
                    String pic = data.get("temp").getAsString();
                    saveAvatar("http://pictures.example/", pic);
                    progressDialog.dismiss();
                } else {
                    showToast("上传头像失败，请重试");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                showToast("网络错误，请重试");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Posts user_id and the bare picture name as avatar. On code 1 it stores domain + pic under
     * the avatar pref and loads that URL into the avatar view. The preset path and the upload path
     * both end here.
     */
    public void saveAvatar(final String domain, final String pic) {

        Map<String, String> map = new HashMap<>();
        map.put("user_id", userInfo.getUid());
        map.put("avatar", pic);
        accountApi.saveUserInfo(map).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                ApiResult resp = response.body();
                if (resp == null) {
                    ToastUtils.showToast(activityContext, "网络错误，请重试");
                } else if (resp.getCode() == 1) {
                    String avatarUrl = domain + pic;
                    UserPrefs.setPref(activityContext, UserPrefs.avatar, avatarUrl);
                    ImageLoader.display(activityContext, new ImageRequest.ImageRequestBuilder().withDefaults().url(avatarUrl).into(avatarImage).build());
                    ToastUtils.showToast(activityContext, "上传头像成功");
                } else {
                    ToastUtils.showToast(activityContext, resp.getMsg(), 0);
                }
                avatarLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable throwable) {
                ToastUtils.showToast(activityContext, "网络错误，请重试");
                avatarLoadingDialog.dismiss();
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // Every close through finish, including the logout button, reports RESULT_OK to the
        // caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 61002 is the preset-avatar request started in showAvatarDialog. A cancel or a null
        // intent is ignored, and every other request code is passed to PhotoTaker.
        if (requestCode == 61002) {
            if (resultCode == RESULT_OK && data != null) {
                saveAvatar(data.getStringExtra("domain"), data.getStringExtra("pic"));
            }
        } else {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three rows registered in initViews reach this method.
        switch (v.getId()) {
            case R.id.filluser_jialing_layout: {
                EventLogger.logEvent(this, "101_editprofile", "驾龄");
                drivingYearsDialog.show();
                break;
            }
            case R.id.filluser_cartype_layout: {
                EventLogger.logEvent(this, "101_editprofile", "车型");
                Intent intent = new Intent(this, CarTypeListActivity.class);
                intent.putExtra("extra_type", true);
                startActivity(intent);
                break;
            }
            case R.id.filluser_city_layout: {
                EventLogger.logEvent(this, "101_editprofile", "地区");
                Intent intent = new Intent(this, CityListActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
