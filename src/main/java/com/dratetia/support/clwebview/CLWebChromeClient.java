/*
 * Connects a WebView's browser-side callbacks to one CLWebView.BridgeListener and to the hosting
 * CLWebView. Progress, file-chooser and bridge events go to the listener when one is set and are
 * dropped otherwise. Title changes go to CLWebView.updateTitle, and geolocation prompts are
 * answered from WebUtils.isTrustedHost. Pages call native code through window.prompt with a
 * "__CL__JSBridge__" prefix: onJsPrompt parses the function name and JSON parameter, builds plain
 * values or a ShareParams, and hands them to the listener. Set the listener before the page loads,
 * because bridge calls that arrive earlier are consumed without effect.
 */
package com.dratetia.support.clwebview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dratetia.support.common.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class CLWebChromeClient extends WebChromeClient {

    /**
     * Null until setListener is called; every callback checks it, so without a listener forwarding
     * is skipped instead of failing.
     */
    private CLWebView.BridgeListener listener;

    public void setListener(CLWebView.BridgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The listener is notified before the default handling runs.
        if (listener != null) {
            listener.onProgress(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Permission is granted only when WebUtils.isTrustedHost accepts the origin. The final false
     * asks the WebView not to retain the decision, so every later request is checked again.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // 是否允许地理位置操作
        callback.invoke(origin, WebUtils.isTrustedHost(origin), false);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Only a CLWebView can refresh its title; the view is passed and the received title string
        // is not forwarded.
        if (view instanceof CLWebView) {
            ((CLWebView) view).updateTitle(view);
        }
        super.onReceivedTitle(view, title);
    }

    /**
     * Handles prompts of the form "__CL__JSBridge__<function>|<json>". For example
     * "__CL__JSBridge__init|{\"menuShow\":0}" gives function "init" and param "{\"menuShow\":0}".
     * Every prefixed message returns true, so the WebView shows no dialog, even with no '|', an
     * unknown function or JSON that fails to parse.
     */
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message.startsWith("__CL__JSBridge__")) {
            // Completes the pending prompt as cancelled so the page's script resumes; no value is
            // handed back to it.
            result.cancel();

            DebugLog.log(message);

            // Splits at the first '|', so the JSON parameter may itself contain '|' characters.
            int spIndex = message.indexOf('|');
            if (spIndex != -1) {
                String function = message.substring("__CL__JSBridge__".length(), spIndex);
                String param = message.substring(spIndex + 1);
                if ("init".equals(function)) {
                    // Any parse or element error abandons the whole init call silently; onInit is
                    // called only after the menu list is complete, so it never receives partial
                    // data.
                    try {
                        JSONObject params = new JSONObject(param);

                        if (listener != null) {
                            // menuShow defaults to shown. A missing key gives true; otherwise only
                            // an integer 1 shows the menu, so {"menuShow":0} or {"menuShow":"no"}
                            // hide it.
                            boolean menuShow = !params.has("menuShow") || params.optInt("menuShow") == 1;
                            JSONArray menuItems = params.optJSONArray("menuItem");
                            // Gives false when titleBarShow is missing.
                            boolean doTitleBarScan = params.optBoolean("titleBarShow");

                            ArrayList<String> items = new ArrayList<>();
                            // A missing or non-array menuItem leaves an empty list, never null.
                            if (null != menuItems) {
                                for (int i = 0; i < menuItems.length(); i++) {
                                    items.add(menuItems.getString(i));
                                }
                            }
                            listener.onInit(menuShow, items, doTitleBarScan);
                        }
                    } catch (Exception exp) {
                        // Nothing.
                    }
                } else if ("doShare".equals(function)) {
                    try {
                        JSONObject p = new JSONObject(param);

                        if (listener != null) {

                            // optString returns "" when the key is absent, which the isEmpty check
                            // below treats as no callback.
                            String callbackId = p.optString("callbackId");

                            ShareParams sharingParams = new ShareParams();
                            sharingParams.channel = p.optString("channel");

                            // Each channel key is optional; toShareContent turns a missing or
                            // non-object entry into a null field, so the listener must null-check
                            // every channel.
                            JSONObject clMessage = p.optJSONObject("clMessage");
                            JSONObject wxTimeline = p.optJSONObject("wxTimeline");
                            JSONObject wxMessage = p.optJSONObject("wxMessage");
                            JSONObject qq = p.optJSONObject("qq");
                            JSONObject sina = p.optJSONObject("sina");
                            JSONObject sms = p.optJSONObject("sms");
                            JSONObject defaultShare = p.optJSONObject("defaultMessage");

                            sharingParams.clMessage = toShareContent(clMessage);
                            sharingParams.wxTimeline = toShareContent(wxTimeline);
                            sharingParams.wxMessage = toShareContent(wxMessage);
                            sharingParams.qq = toShareContent(qq);
                            sharingParams.sina = toShareContent(sina);
                            sharingParams.sms = toShareContent(sms);
                            sharingParams.defaultMessage = toShareContent(defaultShare);

                            sharingParams.extra = p.optJSONObject("extra");

                            // Without a callbackId the listener receives a null response and has
                            // nothing to reply to; otherwise the response starts with result 1
                            // through forCallbackId.
                            if (TextUtils.isEmpty(callbackId)) {
                                listener.onShare(null, sharingParams);
                            } else {
                                JsResponse response = JsResponse.forCallbackId(callbackId);
                                listener.onShare(response, sharingParams);
                            }
                        }

                    } catch (Exception exp) {
                        // Nothing.
                    }
                }

            }

            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Copies the six known keys, with absent keys becoming "" through optString; a null object
     * gives null.
     */
    private ShareParams.ShareContent toShareContent(JSONObject jsonObject) {
        ShareParams.ShareContent shareContent = null;
        if (jsonObject != null) {
            shareContent = new ShareParams.ShareContent();
            shareContent.title = jsonObject.optString("title");
            shareContent.desc = jsonObject.optString("desc");
            shareContent.link = jsonObject.optString("link");
            shareContent.imgUrl = jsonObject.optString("imgUrl");
            shareContent.type = jsonObject.optString("type");
            shareContent.dataUrl = jsonObject.optString("dataUrl");
        }
        return shareContent;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Without a listener this returns false, which tells the WebView the callback will not be
        // invoked.
        return listener != null ? listener.onShowFileChooser(webView, filePathCallback, fileChooserParams) : false;
    }
}
