/*
 * Sets up the app's shared services once at process start. init2 first stores the Application as
 * the static context that this class and others read through getAppContext. It then configures
 * networking, ads, push, voice recording, sharing, downloads, video library callbacks, dynamic
 * config, statistics and crash reporting, in that order. The static buildType set at the start of
 * init2 steers debug logging, the network client, the ad manager and crash reporting. Several
 * registered callbacks read user and location preferences each time they are called, so they see
 * values saved after start-up.
 */
package cn.branonex.chelunheadline.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.branonex.chelunheadline.CustomApplication;
import cn.branonex.chelunheadline.interceptor.AuthInterceptor;
import cn.branonex.chelunheadline.params.CountHolder;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.utils.DownloadLauncher;
import cn.branonex.chelunheadline.utils.PushUtils;
import cn.branonex.chelunheadline.utils.prefs.DebugPrefs;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.common.voice.VoiceRecorder;
import cn.branonex.stats.StatsAgent;

import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.clshare.share.ShareConfig2;
import com.dratetia.libraries.clvideo.VideoPlayManager;
import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.network.NetworkClient;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.DeviceIdProvider;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 应用启动时需要提前初始化的东西放在这里
 */
public class AppInitializer {


    /**
     * Environment flag read by init2 and its helpers. The value 2 turns on debug logging, HTTP
     * request logging and the crash reporter's debug flag, and the raw value is handed to
     * NetworkClient and AdManager.
     */
    public static int buildType;

    /**
     * Null until init2 runs; every helper here that calls getAppContext depends on init2 having
     * set it first.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private static final String[] moduleNames = {
            "app",
            "clbaojia",
            "clForum",
            "clfeedback",
    };

    /**
     * Lookup table for getMappedName. It is public, static and mutable, so any class can add
     * entries.
     */
    public static Map<String, String> nameMap = new HashMap<>();

