/*
 * Hosts a web page in a CLWebView and answers the page's JavaScript bridge requests for login,
 * user info, sharing, images, location, car type and phone binding. initViews reads the intent
 * extras and passes the URL to handleUrl, which can send it to a native screen or another app;
 * otherwise the page loads with common parameters appended. Most bridge calls park a JsResponse in
 * a field until a later broadcast, activity result or network reply fills it, and
 * pushCallbackResult returns it to the page on the UI thread. File-chooser requests go through a
 * picker dialog and come back through numbered request codes in onActivityResult.
 */
package cn.branonex.chelunheadline.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.app.AdTracker;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.api.PhotoUploadApi;
import cn.branonex.chelunheadline.base.ShareActivity;
import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.model.main.CarModel;
import cn.branonex.chelunheadline.cache.TempFileCreator;
import cn.branonex.chelunheadline.share.ShareChannelFactory;
import cn.branonex.chelunheadline.share.ShareDialog;
import cn.branonex.chelunheadline.share.ShareScene;
import cn.branonex.chelunheadline.share.ShareType;
import cn.branonex.chelunheadline.share.channel.ShareChannel;
import cn.branonex.chelunheadline.share.webshare.WebShareBuilder;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.ui.user.CarTypeListActivity;
import cn.branonex.chelunheadline.utils.DownloadLauncher;
import cn.branonex.chelunheadline.utils.ImageUtils;
import cn.branonex.chelunheadline.utils.LoginHelper;
import cn.branonex.chelunheadline.utils.PermissionUtil;
import cn.branonex.chelunheadline.utils.PhotoTaker;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.UriRouter;
import cn.branonex.chelunheadline.utils.UrlUtils;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.chelunheadline.utils.ptr.DratetiaPtrRefresh;
import cn.branonex.chelunheadline.widget.dialog.DialogItem;
import cn.branonex.chelunheadline.widget.dialog.GridMenuDialog;

import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.clad.model.OpenResult;
import com.dratetia.support.clad.net.DeepLinkHelper;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.JsResponse;
import com.dratetia.support.clwebview.ShareParams;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.util.helper.CollectionUtils;
import com.dratetia.support.common.utils.DebugLog;
import com.google.gson.JsonObject;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The activity becomes the web view's BridgeListener only when initViews calls
 * setEventListener(this). Page events and JS bridge calls reach the overridden methods below only
 * after that point, so these methods never run when handleUrl routed the start URL elsewhere.
 */
public class CommonBrowserActivity extends ShareActivity implements CLWebView.BridgeListener {
    /**
     * Selects which of the two picture callbacks uploadImage answers. onPickImage sets it to false
     * and onPickAltImage sets it to true, so the most recent picture request decides the target.
     */
    private boolean useAltPictureTarget;
    private JsResponse pictureCallback;
    private JsResponse altPictureCallback;
    /**
     * Prefixes of non-web URLs that handleUrl absorbs without launching anything. initViews fills
     * it from the remote config key "schema_black_list": an empty value gives a single default
     * prefix, "0" leaves it null so nothing is blocked, and anything else is split on commas.
     */
    private String[] blockedSchemes;
    /**
     * Created once when the activity is constructed. handleUrl null-checks it before routing to
     * native detail, thread or atlas screens, and still reports the URL as handled when it is
     * null.
     */
    ClForumCourierClient courierClient = Courier.getInstance().createClient(ClForumCourierClient.class);
    /**
     * Set to true once the user picks an option in the upload chooser, so the dialog's dismiss
     * listener leaves the pending file callbacks alone. Any other dismissal resets them, which
     * sends null back to the page.
     */
    private boolean chooserPending;
    /**
     * Only read when a request-code-5 result arrives. If it is true and the result carries a
     * non-empty trans_id, that id is added to the scan response as transId.
     */
    private boolean needTransId;
    private JsResponse qrScanCallback;
    private JsResponse scanCarCallback;
    private JsResponse loginCallback;
    private JsResponse bindPhoneCallback;
    private JsResponse addCarCallback;
    private JsResponse carTypeCallback;
    /**
     * Pending WebView file-chooser callbacks: the array form for onShowFileChooser and the
     * single-Uri form. Each pending callback must receive exactly one onReceiveValue call, even
     * with null, before the web view will open another chooser. onActivityResult and
     * resetFileCallbacks both null the field after that call.
     */
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> fileCallback;
    /**
     * Sticky flag. After any http(s) URL handled by handleUrl carries cl_need_tbsdk=1, it stays
     * true for the life of the activity.
     */
    private boolean tbsSdkRequired = false;
    private PhotoTaker photoPicker;
    private CommunityApi accountApi;
    /**
     * Temporary file that the camera intent writes into through EXTRA_OUTPUT. onActivityResult
     * returns its Uri for request codes 3 and 4, because the image data lives in this file and not
     * in the result intent. It is cleared before each chooser selection and on every reset.
     */
    private File cameraFile;
    private TipsDialog loadingTips;


    @Override
    public int getLayoutId() {
        return R.layout.activity_common_browser;
    }

    /**
     * Starts the browser with only news_url set. extra_type and extra_jump therefore default to 0
     * and no scripts are injected.
     */
    public static void open(Context context, String url) {
        Intent i = new Intent(context, CommonBrowserActivity.class);
        i.putExtra("news_url", url);
        context.startActivity(i);
    }

    private CLWebView webView;
    private DratetiaPtrRefresh refreshLayout;
    private ProgressBar progressBar;

    /**
     * Read from extra_jump. With extraType 1, a value of 1 makes the close button return to
     * MainActivity. A value of 2 turns on the redirect-skipping logic in goBackInPage, and 3 tries
     * a deep link before loading. Deep-link relaunches use 5.
     */
    private int jumpType;
    /**
     * Read from extra_type. A value of 1 keeps the more menu hidden even when the page asks for
     * it. A value of 2 makes onOverrideUrl close the activity after a URL has been routed away.
     */
    private int extraType;
    private String newsUrl;
    private String newsTitle;
    /**
     * Script URL appended as a script tag after every page finish. onOpenNewWindow forwards it to
     * child windows.
     */
    private String injectJs;
    String zoneId;
    /**
     * Second injected script URL. Together with zoneId it also turns on per-request tracking in
     * reportShare, and deep-link relaunches pass both values on.
     */
    String analyticsJs;
    private Context activityContext;

