/*
 * Routes navigation inside a WebView: urls with the dratetiaJSBridge scheme are parsed as host =
 * action group, last path segment = command, fragment = callback id and query = arguments, then
 * handed to one of four command handlers that talk to Android services or to the bridge listener.
 * mailto, tel and sms links become system intents, and one token-fetch url can be diverted to the
 * listener. Every other url goes through the listener's rewrite hook before loading. Replies reach
 * page script only through CLWebView.sendResponse. Many commands first send an empty reply on the
 * fragment id, then deliver the real result later on a second id named in the query.
 */
package com.dratetia.support.clwebview;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dratetia.support.utils.common.DateUtils;
import com.dratetia.support.common.utils.IoUtils;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.common.utils.ScreenUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * WebViewClient that routes dratetiaJSBridge:// calls to the bridge listener.
 */
class JSBridgeWebViewClient extends WebViewClient {

    /**
     * Fetched once in the constructor and reused by the vibration command and by every shake
     * detector.
     */
    private Vibrator vibrator;
    /**
     * Looked up lazily on the first shakeItOff command and then cached for later registrations.
     */
    private SensorManager sensorManager;

    /**
     * Optional receiver for most commands and lifecycle events; when null, listener-only commands
     * are consumed without effect, mostly after an immediate reply.
     */
    private CLWebView.BridgeListener bridgeListener;
    /**
     * May be null; it is read both when syncing cookies into trusted pages and when searching for
     * the dratetia_acToken cookie.
     */
    private List<HttpCookie> cookies;

    private Context context;

    /**
     * Becomes true in onPageFinished and nothing in this class sets it back; it is passed to the
     * listener's overrideUrl so the listener can tell first-load redirects from later clicks.
     */
    private boolean pageFinished;

    /**
     * Builds a client with no cookies; setCookies can supply them later.
     */
    public JSBridgeWebViewClient(Context context) {
        this(context, null);
    }

