/*
 * Exposes the welfare module to the host app through the courier mechanism under the name
 * clwelfare. It covers startup configuration, scheme handling, a tab badge check, network lookups
 * for a search hint, toolbar links and recommended goods, and wrappers around the TUnion SDK login
 * service. onApplication fills the static WelfareConfig fields and initialises the SDK. It needs
 * to run before onAppStart, because the badge check writes to the tab named by
 * WelfareConfig.tabKey. Each lookup method fetches asynchronously and answers its CourierCallback
 * with a CourierData in both the response and failure paths, falling back to defaults when data is
 * missing.
 */
package com.dratetia.libraries.clwelfare.courier;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ali.auth.third.core.config.ConfigManager;
import com.alimama.tunion.sdk.ITUnionLoginService;
import com.alimama.tunion.sdk.TUnionLoginCallback;
import com.alimama.tunion.sdk.TUnionLogoutCallback;
import com.alimama.tunion.sdk.TUnionSDK;
import com.alimama.tunion.sdk.TUnionSDKFactory;
import com.alimama.tunion.sdk.TUnionSDKInitCallback;
import com.dratetia.libraries.clwelfare.WelfareConfig;
import com.dratetia.libraries.clwelfare.WelfareSchemeHandler;
import com.dratetia.libraries.clwelfare.api.BadgeApi;
import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.config.PidConfig;
import com.dratetia.libraries.clwelfare.model.BadgeItem;
import com.dratetia.libraries.clwelfare.model.BadgeListModel;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.RecommendModel;
import com.dratetia.libraries.clwelfare.model.SearchHintModel;
import com.dratetia.libraries.clwelfare.model.ToolbarMenuModel;
import com.dratetia.libraries.clwelfare.ui.TbUnionBrowserActivity;
import com.dratetia.libraries.clwelfare.ui.WelfareMainFragment;
import com.dratetia.libraries.clwelfare.utils.prefs.BadgePrefs;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.callback.CourierCallback;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.util.common.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@CourierExported("clwelfare")
public class WelfareCourierServer {

    /**
     * 初始化
     */
    public void onApplication(String userId) {
        // The user id becomes the tab key that loadBadge later passes to setTabBadge.
        WelfareConfig.tabKey = userId;

        AppCourierClient appCourierClient = Courier.getInstance().createClient(AppCourierClient.class);
        if (appCourierClient == null) {
            LogUtils.e("cannot get proxy of QueryViolations, init ClWelfare failed!");
            return;
        }

        Courier courier = Courier.getInstance();

        // The test environment takes precedence over pre-publish: env is 2 for test, 1 for
        // pre-publish and 0 otherwise.
        if (appCourierClient.isTestEvn()) {
            WelfareConfig.env = 2;
        } else if (appCourierClient.isPrePublishEvn()) {
            WelfareConfig.env = 1;
        } else {
            WelfareConfig.env = 0;
        }

        // When the host returns null, WelfareConfig.cityCode keeps whatever value it already
        // holds.
        String cityCode = appCourierClient.getCityCode();
        if (cityCode != null) {
            WelfareConfig.cityCode = cityCode;
        } else {
            LogUtils.d("cannot get cityCode from main project! set it as default \"021\"");
        }

        WelfareConfig.appName = courier.getAppConfig().getAppName();

        // init taobao
        initTaobaoUnion(courier.getAppConfig().getContext(), appCourierClient.isTestEvn());
    }

    public void onAppStart() {
        loadBadge();
    }

    public void onAppExit() {

    }

    public boolean handleScheme(Context context, Uri uri) {
        return WelfareSchemeHandler.handle(context, uri);
    }

    private void initTaobaoUnion(Context context, boolean isDebug) {
        // 初始化
        String processName = getProcessName(context);
        // The SDK is initialised only in the process whose name equals the package name. Other
        // processes of the app skip initialisation, and a null process name also skips it.
        if (processName != null && TextUtils.equals(processName, getAppPackageName(context))) {
            String appKey = getAppMetaData(context, "com.alibaba.app.appkey");
            TUnionSDKFactory.getTUnionSDK().asyncInit(context, appKey, "YOUR_TUNION_APP_ID", new TUnionSDKInitCallback() {

                @Override
                public void onInitSuccess() {

                }

                @Override
                public void onInitFailure(int errorCode, String message) {

                }
            });
            // The auth library's debug flag is forced off in every environment, while SDK logging
            // follows isDebug.
            ConfigManager.DEBUG = false;
            //测试环境下开启日志
            TUnionSDKFactory.getTUnionSDK().setEnableDebugLog(isDebug);
        }
    }

    /**
     * Asks the package manager about the app's own package and returns its name, or null if the
     * lookup throws.
     */
    private String getAppPackageName(Context context) {
        String packageName = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }


    /**
     * Scans the running processes for the current pid and returns that entry's name, or null when
     * no entry matches.
     */
    private String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