    /**
     * Created in initViews only when the page is actually loaded. onMenuConfig, onShare and the
     * share listener all dereference it, so they rely on the page having loaded through that path.
     */
    private WebShareBuilder shareData;

    /**
     * Binds the views and wires the toolbar. initViews calls it after reading the intent extras,
     * so extraType and jumpType already hold their final values here.
     */
    private void setupViews() {
        loadingTips = new TipsDialog(this);
        webView = (CLWebView) findViewById(R.id.WebEngine);
        refreshLayout = (DratetiaPtrRefresh) findViewById(R.id.ptr_view);
        progressBar = (ProgressBar) findViewById(R.id.loading_bar);

        // Replaces the progress drawable with one horizontally clipped solid layer tagged
        // android.R.id.progress, so ProgressBar reveals it in proportion to progress. The range
        // 0–100 matches WebView progress, and the starting value of 5 shows a sliver before the
        // first update arrives.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(0xFF51C151), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{d});
        layerDrawable.setId(0, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
        progressBar.setMax(100);
        progressBar.setProgress(5);

        if (extraType == 1) {
            getToolbar().setMenuItemVisible(R.id.menu_browser_more, false);
        }

        accountApi = ApiFactory.create(CommunityApi.class);
        getToolbar().setNavigationIcon(R.drawable.generic_delete_icon);
        // With extra type 1 and jump type 1, the close button first starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears anything stacked above an existing MainActivity,
        // and then finishes this screen. In every other case it only finishes.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraType == 1 && jumpType == 1) {
                    Intent i = new Intent(v.getContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                finish();
            }
        });


