/*
 * A WebView with JavaScript on and two bridge clients installed at construction, both given one
 * BridgeListener through setEventListener. Page commands flow from the clients to the listener
 * together with a JsResponse. The app answers through invokeCallback, which runs the named
 * JavaScript function with the response's JSON. The view also hands the login cookie to the client
 * and can ask the page for its share data.
 */
package com.dratetia.support.clwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * WebView with the dratetiaJSBridge: JSBridgeWebViewClient and CLWebChromeClient read the page's
 * commands and hand them to the BridgeListener; answers go back to the page's named callback.
 */
public class CLWebView extends WebView {

    /**
     * The app implements the first group; the clients call the second, which hands each command
     * on to its handler in the first.
     */
    public interface BridgeListener {
        void onMenuConfig(boolean hasMenu, List<String> shares, boolean currentPage);
        void onShare(JsResponse callback, ShareParams shareData);
        void onGetUserInfo(String url, JsResponse callback);
        void onLogin(JsResponse callback);
        void onGetWechatBind(JsResponse callback);
        void onGetBindPhone(JsResponse callback);
        void onCheckBindPhone(JsResponse callback);
        void onScanQrCode(JsResponse callback);
        void onOpenNewWindow(String url, JsResponse callback);
        void onPickImage(int type, JsResponse callback);
        void onPickAltImage(int type, int isFront, JsResponse callback);
        void onGetLocation(JsResponse callback);
        void onAddCar(Uri uri);
        void onCloseWindow(JsResponse callback);
        void onSetTitleBarVisible(boolean show, JsResponse callback);
        void onShowLoading(boolean loading, JsResponse callback);
        void onShowInputDialog(String title, String desc, String defaultValue, String actionTitle, JsResponse callback);
        void onSetTitle(String title);
        void onShowAlert(String title, String desc, String proBtnName, JsResponse callback);
        void onOpenApiGetToken(Uri uri);
        void onOpenPage(String pageName, JsResponse callback);
        void onSelectCarType(JsResponse callback);
        void onProgressChanged(WebView view, int progress);
        String onOverrideUrl(WebView view, String url, boolean intercept);
        void onPageFinished(WebView view, String url);
        WebResourceResponse onInterceptUrl(WebView view, String url);
        WebResourceResponse onInterceptRequest(WebView view, WebResourceRequest request);
        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        void onPageStarted(WebView view, String url, Bitmap favicon);

        /**
         * Each default only forwards its arguments, in order, to one method of the first group. An
         * app therefore overrides the first group; overriding a default instead bypasses that
         * handler.
         */
        default void onInit(boolean menuShow, List<String> menuItems, boolean titleBarShow) { onMenuConfig(menuShow, menuItems, titleBarShow); }
        default void verifyToken(JsResponse callback) { onLogin(callback); }
        default void login(String tjFrom, JsResponse callback) { onGetUserInfo(tjFrom, callback); }
        default void bindWeixin(JsResponse callback) { onGetWechatBind(callback); }
        default void bindPhone(JsResponse callback) { onGetBindPhone(callback); }
        default void hadBoundPhone(JsResponse callback) { onCheckBindPhone(callback); }
        default void scanQRCode(JsResponse callback) { onScanQrCode(callback); }
        default void openInnerBrowser(String url, JsResponse callback) { onOpenNewWindow(url, callback); }
        default void chooseImage(int type, JsResponse callback) { onPickImage(type, callback); }
        default void takeCertificatePicture(int type, int isFront, JsResponse callback) { onPickAltImage(type, isFront, callback); }
        default void getLocation(JsResponse callback) { onGetLocation(callback); }
        default void onUnknownAction(Uri uri) { onAddCar(uri); }
        default void closeWebView(JsResponse callback) { onCloseWindow(callback); }
        default void setTitleBarVisible(boolean show, JsResponse callback) { onSetTitleBarVisible(show, callback); }
        default void setPullRefresh(boolean refresh, JsResponse callback) { onShowLoading(refresh, callback); }
        default void pay(String price, String orderNum, String channels, String callbackUrl, JsResponse callback) { onShowInputDialog(price, orderNum, channels, callbackUrl, callback); }
        default void setTitle(String title) { onSetTitle(title); }
        default void setTitleBarMenu(String btnTitle, String btnImg, String callbackFun, JsResponse callback) { onShowAlert(btnTitle, btnImg, callbackFun, callback); }
        default void requestToken(Uri uri) { onOpenApiGetToken(uri); }
        default void scanCarNo(String needUpload, JsResponse callback) { onOpenPage(needUpload, callback); }
        default void selectCarType(JsResponse callback) { onSelectCarType(callback); }
        default void onProgress(WebView view, int progress) { onProgressChanged(view, progress); }
        /**
         * The forwarded string result is returned to the caller unchanged.
         */
        default String overrideUrl(WebView view, String url, boolean pageFinished) { return onOverrideUrl(view, url, pageFinished); }
        default WebResourceResponse interceptRequest(WebView view, String url) { return onInterceptUrl(view, url); }
        default WebResourceResponse interceptResourceRequest(WebView view, WebResourceRequest request) { return onInterceptRequest(view, request); }
    }

    /**
     * Both clients live as long as the view and are never replaced, so setEventListener and
     * setAcToken always reach the installed ones.
     */
    private JSBridgeWebViewClient webViewClient;
    private CLWebChromeClient chromeClient;

    public CLWebView(Context context) {
        this(context, null);
    }

    public CLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be on for the bridge, the share request and the callbacks, since all of
        // them run script.
        getSettings().setJavaScriptEnabled(true);
        webViewClient = new JSBridgeWebViewClient(context);
        chromeClient = new CLWebChromeClient();
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
    }

    /**
     * Until this is called, the clients have no listener from this view, so commands are not
     * passed on. Calling it again replaces the listener in both clients.
     */
    public void setEventListener(BridgeListener listener) {
        webViewClient.setBridgeListener(listener);
        chromeClient.setListener(listener);
    }

    /**
     * The login token goes to trusted pages as the dratetia_acToken cookie.
     */
    public void setAcToken(String acToken) {
        // Each call replaces the client's cookies with this single cookie.
        List<HttpCookie> cookies = new ArrayList<>();
        cookies.add(new HttpCookie("dratetia_acToken", acToken));
        webViewClient.setCookies(cookies);
    }

    /**
     * Asks the page's bridge for its share data; it answers through the doShare prompt.
     */
    public void requestShare() {
        // Runs the script in the loaded page, so it only works after a page that defines
        // window.__CL__JSBridge has loaded.
        loadUrl("javascript:window.__CL__JSBridge.doShare('','');");
    }

    public void invokeCallback(JsResponse response) {
        // The public entry for the app; it sends the response the same way as the package's own
        // calls.
        sendResponse(response);
    }

    /**
     * Calls the page's callback named by the response with its JSON; without a name nothing is
     * sent.
     */
    void sendResponse(JsResponse response) {
        if (response != null && !TextUtils.isEmpty(response.callbackId)) {
            // The callback id is used as a function name. For example, id "cb1" with JSON {"a":1}
            // runs "javascript:cb1({"a":1});".
            loadUrl("javascript:" + response.callbackId + "(" + response.toJsonString() + ");");
        }
    }

    void onPageStateChanged(WebView view) {
        // The app reads the page state itself in onPageStarted/onPageFinished.
    }

    void updateTitle(WebView view) {
        // The app takes the title itself in onPageFinished.
    }

    void onTrustedUrlLoading(Uri uri) {
        // The token cookie is synced by the client right after this.
    }
}