    public static void init2(Application application) {
        appContext = application;

        // Sets buildType before anything below reads it; every later branch on buildType depends
        // on this running first.
        resetBuildType();

        // 三星4.4-5.0系统的兼容代码
        if ("samsung".equals(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // Calls ClipboardUIManager.getInstance reflectively with the application context on
            // the matching Samsung devices. Any failure, such as the class being absent, is
            // swallowed so start-up continues.
            try {
                Class<?> cls = Class.forName("android.sec.clipboard.ClipboardUIManager");
                Method method = cls.getDeclaredMethod("getInstance", new Class[]{Context.class});
                method.invoke(null, (Object) application);
            } catch (Exception e) {
            }
        }

        // Interceptors are kept in insertion order: the logging one, added only when buildType is
        // 2, precedes AuthInterceptor, and the whole list goes to NetworkClient.init.
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        if (buildType == 2) {
            DebugLog.enableDebug();
            HttpLoggingInterceptor httpLogInterceptor = new HttpLoggingInterceptor();
            httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            interceptors.add(httpLogInterceptor);
        }

        Courier.getInstance().init(application, moduleNames);

        interceptors.add(new AuthInterceptor());
        NetworkClient.init(application, buildType, interceptors);
        initAds();

        PushUtils.initPush(application);

        VoiceRecorder.getInstance().init(application);

        ShareConfig2 shareOptions = new ShareConfig2.Builder(application).setCredentials("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
                .setTarget("YOUR_QQ_APP_ID").setShareParams("YOUR_WEIBO_APP_KEY").build();
        ShareConfig.getInstance().init(shareOptions);

        initDownloader();

        // 资源加载回调
        VideoPlayManager.getInstance().setListener(new VideoPlayManager.SoLoadListener() {
            @Override
            public void start() {
                EventBus.getDefault().post(new CountHolder().setCount(23001));
            }

            @Override
            public void success() {
                EventBus.getDefault().post(new CountHolder().setCount(23002));
            }

            @Override
            public void error() {
                EventBus.getDefault().post(new CountHolder().setCount(23003));
            }
        });

        // 初始化动态配置
        ConfigManager.getInstance().init(application);
        // StatsAgent calls these methods back, and they read preferences at call time. The user
        // id, push token and location therefore follow later logins and location updates rather
        // than the values at start-up.
        StatsAgent.init(application, new StatsAgent.ParamsProvider() {
            @Override
            public String getUserId(Context context) {
                return UserPrefs.getUserId(context);
            }

            @Override
            public String getDeviceId(Context context) {
                return DeviceIdProvider.getInstance(context).getDeviceId().toString();
            }

            @Override
            public String getPushToken(Context context) {
                return PushUtils.getRegistrationId2(context);
            }

            @Override
            public String getCityCode() {
                return LocationPrefs.getPreLocationCityCode();
            }

            @Override
            public String getLatitude() {
                return LocationPrefs.getPreLocationLat();
            }

            @Override
            public String getLongitude() {
                return LocationPrefs.getPreLocationLng();
            }

            @Override
            public String getAppKey() {
                return "YOUR_STATS_APP_KEY";
            }
        });
        // Runs last and reads getAppContext, which was set at the top of init2.
        initCrashReport();
    }

    /**
     * Crash reports upload only from the main process, whose name equals the package name. If the
     * process name cannot be read (null), uploading stays on. The reporter's debug flag is true
     * only when buildType is 2.
     */
    private static void initCrashReport() {
        Context context = getAppContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getAppContext(), "YOUR_BUGLY_APP_ID", buildType == 2, strategy);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. String.trim strips every leading and trailing
     * character up to U+0020, which includes NUL padding. If the file cannot be read, it prints
     * the stack trace and returns null. The reader is closed in every case.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    private static void initAds() {
        // The debug city code is captured once here. getCityCode returns it when it is non-empty,
        // and otherwise falls back to the last located city code, read fresh on each call.
        final String cityCode = DebugPrefs.getCityCode(getAppContext());
        DebugPrefs.getEnv(getAppContext(), buildType);

        AdManager.getInstance().init(new AdManager.AdActionHandler() {
            @Override
            public String getCityCode() {
                return TextUtils.isEmpty(cityCode) ? LocationPrefs.getPreLocationCityCode() : cityCode;
            }

            @Override
            public String getAcToken() {
                return UserPrefs.getAcToken(getAppContext());
            }

            @Override
            public String getLatitude() {
                return LocationPrefs.getPreLocationLat();
            }

            @Override
            public String getLongitude() {
                return LocationPrefs.getPreLocationLng();
            }

            @Override
            public void onAdClick(View v, Advert adInfo) {
                // Clicks with an empty open URL do nothing. An open URL type of "file" shows a
                // toast and starts a download named after the ad. Any other type opens
                // CommonBrowserActivity with the URL, jump code 3, the zone id as a string and the
                // ad's second script.
                if (!TextUtils.isEmpty(adInfo.getOpenURL())) {
                    // 判断是否是可下载文件
                    if ("file".equals(adInfo.getOpenURLtype())) {
                        Toast.makeText(v.getContext(), "开始下载" + adInfo.getName(), Toast.LENGTH_SHORT).show();
                        DownloadLauncher.startDownload(v.getContext(), adInfo.getOpenURL(), adInfo.getName());
                    } else {
                        Intent it = new Intent(v.getContext(), CommonBrowserActivity.class);
                        it.putExtra("news_url", adInfo.getOpenURL());
                        it.putExtra("extra_jump", 3);
                        it.putExtra("extra_zone_id", String.valueOf(adInfo.getZoneid()));
                        it.putExtra("extra_inject_js2", adInfo.getJscript2());
                        v.getContext().startActivity(it);
                    }
                }
            }
        }, "DrateTiaHeadLine", buildType, getAppContext());
        AdManager.getInstance().setStateListener(new AdManager.AdStateListener() {
        });
    }

    /**
     * Fixes buildType at 0 for the rest of init2 and for later readers of the field.
     */
    private static void resetBuildType() {
        buildType = 0;
    }

    /**
     * The downloader is built with debug on, independent of buildType.
     */
    private static void initDownloader() {
        DownloadConfig config = new DownloadConfig.Builder(getAppContext())
                .setDebug(true)
                .build();
        DownloadManager.getInstance().init(config);
    }

    /**
     * Casts the stored context. It returns null before init2 runs, and throws ClassCastException
     * if the Application given to init2 is not a CustomApplication.
     */
    public static CustomApplication getApp() {
        return (CustomApplication) getAppContext();
    }

    /**
     * Returns null for a null or empty name without touching the map, and also null when the name
     * has no entry.
     */
    public static String getMappedName(String name) {
        return TextUtils.isEmpty(name) ? null : nameMap.get(name);
    }

}
