/*
 * Shows an article's HTML in a WebView that is itself the list row. The WebView is configured once
 * when its holder is created and loaded once per view. Remote images are served through tracked
 * Glide-backed responses, page script opens the photo viewer through a bridge, and links go to a
 * separate browser activity. After each load, injected script corrects image heights.
 * contentLoader supplies the image list for the bridge and for the page-finished step.
 * releaseImageResponses and destroyWebView are the teardown calls.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.libraries.clforum.ForumShowPhotoActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.ad.InformationDetailModel;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.TopicContentLoader;
import com.dratetia.libraries.clforum.widget.ImgResourceResponse;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binds the article HTML into a single WebView row and manages image interception, the JS bridge,
 * and teardown.
 */
public class InformationContentProvider extends ItemBinder{

    /**
     * Built from the constructor's context, so the Glide image loads made for the page follow that
     * context's lifecycle.
     */
    RequestManager requestManager;
    private TopicContentLoader contentLoader;
    /**
     * Holds the WebView of the most recently created holder; destroyWebView uses only this field,
     * so it tears down that one view and no earlier ones.
     */
    private WebView webView;// 网页详情
    /**
     * The list keeps only weak references, so sources held nowhere else can be collected; it grows
     * by one entry per intercepted image until releaseImageResponses clears it.
     */
    private List<WeakReference<ImgResourceResponse.ImageSource>> imageResponses;

    AppCourierClient courierClient;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        // The casts require a WebViewHolder and an InformationDetailModel; any other pairing
        // throws ClassCastException.
        bindWebView((WebViewHolder) holder, (InformationDetailModel) model);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public InformationContentProvider(Context context) {
        imageResponses = new ArrayList<>();
        courierClient = Courier.getInstance().createClient(AppCourierClient.class);
        requestManager = Glide.with(context);
    }

    public void setContentLoader(TopicContentLoader loader) {
        this.contentLoader = loader;
    }