    /**
     * Starts from a preset string and keeps it when context is null, metadata is absent, the key
     * is missing or any exception is thrown. The entry is read with getInt and turned into text,
     * so a numeric entry 12345 yields "12345".
     */
    private String getAppMetaData(Context context, String key) {
        String str = "YOUR_ALIBABA_APP_KEY";
        if (context == null) {
            return str;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                if (applicationInfo.metaData.containsKey(key)) {
                    str = applicationInfo.metaData.getInt(key) + "";
                }
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 加载Badge
     */
    private void loadBadge() {
        BadgeApi api = ApiFactory.create(BadgeApi.class);
        final Call<BadgeListModel> task = api.getBadges();
        task.enqueue(new Callback<BadgeListModel>() {
            @Override
            public void onResponse(Call<BadgeListModel> call, Response<BadgeListModel> response) {
                BadgeListModel body = response.body();
                // Only code 0 with at least one item is examined. A null body, any other code or
                // an empty list leaves the badge untouched.
                if (body == null || body.getCode() != 0 || body.data == null || body.data.size() <= 0) {
                    return;
                }

                AppCourierClient appCourierClient = Courier.getInstance().createClient(AppCourierClient.class);
                if (appCourierClient == null) {
                    return;
                }

                // Items are checked in order, and the scan stops at the first one that warrants a
                // badge, setting it to 1. An item whose server version is newer than the stored
                // one counts only if it is flagged new. Otherwise, it counts if its stored count
                // is positive. For example, server version 3, stored 2 and is_new 1 sets the
                // badge, while version 2, stored 2 and count 0 moves on. If no item qualifies,
                // nothing is set.
                for (BadgeItem item : body.data) {

                    if (item.getVersion() > BadgePrefs.getVersion(item.getKey())) {
                        if (item.getIs_new() > 0) {
                            appCourierClient.setTabBadge(WelfareConfig.tabKey, 1);
                            return;
                        }
                    } else {
                        if (BadgePrefs.getCount(item.getKey()) > 0) {
                            appCourierClient.setTabBadge(WelfareConfig.tabKey, 1);
                            return;
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<BadgeListModel> call, Throwable t) {

            }
        });
    }

    public Class getFragmentClwelfareMainClass() {
        return WelfareMainFragment.class;
    }


    /**
     * 得到搜索框提示
     */
    public void getSearcTextHint(final CourierCallback callback) {
        WelfareApi api = ApiFactory.create(WelfareApi.class);
        final Call<SearchHintModel> tTask = api.getSearchHint();
        tTask.enqueue(new Callback<SearchHintModel>() {
            @Override
            public void onResponse(Call<SearchHintModel> call, Response<SearchHintModel> response) {
                SearchHintModel body = response.body();
                // The default hint is sent for a failed request and also when the server's title
                // is null or empty.
                String title = "要啥搜一搜";
                // A null body, as on a non-2xx response, keeps the default title.
                if (body != null && body.data != null && !TextUtils.isEmpty(body.data.title)) {
                    title = body.data.title;
                }
                CourierData result = new CourierData.Builder()
                        .put("searchHint", title)
                        .build();
                callback.onInit(result);
            }

            @Override
            public void onFailure(Call<SearchHintModel> call, Throwable t) {
                CourierData result = new CourierData.Builder()
                        .put("searchHint", "要啥搜一搜")
                        .build();
                callback.onInit(result);
            }
        });
    }

    /**
     * 得到购物车和订单地址
     */
    public void getToolbarMenu(final CourierCallback callback) {
        WelfareApi api = ApiFactory.create(WelfareApi.class);
        final Call<ToolbarMenuModel> tTask = api.getToolbarMenu();
        tTask.enqueue(new Callback<ToolbarMenuModel>() {
            @Override
            public void onResponse(Call<ToolbarMenuModel> call, Response<ToolbarMenuModel> response) {
                ToolbarMenuModel body = response.body();
                // Both links stay empty unless the code is 0 and data is present. In that case the
                // values from data are passed on as they are.
                String menu_cart_url = "",menu_order_url = "";
                if(body != null && body.getCode() == 0 && body.getData() != null){
                    menu_cart_url = body.getData().getCart();
                    menu_order_url = body.getData().getOrder();
                }
                CourierData result = new CourierData.Builder()
                        .put("menu_cart_url", menu_cart_url)
                        .put("menu_order_url", menu_order_url)
                        .build();
                callback.onInit(result);
            }

            @Override
            public void onFailure(Call<ToolbarMenuModel> call, Throwable t) {
                CourierData result = new CourierData.Builder()
                        .put("menu_cart_url", "")
                        .put("menu_order_url", "")
                        .build();
                callback.onInit(result);
            }
        });
    }

    public void enterTaobaoUnionByUrl(Context context, final String url) {
        // The pid is taken from the url's own dratetia_pid query parameter, and is null if that
        // parameter is absent.
        TbUnionBrowserActivity.start(context, 2, url, Uri.parse(url).getQueryParameter("dratetia_pid"));
    }

    public boolean handleTaobaoUrl(Context context, final String url) {

        // The host is lowercased with Locale.ROOT so matching ignores case without locale effects.
        // A url with no host, such as a relative path, returns false.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null) {
            host = host.toLowerCase(Locale.ROOT);
        }
        // A matching url opens in the in-app browser with the same mode 2 and pid lookup as
        // enterTaobaoUnionByUrl. Returning true tells the caller the url was consumed.
        if (host != null && (isHostOf(host, "taobao.com") || isHostOf(host, "tmall.com") || isHostOf(host, "tmall.hk")
                || isHostOf(host, "alibaba.com") || isHostOf(host, "1688.com"))) {
            TbUnionBrowserActivity.start(context, 2, url, uri.getQueryParameter("dratetia_pid"));
            return true;
        }

        return false;
    }

    /**
     * Matches the domain itself or any subdomain. The added dot blocks look-alikes: "a.b.com"
     * matches "b.com", but "xb.com" does not.
     */
    private static boolean isHostOf(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * 获取商品推荐
     */
    public void getRecommendationList(final String currentActivity, final CourierCallback callback) {
        WelfareApi api = ApiFactory.create(WelfareApi.class);
        final Call<RecommendModel> task = api.getRecommendations(currentActivity);
        task.enqueue(new Callback<RecommendModel>() {
            @Override
            public void onResponse(Call<RecommendModel> call, Response<RecommendModel> response) {
                RecommendModel body = response.body();
                List<Map<String, String>> goods = new ArrayList<>();
                String recommendUrl = "";
                // Goods are converted only for code 0 with a non-empty list, and otherwise an
                // empty list and an empty url are sent. A network failure sends null for the goods
                // instead of an empty list.
                if (body != null && body.getCode() == 0 && body.getData() != null && body.getData().getGoods() != null && body.getData().getGoods().size() > 0) {
                    goods = changeData(body.getData().getGoods());
                    recommendUrl = body.getData().getUrl();
                }
                CourierData result = new CourierData.Builder()
                        .put("clwelfare_recommend_good", goods)
                        .put("clwelfare_recommend_url", recommendUrl)
                        .build();
                callback.onInit(result);
            }

            @Override
            public void onFailure(Call<RecommendModel> call, Throwable t) {
                CourierData result = new CourierData.Builder()
                        .put("clwelfare_recommend_good", null)
                        .put("clwelfare_recommend_url", "")
                        .build();
                callback.onInit(result);
            }
        });
    }

    /**
     * 将商品列表转成 list<Map<String,String>>，列表为空时返回null
     */
    private List<Map<String, String>> changeData(List<GoodsEntity> goods) {
        // Each entity becomes a map through its own change2Map, and the server's order is kept.
        List<Map<String, String>> list = new ArrayList<>();
        if (goods == null || goods.isEmpty()) {
            list = null;
        } else {
            for (GoodsEntity good : goods) {
                list.add(good.change2Map());
            }
        }
        return list;
    }

    /**
     * Passes activity results on to the SDK login service, if one exists, so a login flow run
     * through an activity can finish.
     */
    public void tbLoginOnActivityResult(int requestCode, int resultCode, Intent data) {
        ITUnionLoginService loginService = (ITUnionLoginService) TUnionSDKFactory.getTUnionSDK().getService(ITUnionLoginService.class);
        if (loginService != null) {
            loginService.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reports false until the SDK has finished loading, and also when no login service is
     * available.
     */
    public boolean isTbLogin() {
        if (TUnionSDKFactory.getTUnionSDK().getStatus() == TUnionSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            ITUnionLoginService loginService = (ITUnionLoginService) TUnionSDKFactory.getTUnionSDK().getService(ITUnionLoginService.class);
            if (loginService != null) {
                return loginService.isLogin();
            }
            return false;
        } else {
            return false;
        }
    }

    public void tbDoLogin(Activity currentActivity, final CourierCallback callback) {
        ITUnionLoginService loginService = (ITUnionLoginService) TUnionSDKFactory.getTUnionSDK().getService(ITUnionLoginService.class);
        // Shows the SDK login screen only when the login service exists. Otherwise the call does
        // nothing.
        if (loginService != null) {
            loginService.showLogin(currentActivity, new TUnionLoginCallback() {

                @Override
                public void onLoginStart() {
                    //用户触发登录操作
                }

                @Override
                public void onLoginSuccess() {
                    //登录成功
                }

                @Override
                public void onLoginFailure(int errorCode, String msg) {
                    //登录失败事件回调
                }
            });
        }
    }

    public void tbDoLogout(Activity currentActivity, final CourierCallback callback) {
        ITUnionLoginService loginService = (ITUnionLoginService) TUnionSDKFactory.getTUnionSDK().getService(ITUnionLoginService.class);
        // Logs out through the SDK only when the login service exists. Otherwise the call does
        // nothing.
        if (loginService != null) {
            loginService.logout(currentActivity, new TUnionLogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    //退出登录成功事件回调
                }
            });
        }
    }

    public void setPidDebug(boolean isDebug) {
        // Sets the static PidConfig.debug flag, which isPidDebug reads back.
        PidConfig.debug = isDebug;
    }

    public boolean isPidDebug() {
        return PidConfig.debug;
    }
}
