/*
 * Opens a page link in a WebView: start packs the type, link and pid into the intent, and
 * initViews sets up the toolbar, then loads the intent's url. The chrome client copies each page
 * title it receives to the action bar, so the title follows navigation inside the view.
 */
package com.dratetia.libraries.clwelfare.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratetia.libraries.clwelfare.R;

/**
 * The union browser: a shop page (goods, cart, orders) opened from a welfare link, in a web view
 * that keeps its links inside, the action bar titled by the page. The type and the union ad zone (pid) go with it.
 */
public class TbUnionBrowserActivity extends BaseActivity {

    public static void start(Context context, int type, String url, String pid) {
        Intent intent = new Intent(context, TbUnionBrowserActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clwelfare_activity_browser;
    }

    @Override
    protected void initViews() {
        initToolbar();
        WebView webView = (WebView) findViewById(R.id.clwelfare_browser_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the web view load clicked links itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called again for each page loaded, so the action bar always shows the latest
                // page's title.
                getSupportActionBar().setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View view) {
    }
}