    protected WebViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.clforum_activity_information_detail_webview, parent, false);
        return new WebViewHolder(contentView);
    }

    protected void bindWebView(WebViewHolder holder, InformationDetailModel model) {
        if (holder.itemView instanceof WebView) {
            WebView webView = (WebView) holder.itemView;
            // The tag marks a WebView that has already loaded, so rebinding the same row does not
            // reload the HTML or reset the scroll.
            if (!"loadTag".equals(webView.getTag())) {
                webView.requestFocus();
                webView.setTag("loadTag");
                // With a null base URL, relative references in the HTML have no site to resolve
                // against, so only absolute resource URLs in the article load.
                webView.loadDataWithBaseURL(null, model.getHtml(), "text/html", "utf-8", null);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final WebView webView) {
        webView.setVerticalScrollbarOverlay(true);
        WebSettings ws = webView.getSettings();
        // With the app cache off and LOAD_NO_CACHE, every request goes to the network rather than
        // the HTTP cache, so resources the WebView fetches itself are downloaded again on each
        // load.
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setJavaScriptEnabled(true); // 设置支持JavaScript
        // Geolocation requests from the page reach the chrome client below, which asks the user
        // each time.
        ws.setGeolocationEnabled(true);// 设置可以使用地理位置相关的API
        ws.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an https page load some http content, such as images, that
            // strict mode would block.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String ua = ws.getUserAgentString();
        // The app's version name is appended to the stock agent string after a fixed token, so
        // servers see the normal browser agent plus that suffix.
        final String userAgent = ua + " DratetiaHeadLine/" + ScreenUtils.getVersionName(webView.getContext());
        ws.setUserAgentString(userAgent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The searchBoxJavaBridge_ interface is removed as soon as the API level allows
            // (HONEYCOMB and up).
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Page script calls showImg with an image index. The viewer receives the loader's whole
        // list and that index unchanged, with no range check, and nothing opens when the loader is
        // unset or the list is empty.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showImg(int index) {
                if (contentLoader != null) {
                    ArrayList<ImageModel> images = contentLoader.getImages();
                    if (images != null && images.size() > 0) {
                        Intent intent = new Intent(webView.getContext(), ForumShowPhotoActivity.class);
                        intent.putParcelableArrayListExtra("tag_need_photo_model_list", images);
                        intent.putExtra("tag_need_photo_current_index", index);
                        webView.getContext().startActivity(intent);
                    }
                }
            }
        }, "InformationBridge");
        webView.setWebViewClient(new WebViewClient() {
            // Example: a URL ending "photo.jpg" gets the image/jpg type, but one ending
            // "photo.JPG" or "photo.jpg?w=2" returns null, because endsWith is case-sensitive and
            // also sees the query.
            private WebResourceResponse interceptImage(String url) {
                WebResourceResponse res = null;
                // Only remote URLs ending in .jpg or .png are intercepted, and they are served
                // through Glide. Every other request returns null so the WebView loads it itself.
                if (!TextUtils.isEmpty(url) && !url.startsWith("file://")) {
                    String mimeType = null;
                    DebugLog.log("------:" + url);
                    boolean isImg = false;
                    if (url.endsWith(".jpg")) {
                        mimeType = "image/jpg";
                        isImg = true;
                    }
                    if (!isImg && url.endsWith(".png")) {
                        mimeType = "image/png";
                        isImg = true;
                    }
                    if (isImg) {
                        try {
                            ImgResourceResponse.ImageSource request = new ImgResourceResponse.ImageSource(requestManager, url);
                            // A weak reference is kept so releaseImageResponses can free any
                            // sources that are still alive.
                            imageResponses.add(new WeakReference<>(request));
                            res = new ImgResourceResponse(mimeType, "UTF-8", request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return res;
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Each overload handles only its own API range (21 and up, or below 21), so a URL
                // is never intercepted twice.
                return Build.VERSION.SDK_INT >= 21 ? interceptImage(request.getUrl().toString()) : super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return Build.VERSION.SDK_INT < 21 ? interceptImage(url) : super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                DebugLog.log("onLoadResource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.log("shouldOverrideUrlLoading:" + url);
                // The override returns true even when courierClient is null, and in that case
                // tapping a link opens nothing.
                if (courierClient != null) courierClient.enterCommonBrowserActivity(webView.getContext(), url);
                // Every navigation is sent to the common browser activity and never loads inside
                // this WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This assumes setContentLoader was called, otherwise it throws. A width that
                // converts to 0 makes the ratio infinite or NaN.
                ArrayList<ImageModel> images = contentLoader.getImages();
                if (images != null && images.size() > 0) {
                    for (ImageModel item : images) {
                        String width = item.getWidth();
                        String height = item.getHeight();
                        int iWidth = NumberUtils.parseIntSafe(width);
                        int iHeight = NumberUtils.parseIntSafe(height);
                        // The ratio is height over width. For example, 600 by 400 gives 0.6667.
                        float imgScal = 1f * iHeight / iWidth;
                        // The tag id has to match an element id in the article HTML, because the
                        // injected script finds the image with getElementById.
                        injectImageRatio(item.getWebviewImgTagId(), imgScal);
                    }
                }
            }

            // Worked example: with an expected ratio of 0.6667 and an image drawn 300 wide by 600
            // high (ratio 2), the difference is 1.333, so the height becomes 300 × 0.6667 = 200.
            // An image drawn 300 by 100 (ratio 0.333) differs by 0.333 and stays as it is.
            private void injectImageRatio(String imgId, float imgRatio) {
                // Corrects an image only when its rendered ratio differs from the expected ratio
                // by more than 0.5. The height is then set to width × ratio.
                String js = "javascript:(function(){var img = document.getElementById('" + imgId + "');var s =" + imgRatio + "; var s1 = img.height / img.width; var cz =Math.abs(s - s1);  if(cz > 0.5){  var h = img.width * s;img.height = h;}   })()";
                // loadUrl with a javascript: URL runs the script in the current page instead of
                // replacing the page.
                webView.loadUrl(js);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(webView.getContext())
                        .setMessage("是否允许获取你的位置信息？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The decision is never retained (the last argument is false), so
                                // the prompt appears again on the next request.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog counts as a denial, so the callback is
                                // always answered.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
        // Downloads are never saved by this WebView itself; the URL leaves the app as a plain view
        // intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an external app. A toast is shown when nothing can
                // handle the URL.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity is checked first because startActivity throws
                // ActivityNotFoundException when no app handles the intent.
                if (intent.resolveActivity(webView.getContext().getPackageManager()) != null) {
                    webView.getContext().startActivity(intent);
                } else {
                    Toast.makeText(webView.getContext(), "你的浏览器不支持下载", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Frees any sources that are still reachable and then forgets all of them.
     */
    public void releaseImageResponses() {
        Iterator<WeakReference<ImgResourceResponse.ImageSource>> iterator = imageResponses.iterator();
        while (iterator.hasNext()) {
            // get returns null for sources the garbage collector has already cleared, and those
            // are skipped.
            ImgResourceResponse.ImageSource response = iterator.next().get();
            if (response != null) {
                response.release();
            }
        }
        // Clearing after the loop means a second call releases nothing; images intercepted later
        // start a fresh list.
        imageResponses.clear();
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            // The page is blanked and the history cleared before destroy. The field is nulled so
            // that a second call does nothing.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    class WebViewHolder extends RecyclerView.ViewHolder {

        WebViewHolder(View itemView) {
            super(itemView);
            // The row root must itself be a WebView, otherwise this cast throws. The WebView is
            // set up as the holder is created, before any bind.
            webView = (WebView) itemView;
            // Because setup runs once per holder, each WebView gets its own clients and bridge,
            // while all of them share this provider's contentLoader, courierClient and image list.
            setupWebView(webView);
        }
    }
}