    /**
     * The vibrator is taken from the given context right away, so the context must be able to
     * provide system services at construction time.
     */
    public JSBridgeWebViewClient(Context context, List<HttpCookie> cookies) {
        this.cookies = cookies;
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Can be called at any time; the callbacks below read the field on each event.
     */
    public void setBridgeListener(CLWebView.BridgeListener bridgeListener) {
        this.bridgeListener = bridgeListener;
    }

    /**
     * Lets the CLWebView update its page state, then pushes cookies into the page, but only when
     * the url's host passes WebUtils.isTrustedHost.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DebugLog.log("onPageStarted: " + url);

        if (view instanceof CLWebView) {
            ((CLWebView) view).onPageStateChanged(view);
        }
        if (WebUtils.isTrustedHost(url)) {
            WebUtils.syncCookies(view, cookies);
        }
        if (bridgeListener != null) {
            bridgeListener.onPageStarted(view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }


    /**
     * With a listener set, its answer is returned as is for every request, including null, and the
     * base class is not consulted.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (bridgeListener != null) {
            return bridgeListener.interceptRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Request-object variant used on Lollipop and later; it follows the same rule as the string
     * variant above.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (bridgeListener != null) {
            return bridgeListener.interceptResourceRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Dispatches dratetiaJSBridge:// calls, mailto:, tel: and sms: links; other urls are passed on.
     *
     * @param url The url to load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null url skips all scheme handling and goes straight to the default decision.
        if (url == null) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        DebugLog.log("shouldOverrideUrlLoading:" + url);

        Uri uri = Uri.parse(url);

        // The token check runs before scheme dispatch, so a matching token url is consumed even
        // when it would otherwise be a normal page load.
        if (handleTokenRequest(uri)) {
            return true;
        }

        // Only the bridge scheme is compared case-insensitively; mailto, tel and sms below must be
        // lowercase to match.
        if ("dratetiaJSBridge".equalsIgnoreCase(uri.getScheme())) {
            // A bridge call runs when WebUtils.isNativeAction approves the uri or the page
            // currently shown is on a trusted host; otherwise it falls through to default loading.
            if (WebUtils.isNativeAction(uri) || WebUtils.isTrustedHost(view.getUrl())) {
                String action = uri.getHost();
                String dest = uri.getLastPathSegment();
                String callback = uri.getFragment();
                if ("ui".equals(action)) {
                    return handleUiCommand(dest, view, callback, uri, url);
                } else if ("app".equals(action)) {
                    return handleAppCommand(dest, view, callback, uri, url);
                } else if ("data".equals(action)) {
                    return handleDataCommand(dest, view, callback, uri, url);
                } else if ("device".equals(action)) {
                    return handleDeviceCommand(dest, view, callback, uri, url);
                } else {
                    // An unknown action group is still consumed (returns true), so the WebView
                    // never tries to navigate to the bridge url.
                    if (bridgeListener != null) {
                        bridgeListener.onUnknownAction(uri);
                    }
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        } else if ("mailto".equals(uri.getScheme())) {
            // Recipient, body, subject and cc from the mailto url are copied into a send intent
            // typed as an email message.
            MailTo mailTo = MailTo.parse(url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            intent.setType("message/rfc822");
            // resolveActivity guards startActivity; with no matching app a short toast is shown
            // instead, and the url is consumed in both cases.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到邮件程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if ("tel".equals(uri.getScheme())) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到电话程序", Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if ("sms".equals(uri.getScheme())) {
            // ACTION_SENDTO with the original sms url lets the messaging app read the recipient
            // from it.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到短信程序", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // The listener may rewrite the url; an empty or null result means it handled the
        // navigation itself, so loading is cancelled.
        if (bridgeListener != null) {
            url = bridgeListener.overrideUrl(view, url, pageFinished);
            if (TextUtils.isEmpty(url)) {
                return true;
            }
        }
        // The trusted check uses the possibly rewritten url, while onTrustedUrlLoading receives
        // the uri parsed from the url before the rewrite.
        if (WebUtils.isTrustedHost(url)) {
            if (view instanceof CLWebView) {
                ((CLWebView) view).onTrustedUrlLoading(uri);
            }
            WebUtils.syncCookies(view, cookies);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Marks the page as finished, flushes cookies, tells the CLWebView, starts the page-side
     * bridge script and finally informs the listener.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        DebugLog.log("onPageFinished");
        pageFinished = true;
        // CookieSyncManager.sync flushes cookies held in memory to storage, so cookies set during
        // this page load survive later loads.
        CookieSyncManager.getInstance().sync();
        if (view != null) {
            if (view instanceof CLWebView) {
                ((CLWebView) view).onPageStateChanged(view);
            }
            // Runs window.__CL__JSBridge.init() in the page after each load; commands arriving
            // before this point have no page-side bridge set up to send them.
            view.loadUrl("javascript:window.__CL__JSBridge.init();");
            // From Honeycomb on, these three interface names are removed from the WebView so page
            // script cannot reach objects under them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }
        }
        if (bridgeListener != null) {
            bridgeListener.onPageFinished(view, url);
        }
    }

    /**
     * Returns true only when the url is the token endpoint (host ending in the fixed suffix, exact
     * path /OpenLogin/getToken), no non-empty dratetia_acToken cookie is held, and a listener
     * exists to call requestToken. In every other case it returns false and normal dispatch
     * continues, so a page that already holds the token loads the endpoint itself.
     */
    private boolean handleTokenRequest(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        if (!(host == null || path == null) && (host.endsWith(".branonex.cn") && "/OpenLogin/getToken".equals(path))) {
            String acToken = null;
            if (cookies != null) {
                // The first cookie named dratetia_acToken wins; later duplicates are ignored.
                for (HttpCookie cookie : cookies) {
                    if ("dratetia_acToken".equals(cookie.getName())) {
                        acToken = cookie.getValue();
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(acToken) && bridgeListener != null) {
                bridgeListener.requestToken(uri);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles device commands; unknown names defer to the base class decision so the caller
     * returns whatever that decision is.
     */
    private boolean handleDeviceCommand(String dest, final WebView webView, String callback, final Uri uri, String url) {
        if ("chooseImage".equals(dest)) {
            if (bridgeListener != null) {
                // The reply on the fragment id is sent before the image request, and the real
                // result later goes to chooseCallbackName.
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackid = uri.getQueryParameter("chooseCallbackName");
                String typeStr = uri.getQueryParameter("type");
                int type = 0;
                try {
                    // A missing or non-numeric type throws and is swallowed, leaving type at 0;
                    // the listener is only called when chooseCallbackName is non-empty.
                    type = Integer.valueOf(typeStr);
                } catch (Throwable ignored) {
                }
                if (!TextUtils.isEmpty(callbackid)) {
                    bridgeListener.chooseImage(type, JsResponse.forCallbackId(callbackid));
                }
            }
        } else if ("getLocation".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackId = uri.getQueryParameter("locationCallBackName");
                // With no locationCallBackName the ack has already been sent but no location is
                // requested.
                if (!TextUtils.isEmpty(callbackId)) {
                    bridgeListener.getLocation(JsResponse.forCallbackId(callbackId));
                }
            }
        } else if ("takeCertificatePicture".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackId = uri.getQueryParameter("takeCertificateCallBackName");
                String typeStr = uri.getQueryParameter("type");
                String isFrontStr = uri.getQueryParameter("isFront");
                int type = 0;
                try {
                    type = Integer.valueOf(typeStr);
                } catch (Throwable ignored) {
                }
                // isFront defaults to 1 and type to 0 when the query values are absent or not
                // integers, e.g. isFront=abc still yields 1.
                int isFront = 1;
                try {
                    isFront = Integer.valueOf(isFrontStr);
                } catch (Throwable ignored) {
                }
                if (!TextUtils.isEmpty(callbackId)) {
                    bridgeListener.takeCertificatePicture(type, isFront, JsResponse.forCallbackId(callbackId));
                }
            }
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        return true;
    }

    /**
     * @param dest     method name
     * @param callback callbackId
     * @param url      originalUrl
     */
    private boolean handleUiCommand(String dest, final WebView webView, String callback, Uri uri, String url) {
        // Calls window.__CL__JSBridge.doShare with the share callback name and the recipient; both
        // go through escapeJsString so query text cannot end the single-quoted JavaScript strings.
        if ("shareMessage".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            String to = uri.getQueryParameter("to") == null
                    ? "" : uri.getQueryParameter("to");
            webView.loadUrl("javascript:window.__CL__JSBridge.doShare('"
                    + escapeJsString(uri.getQueryParameter("shareCallBackName") == null
                    ? "" : uri.getQueryParameter("shareCallBackName"))
                    + "','" + escapeJsString(to) + "');");
        } else if ("openWithBrowser".equals(dest)) {
            String browserUrl = uri.getQueryParameter("url");
            // The reply is sent after the launch attempt whether a browser was found or not, so
            // the page cannot tell the two apart.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
            }
            sendCallback(webView, JsResponse.forCallbackId(callback));
            return true;
        } else if ("openInnerBrowser".equals(dest)) {
            if (bridgeListener != null) {
                // The url query value is handed over as is, and the listener receives the original
                // callback id to answer on.
                String id = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(id)) {
                    bridgeListener.openInnerBrowser(id, JsResponse.forCallbackId(callback));
                }
            }
        } else if ("refresh".equals(dest)) {
            // Reload happens without sending any reply on the callback id.
            webView.reload();
            return true;
        } else if ("bindWeixin".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackId = uri.getQueryParameter("bindCallBackName");
                if (!TextUtils.isEmpty(callbackId)) {
                    bridgeListener.bindWeixin(JsResponse.forCallbackId(callbackId));
                }
            }
        } else if ("bindPhone".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackId = uri.getQueryParameter("bindCallBackName");
                if (!TextUtils.isEmpty(callbackId)) {
                    bridgeListener.bindPhone(JsResponse.forCallbackId(callbackId));
                }
            }
        } else if ("scanQRCode".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackId = uri.getQueryParameter("scanCallBackName");
                if (!TextUtils.isEmpty(callbackId)) {
                    bridgeListener.scanQRCode(JsResponse.forCallbackId(callbackId));
                }
            }
        } else if ("copy".equals(dest)) {
            String content = uri.getQueryParameter("text");
            // API level 10 and below only have the text-based clipboard, so the older android.text
            // ClipboardManager is used there; later levels store a plain-text ClipData labelled
            // ClWebView.
            if (Build.VERSION.SDK_INT <= 10) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
            } else {
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("ClWebView", content));
            }
            JsResponse response = JsResponse.forCallbackId(callback);
            // Code 1 is sent after either branch; the copy result itself is not checked.
            response.putData("code", 1);
            sendCallback(webView, response);
        } else if ("showTitleBar".equals(dest)) {                                        //	显示头部栏
            if (bridgeListener != null) {
                bridgeListener.setTitleBarVisible(true, JsResponse.forCallbackId(callback));
            }
        } else if ("hideTitleBar".equals(dest)) {                                    //	隐藏头部栏
            if (bridgeListener != null) {
                bridgeListener.setTitleBarVisible(false, JsResponse.forCallbackId(callback));
            }
        } else if ("vibration".equals(dest)) {                        //		震动
            // Pattern {0, 200} with repeat -1 means start at once, vibrate 200 ms and do not
            // repeat; no reply is sent.
            vibrator.vibrate(new long[]{0, 200}, -1);
        } else if ("shakeItOff".equals(dest)) {                                    //	摇一摇
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                // The shake result goes to shakeCallbackName; that id is taken from the query as
                // is, even when the parameter is absent.
                JsResponse response = JsResponse.forCallbackId(uri.getQueryParameter("shakeCallbackName"));
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
                // Each shakeItOff call registers a fresh ShakeDetector on the accelerometer at
                // game rate; the detector receives the manager, vibrator, view and pending
                // response.
                sensorManager.registerListener(new ShakeDetector(webView, sensorManager, vibrator, response),
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
        } else if ("pullRefresh".equals(dest)) {                                //	刷新
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                // isRefresh defaults to false when absent, and the refresh callback id is
                // forwarded without an empty check.
                boolean isRefresh = uri.getBooleanQueryParameter("isRefresh", false);
                String callbackId = uri.getQueryParameter("onRefreshCallback");
                bridgeListener.setPullRefresh(isRefresh, JsResponse.forCallbackId(callbackId));
            }
        } else if ("datepicker".equals(dest)) {                                //	日历控件
            sendCallback(webView, JsResponse.forCallbackId(callback));
            String minDateStr = uri.getQueryParameter("minDate");
            String maxDateStr = uri.getQueryParameter("maxDate");
            String curDateTmp = uri.getQueryParameter("curDate");
            // curDate, minDate and maxDate are all parsed with the yyyy-MM-dd pattern; the current
            // value seeds the dialog through a Calendar in the default time zone.
            long curDate = DateUtils.parse(curDateTmp, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(curDate);
            final JsResponse response = JsResponse.forCallbackId(uri.getQueryParameter("pickCallbackName"));
            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            response.setResult(1);
                            // DatePicker months are zero-based, hence the +1; values are not
                            // zero-padded, so day 5 of the third month is sent as year-3-5.
                            response.putData("date", year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            response.putData("code", 1);
                            sendCallback(webView, response);
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Limits are set on the dialog's DatePicker after construction and before show, so
            // they apply from the first display.
            datePickerDialog.getDatePicker().setMinDate(DateUtils.parse(minDateStr, "yyyy-MM-dd"));
            datePickerDialog.getDatePicker().setMaxDate(DateUtils.parse(maxDateStr, "yyyy-MM-dd"));
            datePickerDialog.show();
        } else if ("timepicker".equals(dest)) {
            String minTime = uri.getQueryParameter("minTime");
            String maxTime = uri.getQueryParameter("maxTime");
            String curTime = uri.getQueryParameter("curTime");
            String callBackName = uri.getQueryParameter("pickCallbackName");
            // Times use the HH:mm pattern; only hour and minute are read back from the Calendar,
            // so any date part of the parsed value is ignored.
            long time = DateUtils.parse(curTime, "HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            final JsResponse response = JsResponse.forCallbackId(callBackName);
            LimitedTimePickerDialog timePickerDialog = new LimitedTimePickerDialog(context,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            response.setResult(1);
                            // Hour and minute are joined without padding, e.g. 9 and 5 give "9:5",
                            // and the key is "date" as in the date picker.
                            response.putData("date", hourOfDay + ":" + minute);
                            response.putData("code", 1);
                            sendCallback(webView, response);
                        }
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true);
            // The same Calendar is reused for the limits; this is possible because the dialog
            // already copied the starting hour and minute in its constructor.
            calendar.setTimeInMillis(DateUtils.parse(minTime, "HH:mm"));
            timePickerDialog.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            calendar.setTimeInMillis(DateUtils.parse(maxTime, "HH:mm"));
            timePickerDialog.setMaxTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            timePickerDialog.show();
        } else if ("setTitle".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            String title = uri.getQueryParameter("title");
            if (bridgeListener != null) {
                bridgeListener.setTitle(title);
            }
        } else if ("setTitleBarMenu".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            String btnTitle = uri.getQueryParameter("btnTitle");
            String btnImg = uri.getQueryParameter("btnImg");
            String callbackFun = uri.getQueryParameter("callbackFun");
            String clickCallback = uri.getQueryParameter("clickCallback");
            // Without clickCallback the listener receives null instead of a response; when one
            // exists it is flagged pending before being handed over.
            JsResponse response = TextUtils.isEmpty(clickCallback) ? null : JsResponse.forCallbackId(clickCallback);
            if (response != null) {
                response.pending = true;
            }
            if (bridgeListener != null) {
                bridgeListener.setTitleBarMenu(btnTitle, btnImg, callbackFun, response);
            }
        } else if ("scanCarNo".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            // needUpload stays a raw string (possibly null) and the scan callback id is forwarded
            // without an empty check.
            String needUpload = uri.getQueryParameter("needUpload");
            String callbackId = uri.getQueryParameter("scanCallBackName");
            if (bridgeListener != null) {
                bridgeListener.scanCarNo(needUpload, JsResponse.forCallbackId(callbackId));
            }
        } else if ("selectCarType".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            String carTypeCallbackName = uri.getQueryParameter("carTypeCallBackName");
            if (bridgeListener != null) {
                bridgeListener.selectCarType(JsResponse.forCallbackId(carTypeCallbackName));
            }
        } else {
            // Unrecognised ui commands defer to the base class decision.
            return super.shouldOverrideUrlLoading(webView, url);
        }
        return true;
    }

    /**
     * Handles app-level commands; unknown names defer to the base class decision.
     */
    private boolean handleAppCommand(String dest, final WebView webView, final String callback, Uri uri, String url) {
        if ("login".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                // login only reaches the listener when loginCallBackName is non-empty; tj_from may
                // be null.
                String id = uri.getQueryParameter("loginCallBackName");
                String tjFrom = uri.getQueryParameter("tj_from");
                if (!TextUtils.isEmpty(id)) {
                    bridgeListener.login(tjFrom, JsResponse.forCallbackId(id));
                }
            }
        } else if ("isAppInstalled".equals(dest)) {
            String pkgName = uri.getQueryParameter("name");
            String os = uri.getQueryParameter("os");
            // Only os=android gets an answer: code 1 when the package is installed, -1 otherwise.
            // Any other os value sends no reply at all.
            if ("android".equals(os)) {
                boolean isInstalled = ScreenUtils.isAppInstalled(context, pkgName);
                JsResponse response = JsResponse.forCallbackId(callback);
                response.putData("code", isInstalled ? 1 : -1);
                sendCallback(webView, response);
            }
        } else if ("launchApp".equals(dest)) {
            String pkgName = uri.getQueryParameter("name");
            // The same code 1 / -1 is returned whether or not launching was attempted, so it
            // reports installation rather than a successful launch.
            boolean isInstalled = ScreenUtils.isAppInstalled(context, pkgName);
            if (isInstalled) {
                ScreenUtils.launchApp(context, pkgName);
            }
            JsResponse response = JsResponse.forCallbackId(callback);
            response.putData("code", isInstalled ? 1 : -1);
            sendCallback(webView, response);
        } else if ("openSchema".equals(dest)) {
            String schema = uri.getQueryParameter("schema");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(schema));
            int code = -1;
            // code becomes 1 only when some activity can open the schema uri; otherwise nothing is
            // started and -1 is returned.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                code = 1;
            }
            JsResponse response = JsResponse.forCallbackId(callback);
            response.putData("code", code);
            sendCallback(webView, response);
        } else if ("closeWebView".equals(dest)) {
            if (bridgeListener != null) {
                // No immediate reply is sent; the listener gets the response built on the original
                // callback id.
                bridgeListener.closeWebView(JsResponse.forCallbackId(callback));
            }
        } else if ("fetch".equals(dest)) {
            // Acknowledges the call immediately; the fetched body arrives later on
            // fetchCallbackName.
            sendCallback(webView, JsResponse.forCallbackId(callback));
            String paramsStr = uri.getQueryParameter("params") == null
                    ? "" : uri.getQueryParameter("params");
            String headerStr = uri.getQueryParameter("headers") == null
                    ? "" : uri.getQueryParameter("headers");
            String urlStr = uri.getQueryParameter("url") == null
                    ? "" : uri.getQueryParameter("url");
            final JsResponse response = JsResponse.forCallbackId(uri.getQueryParameter("fetchCallbackName"));
            try {
                StringBuilder newUrl = new StringBuilder(urlStr);
                // JSON params become a query string appended verbatim, without encoding, e.g. base
                // url plus {"a":"1","b":"2"} gives base?a=1&b=2 in JSONObject key order.
                if (!TextUtils.isEmpty(paramsStr)) {
                    newUrl.append("?");
                    JSONObject jsonParams = new JSONObject(paramsStr);
                    Iterator<String> i = jsonParams.keys();
                    while (i.hasNext()) {
                        String key = i.next();
                        String value = jsonParams.optString(key);
                        newUrl.append(key)
                                .append("=")
                                .append(value);
                        if (i.hasNext()) {
                            newUrl.append("&");
                        }
                    }
                }
                // A malformed url or invalid params/headers JSON throws here, on the calling
                // thread, and is answered with result -1 by the outer catch.
                URL url1 = new URL(newUrl.toString());
                URLConnection urlConnection = url1.openConnection();


                // Only the read timeout is set (30 s); the connection timeout stays at the
                // URLConnection default.
                urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
                if (!TextUtils.isEmpty(headerStr)) {
                    newUrl.append("?");
                    // Each key of the headers JSON object becomes a request header with its
                    // optString value.
                    JSONObject jsonParams = new JSONObject(headerStr);
                    Iterator<String> i = jsonParams.keys();
                    while (i.hasNext()) {
                        String key = i.next();
                        String value = jsonParams.optString(key);
                        urlConnection.setRequestProperty(key, value);
                    }
                }
                final URLConnection finalUrlConnection = urlConnection;
                // Network reads may not run on the main thread, so the body is read on a new
                // thread and the reply is posted back to the view's thread, where sendCallback
                // runs.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String result = IoUtils.readString(finalUrlConnection.getInputStream());
                            // A backslash followed by any character except u, t, r or n gets two
                            // extra backslashes, e.g. \/ becomes \\\/.
                            result = result.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
                            // A double quote preceded by any character other than a backslash
                            // becomes \", e.g. {"a":1} becomes {\"a\":1}; a quote at the very
                            // start has no preceding character and is left as is.
                            result = (result.replaceAll("(?<=[^\\\\])(\")", "\\\\\""));
                            response.putData("body", result);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendCallback(webView, response);
                                }
                            });
                        } catch (final Exception ignored) {
                            // Any read failure, including a timeout, is reported as result -1 with
                            // no body.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    response.setResult(-1);
                                    sendCallback(webView, response);
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception e) {
                response.setResult(-1);
                sendCallback(webView, response);
            }
        } else if ("netStatus".equals(dest)) {
            JsResponse response = JsResponse.forCallbackId(callback);
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
            // -1 stands for any state other than mobile (1) or Wi-Fi (2), including no connection.
            int state = -1;
            if (networkType == NetworkUtils.NetworkType.MOBILE) {
                state = 1;
            } else if (networkType == NetworkUtils.NetworkType.WIFI) {
                state = 2;
            }
            response.putData("code", state);
            sendCallback(webView, response);
        } else if ("pay".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            // Every pay parameter defaults to an empty string, and the response is null when no
            // payCallback was given, so the listener must accept a null response.
            String price = uri.getQueryParameter("price") == null
                    ? "" : uri.getQueryParameter("price");
            String orderNum = uri.getQueryParameter("orderNum") == null
                    ? "" : uri.getQueryParameter("orderNum");
            String channels = uri.getQueryParameter("channels") == null
                    ? "" : uri.getQueryParameter("channels");
            String callbackUrl = uri.getQueryParameter("callbackUrl") == null
                    ? "" : uri.getQueryParameter("callbackUrl");
            String payCallbackStr = uri.getQueryParameter("payCallback") == null
                    ? "" : uri.getQueryParameter("payCallback");
            JsResponse response = TextUtils.isEmpty(payCallbackStr)
                    ? null : JsResponse.forCallbackId(payCallbackStr);
            if (bridgeListener != null) {
                bridgeListener.pay(price, orderNum, channels, callbackUrl, response);
            }
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        return true;
    }

    /**
     * Handles data commands; unknown names defer to the base class decision.
     */
    private boolean handleDataCommand(String dest, final WebView webView, final String callback, Uri uri, String url) {
        if ("hadBoundPhone".equals(dest)) {
            if (bridgeListener != null) {
                // Unlike most commands no ack is sent first; the listener answers on the original
                // callback id.
                JsResponse response = JsResponse.forCallbackId(callback);
                bridgeListener.hadBoundPhone(response);
            }
        } else if ("verifyToken".equals(dest)) {
            if (bridgeListener != null) {
                sendCallback(webView, JsResponse.forCallbackId(callback));
                String callbackName = uri.getQueryParameter("verifyCallbackName");
                // With an empty verifyCallbackName only the ack is sent and no verification is
                // requested.
                if (!TextUtils.isEmpty(callbackName)) {
                    bridgeListener.verifyToken(JsResponse.forCallbackId(callbackName));
                }
            }
        } else if ("savePic".equals(dest)) {
            sendCallback(webView, JsResponse.forCallbackId(callback));
            final String urlStr = uri.getQueryParameter("pic");
            final JsResponse response = JsResponse.forCallbackId(uri.getQueryParameter("saveCallBackName"));
            try {
                // A missing or malformed pic url throws here and is answered with result -1 on the
                // calling thread.
                URL url1 = new URL(urlStr);
                final URLConnection urlConnection = url1.openConnection();
                urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
                new Thread() {
                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        try {
                            File rootDir = WebUtils.getPhotoDir();
                            inputStream = urlConnection.getInputStream();
                            // Files are named by the current epoch milliseconds, so two saves in
                            // the same millisecond would target the same name.
                            File saveFile = new File(rootDir, System.currentTimeMillis() + ".jpg");
                            IoUtils.writeToFile(saveFile, inputStream);
                            IoUtils.closeQuietly(inputStream);
                            // Asking the media scanner to index the new file makes it show up in
                            // gallery apps.
                            ScreenUtils.scanMediaFile(context, Uri.fromFile(saveFile));
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendCallback(webView, response);
                                }
                            });
                        } catch (Exception ignored) {
                            // Any failure in directory lookup, download or write is reported as
                            // result -1 on the view's thread.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    response.setResult(-1);
                                    sendCallback(webView, response);
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception ignored) {
                response.setResult(-1);
                sendCallback(webView, response);
            }
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        return true;
    }

    /**
     * The base handling runs first, and only then is the listener given the handler and error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (bridgeListener != null) {
            bridgeListener.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Legacy error callback; the base handling runs first and then the listener receives the same
     * arguments.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (bridgeListener != null) {
            bridgeListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Replaces the list used by later cookie syncs and token lookups; nothing is synced until the
     * next page start or trusted navigation.
     */
    public void setCookies(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Replies are delivered only through CLWebView; for any other WebView, or null, the response
     * is silently dropped.
     */
    private void sendCallback(WebView webView, JsResponse response) {
        if (webView != null && webView instanceof CLWebView) {
            ((CLWebView) webView).sendResponse(response);
        }
    }

}
