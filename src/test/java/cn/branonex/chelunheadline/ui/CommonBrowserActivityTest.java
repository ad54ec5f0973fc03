package cn.branonex.chelunheadline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;

import com.dratetia.support.clwebview.CLWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The in-app browser as the app starts it: the page of news_url, and the page's dratetiaJSBridge
 * commands, which reach the browser's handlers and are answered on the page only from trusted hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBrowserActivityTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    private static ActivityController<CommonBrowserActivity> open(String url, int jump) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("extra_jump", jump);
        return Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup();
    }

    @Test
    public void opensTheStoredHomeAdUrlAndClearsItWhenClosed() {
        Context app = RuntimeEnvironment.getApplication();
        String ad = "http://ad.example/landing/3000";
        CommonStatusPrefs.putBoolean(CommonStatusPrefs.statusPrefName, app, "whether_invoke_home_page_picture_url", true);
        CommonStatusPrefs.putString(CommonStatusPrefs.statusPrefName, app, "home_page_picture_advertisement_url", ad);

        ActivityController<CommonBrowserActivity> browser = open(ad, 3);
        CLWebView web = browser.get().findViewById(R.id.WebEngine);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ad));

        browser.destroy();
        assertFalse(CommonStatusPrefs.getBoolean(CommonStatusPrefs.statusPrefName, app, "whether_invoke_home_page_picture_url", true));
    }

    @Test
    public void trustedPageCommandReachesItsHandlerAndIsAnswered() {
        CommonBrowserActivity browser = open("http://m.firstsite.example/event", 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "dratetiaJSBridge://ui/hideTitleBar#onHidden"));
        assertEquals(View.GONE, browser.getToolbar().getVisibility());
        assertEquals("javascript:onHidden({result:1});", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void untrustedPageCommandIsRefused() {
        CommonBrowserActivity browser = open("http://www.elsewhere.example/page", 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web, "dratetiaJSBridge://ui/hideTitleBar#onHidden"));
        assertEquals(View.VISIBLE, browser.getToolbar().getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.elsewhere.example/page"));
    }

    @Test
    public void unknownAppCommandIsNotTakenForOpenSchema() {
        CommonBrowserActivity browser = open("http://m.firstsite.example/event", 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dratetiaJSBridge://app/a#onOpened"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.firstsite.example/event"));
    }
}