        getToolbar().setMenu(R.menu.common_browser_menu);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem i) {
                // Share asks the page for its share parameters rather than sharing directly. The
                // page answers through onShare, which fills shareData and opens the dialog or a
                // channel.
                if (i.getItemId() == R.id.sub_menu_share) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.requestShare();
                            }
                        }
                    });
                } else if (i.getItemId() == R.id.sub_menu_open_with_browser) {
                    Uri uri = Uri.parse(newsUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(activityContext, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
                    }
                } else if (i.getItemId() == R.id.sub_menu_refresh) {
                    if (webView != null) {
                        webView.reload();
                    }
                }
                return true;
            }
        });

        // The more menu starts hidden and is shown only when the page's own menu config arrives
        // through onMenuConfig.
        getToolbar().setMenuItemVisible(R.id.menu_browser_more, false);

        // The share dialog must exist before initViews sets its menu and listener.
        presenter = new ShareDialog(this);
        // checkCanDoRefresh always returns false, so the user can never pull to refresh. The
        // layout serves only as a loading indicator that onShowLoading drives from code.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
    }

    /**
     * Reads every extra first because setupViews and the routing below depend on them. An empty
     * URL closes the screen at once, before shareData or the download and share listeners are
     * created.
     */
    @Override
    public void initViews() {
        activityContext = this;
        newsTitle = getIntent().getStringExtra("news_title");
        newsUrl = getIntent().getStringExtra("news_url");
        extraType = getIntent().getIntExtra("extra_type", 0);
        jumpType = getIntent().getIntExtra("extra_jump", 0);
        injectJs = getIntent().getStringExtra("extra_inject_js");
        zoneId = getIntent().getStringExtra("extra_zone_id");
        analyticsJs = getIntent().getStringExtra("extra_inject_js2");
        setupViews();

        if (extraType == 1) {
            getToolbar().setMenuItemVisible(R.id.menu_browser_more, false);
        }

        if (TextUtils.isEmpty(newsUrl)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(newsTitle)) {
                getToolbar().setTitle(newsTitle);
            }
            if (newsUrl.startsWith("www.")) {
                newsUrl = "http://" + newsUrl;
            }
            // With closeAfter set to true, a URL routed to a native screen, the router or another
            // app finishes this activity. None of the web setup below then runs.
            if (!handleUrl(newsUrl, true)) {
                String schemes = ConfigManager.getInstance().getString("schema_black_list");
                if (TextUtils.isEmpty(schemes)) {
                    blockedSchemes = new String[]{"tmall"};
                } else if (!"0".equals(schemes)) {
                    blockedSchemes = schemes.split(",");
                }
                // The token is set before the first load so the page's requests can carry the
                // current login. Later logins update it through the broadcast and bridge handlers.
                if (UserPrefs.isLoggedIn(this)) {
                    webView.setAcToken(UserPrefs.getAcToken(this));
                }
                webView.getSettings().setUseWideViewPort(true);

                // Any download leaves the page. It starts a download through DownloadLauncher,
                // using the content disposition as its label or a fixed label when that is empty,
                // and then closes the browser.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        if (TextUtils.isEmpty(contentDisposition)) {
                            contentDisposition = "来自网页内容";
                        }

                        ToastUtils.showToast(activityContext, "开始下载" + contentDisposition);
                        DownloadLauncher.startDownload(activityContext, url, contentDisposition);
                        finish();
                    }
                });

                // Jump type 3 first asks DeepLinkHelper whether the link should open an activity.
                // On success, the activity relaunches itself on the resolved link with jump type 5
                // and the same zone and analytics script, so tracking continues, and then
                // finishes. On failure, or when the link does not qualify, the page loads
                // normally.
                if (jumpType == 3) {
                    if (DeepLinkHelper.isOpenAct(newsUrl)) {
                        getToolbar().setMenuItemVisible(R.id.menu_browser_more, false);
                        DeepLinkHelper.openLink(newsUrl, new DeepLinkHelper.LinkCallback() {
                            @Override
                            public void onResponse(OpenResult.LinkData dstLink) {
                                Intent i = new Intent(CommonBrowserActivity.this,CommonBrowserActivity.class);
                                i.putExtra("news_url", dstLink.dstlink);
                                i.putExtra("extra_jump", 5);
                                i.putExtra("extra_zone_id", zoneId);
                                i.putExtra("extra_inject_js2", analyticsJs);
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onFail() {
                                String url = UrlUtils.appendCommonParams(activityContext, newsUrl);
                                webView.loadUrl(url);
                            }
                        });
                    } else {
                        String url = UrlUtils.appendCommonParams(activityContext, newsUrl);
                        webView.loadUrl(url);
                    }
                } else {
                    String url = UrlUtils.appendCommonParams(activityContext, newsUrl);
                    webView.loadUrl(url);
                }
                webView.setEventListener(this);

                // The default share content uses the intent title and URL. onShare later replaces
                // it with the page's own parameters and response.
                shareData = new WebShareBuilder(null, newsTitle, newsUrl, newsUrl);
                presenter.setShareMenu(shareData);

                // Turns each share outcome into a result on the stored JS share response: failure
                // sets -1 and cancel sets -2. Success pushes the response with whatever result it
                // already holds and also logs a webview share. A start toast appears for every
                // channel except TYPE_CHEYOU.
                presenter.setShareListener(new ShareChannel.ShareListener() {
                    @Override
                    public void shareSuccess(ShareType shareType) {
                        ToastUtils.showToast(CommonBrowserActivity.this, "分享成功");
                        ShareChannelFactory.logShare(ShareScene.SHARE_TYPE_WEBVIEW, 0, null, null);
                        pushCallbackResult(shareData.getShareInfo());
                    }

                    @Override
                    public void shareFail(ShareType shareType) {
                        ToastUtils.showToast(CommonBrowserActivity.this, "分享失败");
                        if (shareData.getShareInfo() != null) {
                            JsResponse response = shareData.getShareInfo();
                            response.setResult(-1);
                            pushCallbackResult(response);
                        }
                    }

                    @Override
                    public void shareCancel(ShareType shareType) {
                        if (shareData.getShareInfo() != null) {
                            JsResponse response = shareData.getShareInfo();
                            response.setResult(-2);
                            pushCallbackResult(response);
                        }

                    }

                    @Override
                    public void shareStart(ShareType shareType) {
                        if (shareType != ShareType.TYPE_CHEYOU) {
                            ToastUtils.showToast(CommonBrowserActivity.this, "准备分享...");
                        }
                    }
                });
            }
        }


    }

    /**
     * Adds the actions sent by the login, phone-binding, add-car and car-type screens. Returning
     * true tells the base class to register the receiver with this filter.
     */
    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("receiver_bind_phone_success");
        filter.addAction("receiver_login_success");
        filter.addAction("action_add_car_activity_finish");
        filter.addAction("receiver_tag_car_model");
        return true;
    }

    /**
     * Each broadcast completes the JS callback stored for it earlier, if there is one. Only
     * loginCallback is cleared after use; the other callbacks stay stored, and a repeat of the
     * same broadcast would push them again.
     */
    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("receiver_bind_phone_success".equals(intent.getAction())) {
            if (bindPhoneCallback != null) {
                String phone = UserPrefs.getPref(this, UserPrefs.phone);
                bindPhoneCallback.setResult(1);
                bindPhoneCallback.putData("phone", phone);
                pushCallbackResult(bindPhoneCallback);
            }
        } else if ("receiver_login_success".equals(intent.getAction())) {
            // A login success always pushes the fresh token into the web view, even when no page
            // call is waiting on loginCallback. Missing preference values become empty strings.
            SharedPreferences pref = UserPrefs.getUserPrefs(this);
            String actoken = pref.getString(UserPrefs.acToken, "");
            if (webView != null) {
                webView.setAcToken(actoken);
            }
            if (loginCallback != null) {
                loginCallback.setResult(1);
                loginCallback.putData("uid", pref.getString(UserPrefs.userId, ""));
                loginCallback.putData("token", actoken);
                loginCallback.putData("nickname", pref.getString(UserPrefs.nickName, ""));
                loginCallback.putData("avatar", pref.getString(UserPrefs.avatar, ""));
                pushCallbackResult(loginCallback);
                loginCallback = null;
            }
        } else if ("action_add_car_activity_finish".equals(intent.getAction())) {
            if (addCarCallback != null) {
                addCarCallback.setResult(1);
                pushCallbackResult(addCarCallback);
            }
        } else if ("receiver_tag_car_model".equals(intent.getAction())) {
            // The car model is read from the broadcast before the callback check, and its category
            // id, names and logo are copied into the response.
            CarModel carModel = (CarModel) intent.getSerializableExtra("tag_car_model");
            if (carTypeCallback != null) {
                carTypeCallback.setResult(1);
                carTypeCallback.putData("categoryId", carModel.getCategory_id());
                carTypeCallback.putData("parentCategoryName", carModel.getParentCategoryName());
                carTypeCallback.putData("categoryName", carModel.getCategory_name());
                carTypeCallback.putData("logo", carModel.getPic2());
                pushCallbackResult(carTypeCallback);
            }
        }
    }

    /**
     * Example: shares ["wxMessage","menu:refresh"] hides open-with-browser and shows refresh.
     * Removing "menu:refresh" leaves ["wxMessage"], so the share item is shown and the dialog
     * offers only that channel. A null or empty list shows all three items and removes the channel
     * limit. This method changes the list it is given.
     */
    @Override
    public void onMenuConfig(boolean hasMemu, List<String> shares, boolean currentPage) {
        if (extraType != 1) {
            getToolbar().setMenuItemVisible(R.id.menu_browser_more, hasMemu);
        }

        if (shares != null && shares.size() > 0) {
            boolean isNeedShow = shares.contains("menu:openWithBrowser");
            getToolbar().setMenuItemVisible(R.id.sub_menu_open_with_browser, isNeedShow);

            boolean isNeedShow2 = shares.contains("menu:refresh");
            getToolbar().setMenuItemVisible(R.id.sub_menu_refresh, isNeedShow2);

            if (isNeedShow) {
                shares.remove("menu:openWithBrowser");
            }
            if (isNeedShow2) {
                shares.remove("menu:refresh");
            }
            getToolbar().setMenuItemVisible(R.id.sub_menu_share, shares.size() > 0);
            shareData.setChannels(shares);
        } else {
            getToolbar().setMenuItemVisible(R.id.sub_menu_open_with_browser, true);
            getToolbar().setMenuItemVisible(R.id.sub_menu_refresh, true);
            getToolbar().setMenuItemVisible(R.id.sub_menu_share, true);
            shareData.setChannels((List<String>) null);
        }

    }

    /**
     * Stores the callback and the page's parameters on the shared builder, which the share
     * listener later reads. An empty channel opens the full dialog. Known channel names map
     * directly to a ShareType, and an unknown name does nothing, so the callback is never
     * answered.
     */
    @Override
    public void onShare(final JsResponse callback, ShareParams shareData) {
        this.shareData.setShareInfo(callback);
        this.shareData.setWebData(shareData);

        if (TextUtils.isEmpty(shareData.channel)) {
            presenter.setShareMenu(this.shareData);
            presenter.show();
        } else {
            final String channel = shareData.channel;
            if ("clMessage".equals(channel)) {
                presenter.shareTo(ShareType.TYPE_CHEYOU);
            } else if ("wxMessage".equals(channel)) {
                presenter.shareTo(ShareType.TYPE_WEIXIN);
            } else if ("wxTimeline".equals(channel)) {
                presenter.shareTo(ShareType.TYPE_WEIXIN_CIRCLE);
            } else if ("qq".equals(channel)) {
                presenter.shareTo(ShareType.TYPE_QQ);
            } else if ("sina".equals(channel)) {
                presenter.shareTo(ShareType.TYPE_SINA);
            } else if ("sms".equals(channel)) {
                presenter.shareTo(ShareType.TYPE_SMS);
            }
        }
    }

    /**
     * When requireLogin returns true, the user info is filled and pushed straight away. Otherwise
     * the listener answers later: success fills the info and cancel returns -1.
     */
    @Override
    public void onGetUserInfo(String url, final JsResponse callback) {
        if (LoginHelper.getInstance().requireLogin(this, new LoginHelper.LoginListener() {
            @Override
            public void cancel() {
                callback.setResult(-1);
                pushCallbackResult(callback);
            }

            @Override
            public void success() {
                fillUserInfo(callback);
            }
        })) {
            fillUserInfo(callback);
        }
    }

    /**
     * Sets the token on the web view and answers with uid, token, nickname and avatar. The token
     * defaults to null here, while the login broadcast uses an empty string.
     */
    private void fillUserInfo(final JsResponse callback) {
        SharedPreferences pref = UserPrefs.getUserPrefs(this);
        String actoken = pref.getString(UserPrefs.acToken, null);
        if (webView != null) {
            webView.setAcToken(actoken);
        }
        callback.setResult(1);
        callback.putData("uid", pref.getString(UserPrefs.userId, ""));
        callback.putData("token", actoken);
        callback.putData("nickname", pref.getString(UserPrefs.nickName, ""));
        callback.putData("avatar", pref.getString(UserPrefs.avatar, ""));
        pushCallbackResult(callback);
    }

    /**
     * Wipes the stored user info before opening LoginActivity, so the session starts fresh. The
     * answer arrives only through the receiver_login_success broadcast, which fills loginCallback
     * and then clears it.
     */
    @Override
    public void onLogin(JsResponse callback) {
        loginCallback = callback;
        UserPrefs.clearUserInfo(this);
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * A logged-in user's bind status is queried on the server. Code 1 with data returns uid,
     * oauthid and unionid. Code 1 without data starts the binding flow in loginWeChat. Any other
     * code, a null body or a network failure leaves the callback unanswered. A logged-out user
     * gets -1 immediately.
     */
    @Override
    public void onGetWechatBind(final JsResponse callback) {
        if (UserPrefs.isLoggedIn(this)) {
            accountApi.getWechatBind().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject result = response.body();
                    if (result != null && result.has("code")) {
                        int code = result.get("code").getAsInt();
                        if (code == 1) {
                            if (result.has("data")) {
                                JsonObject data = result.getAsJsonObject("data");
                                callback.setResult(1);
                                callback.putData("uid", data.get("uid").getAsString());
                                callback.putData("oauthid", data.get("oauthid").getAsString());
                                callback.putData("unionid", data.get("unionid").getAsString());
                                pushCallbackResult(callback);
                            } else {
                                loginWeChat(callback);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        } else {
            callback.setResult(-1);
            pushCallbackResult(callback);
        }

    }

    @Override
    public void onGetBindPhone(JsResponse callback) {
        if (!UserPrefs.isLoggedIn(this)) {
            callback.setResult(-1);
            pushCallbackResult(callback);
            return;
        }
        String phone = UserPrefs.getPref(this, UserPrefs.phone);
        // A phone counts as bound only when it is non-empty and not "0". An unbound phone's
        // callback is stored and answered only when receiver_bind_phone_success arrives.
        boolean binded = (!TextUtils.isEmpty(phone) && !"0".equals(phone));
        if (binded) {
            callback.setResult(1);
            callback.putData("phone", phone);
            pushCallbackResult(callback);
        } else {
            bindPhoneCallback = callback;
        }
    }

    /**
     * Answers with a data field code, 1 when a phone is stored and 0 otherwise, without calling
     * setResult. Only emptiness is tested, so a stored "0" yields 1. Logged-out users get -1.
     */
    @Override
    public void onCheckBindPhone(JsResponse callback) {
        if (UserPrefs.isLoggedIn(this)) {
            callback.putData("code", TextUtils.isEmpty(UserPrefs.getPref(this, UserPrefs.phone)) ? 0 : 1);
            pushCallbackResult(callback);
        } else {
            callback.setResult(-1);
            pushCallbackResult(callback);
        }
    }

    /**
     * The QR callback is stored and answered by a request-code-6 result that carries scan_no.
     */
    @Override
    public void onScanQrCode(JsResponse callback) {
        qrScanCallback = callback;
    }

    /**
     * Opens the URL in a new instance of this activity and passes on only the first injected
     * script, not zoneId or the analytics script. The callback returns 1 as soon as the activity
     * is started.
     */
    @Override
    public void onOpenNewWindow(String url, JsResponse callback) {
        Intent intent = new Intent(this, CommonBrowserActivity.class);
        intent.putExtra("news_url",url);
        if (!TextUtils.isEmpty(injectJs)) {
            intent.putExtra("extra_inject_js", injectJs);
        }
        startActivity(intent);

        callback.setResult(1);
        pushCallbackResult(callback);
    }

    /**
     * Type 0 shows a two-item dialog where index 0 picks from the album and index 1 takes a photo.
     * Type 1 goes straight to the camera and type 2 straight to the album; any other type only
     * stores the callback. The PhotoTaker is created once and reused, and its finish callback
     * uploads the chosen file. Cancelling the dialog returns result 2.
     */
    @Override
    public void onPickImage(int type, final JsResponse callback) {
        useAltPictureTarget = false;
        pictureCallback = callback;
        if (photoPicker == null) {
            photoPicker = new PhotoTaker(this);
            photoPicker.setFinishCallback(new PhotoTaker.FinishCallback() {
                @Override
                public void onFinish(String path, Uri uri) {
                    uploadImage(path);
                }
            });
        }
        if (type == 0) {
            ArrayList<DialogItem> items = new ArrayList<>();
            DialogItem itemc = new DialogItem();
            itemc.setText("相册");
            DialogItem itemp = new DialogItem();
            itemp.setText("拍照");
            items.add(itemc);
            items.add(itemp);
            final GridMenuDialog dialog = new GridMenuDialog(activityContext, "选择图片",
                    R.color.common_desc, items);
            dialog.setListener(new GridMenuDialog.GridMenuListener() {
                @Override
                public void onClickPb(int i) {
                    switch (i) {
                        case 0:
                            photoPicker.pickImage();
                            break;
                        case 1:
                            photoPicker.takePhoto();
                            break;
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    callback.setResult(2);
                    pushCallbackResult(callback);
                }
            });
            dialog.show();
        } else if (type == 1) {
            photoPicker.takePhoto();
        } else if (type == 2) {
            photoPicker.pickImage();
        }
    }

    /**
     * Only switches the upload target and stores the callback. The next image uploaded through
     * uploadImage therefore answers altPictureCallback instead of pictureCallback.
     */
    @Override
    public void onPickAltImage(int uboxpos, int isAnimation, JsResponse callback) {
        useAltPictureTarget = true;
        altPictureCallback = callback;

    }

    @Override
    public void onGetLocation(JsResponse callback) {
        // Reads the cached location preferences. A missing latitude answers -1. Otherwise all
        // fields are copied, and any of the others may be null.
        SharedPreferences pref = LocationPrefs.getLocationPrefs(activity);
        String lat = pref.getString("pre_location_lat", null);
        if (TextUtils.isEmpty(lat)) {
            callback.setResult(-1);
            pushCallbackResult(callback);
        } else {
            String lng = pref.getString("pre_location_lng", null);
            String country = pref.getString("pre_location_country", null);
            String province = pref.getString("pre_location_province", null);
            String city = pref.getString("pre_location_city", null);
            String district = pref.getString("pre_location_district", null);
            String address = pref.getString("pre_location_address", null);
            String adCode = pref.getString("pre_location_adcode", null);
            String cityCode = pref.getString("pre_location_city_code", null);

            callback.putData("gcjLat", lat);
            callback.putData("gcjLng", lng);
            callback.putData("gaodCityCode", cityCode);
            callback.putData("gdAdCode", adCode);
            callback.putData("country", country);
            callback.putData("province", province);
            callback.putData("city", city);
            callback.putData("district", district);
            callback.putData("address", address);
            callback.setResult(1);
            pushCallbackResult(callback);
        }
    }

    @Override
    public void onAddCar(Uri uri) {
    }

    /**
     * Finishes first and then posts the reply. The reply still reaches the page because webView
     * stays non-null until onDestroy.
     */
    @Override
    public void onCloseWindow(JsResponse callback) {
        finish();
        pushCallbackResult(callback);
    }

    @Override
    public void onSetTitleBarVisible(boolean show, JsResponse callback) {
        getToolbar().setVisibility(show ? View.VISIBLE : View.GONE);
        pushCallbackResult(callback);
    }

    /**
     * Starting the indicator also posts a 20-second timeout (TimeUnit gives 20000 ms) that stops
     * the indicator and answers -1. Stopping it removes every pending message on the handler,
     * including anything else posted to it, and does not answer the callback.
     */
    @Override
    public void onShowLoading(boolean loading, final JsResponse callback) {
        if (loading) {
            refreshLayout.autoRefresh();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.refreshComplete();
                    callback.setResult(-1);
                    pushCallbackResult(callback);
                }
            }, TimeUnit.SECONDS.toMillis(20));
        } else {
            handler.removeCallbacksAndMessages(null);
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onShowInputDialog(String title, String desc, String defaultValue, String actionTitle, JsResponse callback) {
    }

    /**
     * After the page sets a title, newsTitle is non-empty, so onPageFinished no longer replaces it
     * with the document title.
     */
    @Override
    public void onSetTitle(String title) {
        newsTitle = title;
        getToolbar().setTitle(newsTitle);
    }

    @Override
    public void onShowAlert(String title, String desc, String proBtnName, JsResponse callback) {
    }

    /**
     * Loads the given URI only after the web view holds a current token. A logged-out user goes
     * through requireLogin first, and the URI loads only on success; nothing happens on cancel.
     */
    @Override
    public void onOpenApiGetToken(final Uri uri) {
        if (UserPrefs.isLoggedIn(this)) {
            DebugLog.debug("openApiGetToken: login");
            webView.setAcToken(UserPrefs.getAcToken(this));
            webView.loadUrl(uri.toString());
        } else {
            DebugLog.debug("openApiGetToken: start login");
            LoginHelper.getInstance().requireLogin(this, new LoginHelper.LoginListener() {
                @Override
                public void success() {
                    DebugLog.debug("openApiGetToken: success");
                    webView.setAcToken(UserPrefs.getAcToken(CommonBrowserActivity.this));
                    webView.loadUrl(uri.toString());
                }
            });
        }
    }

    @Override
    public void onOpenPage(String pageName, JsResponse callback) {
    }

    /**
     * The callback is stored and answered by the receiver_tag_car_model broadcast that
     * CarTypeListActivity's selection sends.
     */
    @Override
    public void onSelectCarType(JsResponse callback) {
        carTypeCallback = callback;
        startActivity(new Intent(this, CarTypeListActivity.class));
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Values below 5 are raised to 5, so a progress of 2 still shows the initial sliver. From
        // 99 upward the bar hides, and any lower value, as when a new page starts, shows it again.
        progressBar.setProgress(progress >= 5 ? progress : 5);
        if (progress >= 99) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes !intercept as closeAfter, so intercepted navigations never finish the activity inside
     * handleUrl. A handled URL returns null, and extra type 2 then closes the screen. An unhandled
     * URL comes back with common parameters appended.
     */
    @Override
    public String onOverrideUrl(WebView view, String url, boolean intercept) {
        if (handleUrl(url, !intercept)) {
            if (2 == extraType) {
                finish();
            }
            return null;
        } else {
            return UrlUtils.appendCommonParams(activityContext, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String s) {
        // Adds one script tag per document, guarded by a flag on window. A new page load gets a
        // fresh window, so the script is injected again there, while repeated finish events on the
        // same document add it only once.
        if (!TextUtils.isEmpty(injectJs)) {
            view.loadUrl("javascript:{if('undefined' == typeof(window.__CL__scriptTemp)){"
                    + "window.__CL__scriptTemp = 'temp';"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.src = '" + injectJs + "';"
                    + "document.getElementsByTagName('head').item(0).appendChild(script); }};");
        }

        if (!TextUtils.isEmpty(analyticsJs)) {
            view.loadUrl("javascript:{if('undefined' == typeof(window.__CL__analy_scriptTemp)){"
                    + "window.__CL__analy_scriptTemp = 'temp';"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.src = '" + analyticsJs + "';"
                    + "document.getElementsByTagName('head').item(0).appendChild(script); }};");
        }

        if (TextUtils.isEmpty(newsTitle)) {
            getToolbar().setTitle(view.getTitle());
        }


    }

    /**
     * Reports every intercepted resource request, with its method and URL plus zoneId and the page
     * URL, to AdTracker. This happens only when both zoneId and the analytics script are set.
     */
    void reportShare(String method, String s) {
        if (!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(analyticsJs)) {
            AdTracker.trackAdRequest(getBaseContext(), zoneId, newsUrl, method, s);
        }
    }

    @Override
    public WebResourceResponse onInterceptUrl(WebView view, String s) {
        // Below Lollipop, no request object is available, so the method is reported as null. From
        // Lollipop on, onInterceptRequest does the reporting, which counts each request once. Both
        // methods return null, so no replacement response is supplied.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            reportShare(null, s);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse onInterceptRequest(WebView view, WebResourceRequest request) {
        reportShare(request.getMethod(), request.getUrl().toString());
        return null;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

    }

    /**
     * Stores the callback and opens the chooser in the array-result mode, which uses request codes
     * 2 and 4. Multiple selection is offered when the page asks for MODE_OPEN_MULTIPLE. Returning
     * true means the activity must later call filesCallback, either with results or with null.
     */
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        filesCallback = filePathCallback;
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            showUploadChooser(true, true);
        } else {
            showUploadChooser(true, false);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPageStarted(WebView view, String title, Bitmap favicon) {

    }

    /**
     * Every bridge reply goes through here. The invoke is posted to the UI thread, and the reply
     * is dropped without notice when the result is null or the web view has already been
     * destroyed.
     */
    private void pushCallbackResult(final JsResponse result) {
        if (webView != null && result != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.invokeCallback(result);
                }
            });
        }
    }

    /**
     * Jump type 2 skips redirect entries. If the previous entry's URL equals the current entry's
     * original URL, going back one step would land on the URL that redirected here. Example:
     * history [X, R, T] at index 2 with T originally requested as R goes back 2 to X. With [R, T]
     * at index 1, the screen closes instead.
     */
    public void goBackInPage() {
        if (jumpType == 2) {
            WebBackForwardList history = webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            if (currentIndex > 0 && currentIndex < history.getSize()) {
                WebHistoryItem curItem = history.getCurrentItem();
                String prevUrl = history.getItemAtIndex(currentIndex - 1).getUrl();
                if (prevUrl.equals(curItem.getOriginalUrl())) {
                    if (currentIndex - 1 == 0) { // back to root
                        finish();
                        return;
                    } else {
                        webView.goBackOrForward(-2);
                        return;
                    }
                }
            }
        }
        webView.goBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key, and only while the web view has history, is
        // handled in the page. Everything else takes the default path, which finishes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 && webView.canGoBack()) {
            goBackInPage();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returns true when the URL was taken over by a native screen, the router, an external app or
     * the blocklist, and false when the web view should load it. Path checks run before scheme
     * checks, so an http link whose path contains web/information still opens natively. web/view
     * or photobrowser links without a tid fall through to false and load in the page.
     */
    private boolean handleUrl(String url, boolean closeAfter) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            uri.getHost();
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = "";
            }

            if (path.contains("web/information")) {
                if (courierClient != null) {
                    // info_tid is passed on even when it is absent, unlike the tid branches below,
                    // which require a non-empty value.
                    final String tid = uri.getQueryParameter("info_tid");
                    courierClient.enterInformationDetailActivity(this, tid, null);
                }
                if (closeAfter) {
                    finish();
                }
                return true;
            } else if (path.contains("web/view") || path.contains("web/byctime")) {
                String tid = uri.getQueryParameter("tid");
                if (!TextUtils.isEmpty(tid)) {
                    if (courierClient != null) {
                        courierClient.enterForumSingleActivity(this, tid, null);
                    }
                    if (closeAfter) {
                        finish();
                    }
                    return true;
                }
            } else if (path.contains("2017/photobrowser")) {
                String tid = uri.getQueryParameter("tid");
                if (!TextUtils.isEmpty(tid)) {
                    if (courierClient != null) {
                        courierClient.enterInformationAtlasActivity(this,tid);
                    }
                    if (closeAfter) {
                        finish();
                    }
                    return true;
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                String needTbSdkV = uri.getQueryParameter("cl_need_tbsdk");
                // The |= keeps the flag set once any URL has asked for it. Either way this branch
                // ends by returning false, so the web view loads the URL.
                tbsSdkRequired |= TextUtils.equals(needTbSdkV, "1");
                if (tbsSdkRequired) {
                    return false;
                }
            } else if (url.startsWith("clheadline:")){
                // Returns the router's result, but a true closeAfter finishes the activity even
                // when the router could not handle the URI.
                Uri parse = Uri.parse(url);
                boolean result = UriRouter.handleUri(this, parse);
                if (closeAfter){
                    finish();
                }
                return result;
            } else {
                // A blocked prefix returns true without launching anything or finishing the
                // activity, so the navigation goes nowhere and the current page stays.
                for (int i = 0; blockedSchemes != null && i < blockedSchemes.length; ++i) {
                    if (url.startsWith(blockedSchemes[i])) {
                        return true;
                    }
                }
                // Any other scheme goes to the system as a VIEW intent. Any exception, such as no
                // app being able to handle it, returns false, and the web view then tries to load
                // the URL itself.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (Throwable e) {
                    return false;
                }
                if (closeAfter) {
                    finish();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * PhotoTaker sees every result first, because its own requests also arrive here. A result
     * other than OK cancels any pending file callbacks. Request codes: 1 is a single album file, 2
     * is the chooser album that may hold several files, 3 and 4 are camera shots in cameraFile, 5
     * is a car scan, 6 is a QR scan and 7 is an image list to upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) {
            resetFileCallbacks();
            return;
        }

        if (requestCode == 1) {
            if (fileCallback != null && data != null && data.getData() != null) {
                fileCallback.onReceiveValue(data.getData());
                fileCallback = null;
            } else {
                resetFileCallbacks();
            }
        } else if (requestCode == 2) {
            if (filesCallback != null && data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // With EXTRA_ALLOW_MULTIPLE, several selections arrive in ClipData. A single
                    // pick may come only as getData, so both are checked and an empty result is
                    // sent as null.
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        Uri[] uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uris[i] = clipData.getItemAt(i).getUri();
                        }
                        if (uris.length > 0) {
                            filesCallback.onReceiveValue(uris);
                        } else {
                            filesCallback.onReceiveValue(null);
                        }
                    } else {
                        Uri uri = data.getData();
                        if (uri != null) {
                            filesCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            filesCallback.onReceiveValue(null);
                        }
                    }
                }
                filesCallback = null;
            } else {
                resetFileCallbacks();
            }
        } else if (requestCode == 3 && fileCallback != null) {
            fileCallback.onReceiveValue(Uri.fromFile(cameraFile));
            fileCallback = null;
        } else if (requestCode == 4 && filesCallback != null) {
            filesCallback.onReceiveValue(new Uri[]{Uri.fromFile(cameraFile)});
            filesCallback = null;
        } else if (requestCode == 5) {
            // The car scan reply always carries carNo, and adds transId only when needTransId is
            // set and the id is non-empty.
            String carNo = data.getStringExtra("scan_no");
            String transId = data.getStringExtra("trans_id");
            if (needTransId && CollectionUtils.isNotEmpty(transId)) {
                scanCarCallback.putData("transId", transId);
            }
            scanCarCallback.putData("carNo", carNo);
            scanCarCallback.setResult(1);
            pushCallbackResult(scanCarCallback);
        } else if (requestCode == 6) {
            String qr = data.getStringExtra("scan_no");
            if (qr != null) {
                qrScanCallback.setResult(1);
                qrScanCallback.putData("value", qr);
                pushCallbackResult(qrScanCallback);
            }
        } else if (requestCode == 7) {
            ArrayList<String> selectedImages = data
                    .getStringArrayListExtra("result_image_path");
            // Only the first selected path is uploaded, and uploadImage answers whichever picture
            // callback is currently selected.
            if (!selectedImages.isEmpty()) {
                uploadImage(selectedImages.get(0));
            }
        }
    }

    /**
     * Removes the web view's child views before the normal finish. Back-key and close paths also
     * end up here.
     */
    @Override
    public void finish() {
        webView.removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the web view, blanks it, clears its history and cache, then destroys it and
        // nulls the field, which makes pushCallbackResult drop any late replies. Failures during
        // this teardown are logged, not thrown.
        super.onDestroy();
        try {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
            if (photoPicker != null) {
                photoPicker.release();
                photoPicker = null;
            }
        } catch (Throwable e) {
            DebugLog.error(e);
        }
        // When this page showed the stored home-page picture-ad URL, the ad URL and its invoke
        // flag are cleared after the browser closes.
        if (newsUrl!=null && newsUrl.contains(CommonStatusPrefs.getString(CommonStatusPrefs.statusPrefName,this,"home_page_picture_advertisement_url",""))) {
            CommonStatusPrefs.putBoolean(CommonStatusPrefs.statusPrefName,this,"whether_invoke_home_page_picture_url",false);
            CommonStatusPrefs.putString(CommonStatusPrefs.statusPrefName,this,"home_page_picture_advertisement_url","");
        }
    }

    /**
     * altTarget selects the request codes, 2 or 4 instead of 1 or 3. chooserPending is reset here
     * so that a dismissal without a choice cancels the callbacks. It is set to true before
     * dialog.dismiss() in onClickPb; swapping that order would let the dismiss listener cancel a
     * pick that is still in progress.
     */
    public void showUploadChooser(final boolean altTarget, final boolean pickMultiple) {
        ArrayList<DialogItem> items = new ArrayList<>();
        DialogItem itemc = new DialogItem();
        itemc.setText("相册");
        DialogItem itemp = new DialogItem();
        itemp.setText("拍照");
        items.add(itemc);
        items.add(itemp);
        chooserPending = false;
        final GridMenuDialog dialog = new GridMenuDialog(activityContext, "上传图片",
                R.color.common_desc, items);
        GridMenuDialog.GridMenuListener listener = new GridMenuDialog.GridMenuListener() {
            @Override
            public void onClickPb(int position) {
                cameraFile = null;
                if (position == 0) {
                    chooserPending = true;
                    int requestCode = altTarget ? 2 : 1;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    if (pickMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }
                    startActivityForResult(Intent.createChooser(i, "文件选择"), requestCode);
                } else if (position == 1) {
                    chooserPending = true;
                    // The camera needs both storage permission and a temp file. If either is
                    // missing, the callbacks are reset, sending null to the page, and a toast is
                    // shown instead.
                    boolean granted = PermissionUtil.checkStorage(true);
                    File file = TempFileCreator.createTempFile(CommonBrowserActivity.this, "jpg");
                    if (file != null && granted) {
                        cameraFile = file;
                        int requestCode = altTarget ? 4 : 3;
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(i, requestCode);
                    } else {
                        resetFileCallbacks();
                        ToastUtils.showToast(CommonBrowserActivity.this, "对不起没有找到存储设备");
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                if (!chooserPending) {
                    resetFileCallbacks();
                }
            }
        });
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Shows a loading tip, compresses the file, and stops if compression yields nothing. Otherwise
     * it uploads a multipart body with type 1. Response code 0 builds the picture URL from
     * data.temp and answers the callback selected by useAltPictureTarget; any other outcome only
     * dismisses the tip.
     */
    private void uploadImage(String path) {
        loadingTips.showLoading("提交中...");
        File source = new File(path);
        File target = ImageUtils.compressToFile(this, source);
        if (target == null) {
            loadingTips.dismiss();
            return;
        }
        ApiFactory.create(PhotoUploadApi.class).uploadPhoto(1, RequestBody.create(MediaType.parse("multipart/form-data"), target)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadingTips.dismiss();
                JsonObject result = response.body();
                if (result != null && result.get("code").getAsInt() == 0) {
                    String temp = result.getAsJsonObject("data").get("temp").getAsString();
                    String url = "http://picture.images.example/" + temp;
                    if (useAltPictureTarget) {
                        altPictureCallback.setResult(1);
                        altPictureCallback.putData("url", url);
                        pushCallbackResult(altPictureCallback);
                    } else {
                        pictureCallback.setResult(1);
                        pictureCallback.putData("url", url);
                        pushCallbackResult(pictureCallback);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadingTips.dismiss();
            }
        });
    }

    /**
     * Sending null to the pending chooser callbacks lets the web view open a chooser again. This
     * also clears the camera file and the pending flag, so a stale file is never returned.
     */
    private void resetFileCallbacks() {
        if (filesCallback != null) {
            filesCallback.onReceiveValue(null);
            filesCallback = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        chooserPending = false;
        cameraFile = null;
    }

    /**
     * Runs a third-party authorization through ShareConfig with platform id 4. A returned access
     * token is bound on the server, and bind status is then re-queried: code 1 with data answers
     * the callback, and code 1 without data starts this flow again. A missing token, a cancel, an
     * error or a bind rejection shows a failure tip.
     */
    private void loginWeChat(final JsResponse callback) {
        loadingTips.showLoading("正在连接微信...");
        ShareConfig.getInstance().share(this, 4, new ShareCallback() {
            @Override
            public void onComplete(Bundle share_media) {
                if (share_media != null && !TextUtils.isEmpty(share_media.getString("access_token"))) {
                    final String accessToken = share_media.getString("access_token");
                    String unionId = share_media.getString("unionid");
                    final String openid = share_media.getString("openid");
                    loadingTips.showLoading("正在绑定...");
                    accountApi.bindWeixin(accessToken, unionId, openid).enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            ApiResult result = response.body();
                            if (result == null) {
                                return;
                            }
                            if (result.getCode() == 1) {
                                loadingTips.dismiss();
                                accountApi.getWechatBind().enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        JsonObject result = response.body();
                                        if (result != null && result.has("code")) {
                                            int code = result.get("code").getAsInt();
                                            if (code == 1) {
                                                if (result.has("data")) {
                                                    JsonObject data = result.getAsJsonObject("data");
                                                    callback.setResult(1);
                                                    callback.putData("uid", data.get("uid").getAsString());
                                                    callback.putData("oauthid", data.get("oauthid").getAsString());
                                                    callback.putData("unionid", data.get("unionid").getAsString());
                                                    pushCallbackResult(callback);
                                                } else {
                                                    loginWeChat(callback);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                    }
                                });

                            } else {
                                loadingTips.showFailure(result.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {

                        }
                    });
                } else {
                    loadingTips.showFailure("授权失败");
                }
            }


            @Override
            public void onCancel() {
                loadingTips.showFailure("授权被取消");
            }

            @Override
            public void onError(int stCode, String msg) {
                loadingTips.showFailure("授权出错,错误码：" + stCode + ",请重试");
            }
        });
    }
}
