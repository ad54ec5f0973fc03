/*
 * Sets up the Umeng push agent and keeps the server informed of this device's push token. initPush
 * installs a click handler that reads a JSON payload to open a web page or the app, and a message
 * handler that applies a vibration setting and broadcasts arrivals locally. It then registers with
 * the agent and uploads the token both from the registration callback and from any id the agent
 * already holds. Uploads share a two-hour throttle stored in prefs, so repeated calls within that
 * window send nothing.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.api.PushApi;
import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.network.ApiFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushUtils {

    /**
     * The token uploads' answers are not read.
     */
    private static final Callback<String> IGNORE_RESULT = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    /**
     * 初始化推送
     */

    public static void initPush(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);

        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            // The custom payload is JSON in which "T" picks the action and defaults to 0 when
            // absent, and "L" carries the link; an empty payload does nothing at all.
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                if (!TextUtils.isEmpty(uMessage.custom)) {
                    try {
                        JSONObject obj = new JSONObject(uMessage.custom);
                        int t = 0;
                        String link = null;

                        if (obj.has("T")) { // 推送类型
                            t = obj.getInt("T");
                        }

                        String actionPostId = obj.optString("A");
                        if (!TextUtils.isEmpty(actionPostId)) {
                            // 暂不处理
                        }
                        // With T 0 and a link, MainActivity is started and then the browser page
                        // with the link as "news_url"; {"T":0} without L, {"T":3}, or unparsable
                        // JSON all fall back to launchMainApp.
                        if (t == 0) { // H5页面
                            if (obj.has("L")) {
                                link = obj.getString("L");
                                // 启动主页
                                Intent it = new Intent(context, MainActivity.class);
                                // NEW_TASK lets this start from a context that is not an activity,
                                // and CLEAR_TOP finishes activities above an existing
                                // MainActivity.
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(it);

                                // 启动浏览器页面
                                Intent webIntent = new Intent(context, CommonBrowserActivity.class);
                                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                webIntent.putExtra("news_url", link);
                                context.startActivity(webIntent);
                            } else {
                                launchMainApp(context);
                            }
                        } else {
                            launchMainApp(context);
                        }
                    } catch (Exception e) {
                        launchMainApp(context);
                    }
                }
            }

            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                super.handleMessage(context, uMessage);
            }

            // Uses the package's launcher intent with its package cleared and NEW_TASK added; if
            // the package has no launcher intent, nothing starts.
            public void launchMainApp(Context context) {
                PackageManager localPackageManager = context.getPackageManager();
                Intent intentAppcation = localPackageManager
                        .getLaunchIntentForPackage(context.getPackageName());
                if (intentAppcation != null) {
                    intentAppcation.setPackage(null);
                    intentAppcation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAppcation);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(clickHandler);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // The superclass shows the notification first; the local "action_push_arrive"
                // broadcast follows only for a logged-in user with a non-empty payload, and is
                // sent even when the payload is not valid JSON because the parse error is
                // swallowed.
                super.dealWithNotificationMessage(context, uMessage);
                if (UserPrefs.isLoggedIn(context) && !TextUtils.isEmpty(uMessage.custom)) {
                    boolean isText = false;
                    try {
                        JSONObject obj = new JSONObject(uMessage.custom);
                        String aid = obj.optString("A");
                        isText = !TextUtils.isEmpty(aid);
                    } catch (Exception e) { }
                    // 发送推送到达广播
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_push_arrive"));
                }
            }

            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                // The vibration flag is set on the message before super, so the stored shake
                // preference, false by default, decides whether this message vibrates.
                String key = CommonStatusPrefs.statusPrefName;
                boolean val2 = CommonStatusPrefs.getBoolean(key, AppInitializer.getAppContext(), "pref_traffic_police_is_shake", false);
                uMessage.play_vibrate = val2;
                super.handleMessage(context, uMessage);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        // 关闭调试模式
        PushAgent.DEBUG = false;

        // 设置免打扰模式
        mPushAgent.setNoDisturbMode(23, 0, 8, 0);

        // 设置通知显示条数
        mPushAgent.setDisplayNotificationNumber(5);

        IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                uploadPushToken(context, s);
            }

            @Override
            public void onFailure(String s, String s1) {
                DebugLog.log("mPushAgent" + s + s1);
            }
        };
        // 注册推送服务
        mPushAgent.register(registerCallback);

        // The id the agent already holds is uploaded straight away, without waiting for
        // registration; if the callback fires within two hours of this upload, the saved timestamp
        // makes it send nothing.
        String token = getRegistrationId2(context);
        if (!TextUtils.isEmpty(token)) {
            uploadPushToken(context, token);
        }
    }

    public static String getRegistrationId2(Context context) {
        PushAgent instance = PushAgent.getInstance(context);
        return instance.getRegistrationId();
    }

    public static void onActivityCreate(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }


    /**
     * Sends only for a non-empty token and when more than 7,200,000 ms (1000*60*60*2, two hours)
     * have passed since the saved time. A user id of "-1" is sent as null, and the city code
     * update goes out only when one is stored. Both requests are queued asynchronously and the
     * time is saved right after queuing, so a failed request still starts a new two-hour wait.
     */
    private static void uploadPushToken(Context context, String token) {
        long lastUpdateTime = PrefsUtils.getLong2(context, "jpush_registration_update_time");
        if (!TextUtils.isEmpty(token) && System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60 * 2) {
            String uid = UserPrefs.getUserId(AppInitializer.getAppContext());
            if ("-1".equals(uid)) {
                uid = null;
            }
            PushApi pushApi = ApiFactory.createApi(PushApi.class);
            pushApi.updateUser(1, token, 8, 14, 0xff, 1, null, uid).enqueue(IGNORE_RESULT);
            String cityCode = LocationPrefs.getPreLocationCityCode();
            if (!TextUtils.isEmpty(cityCode)) {
                pushApi.updateLocation(token, "GAODE", cityCode).enqueue(IGNORE_RESULT);
            }
            PrefsUtils.saveLong(context, "jpush_registration_update_time",
                    System.currentTimeMillis());
        }
    }
}
