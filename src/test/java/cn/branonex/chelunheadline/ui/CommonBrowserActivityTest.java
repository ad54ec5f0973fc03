/*
 * Opens the in-app browser on a page and plays the page's part. Bridge commands go in as URL loads
 * on the web view's client, and answers are read back as the javascript: URL the browser loaded
 * last. The helpers open a browser with news_url and extra_jump, pass a command, read the last
 * load with escaped slashes undone, read the visible toolbar title, and build a started intent
 * into a browser. Besides bridge commands, the tests cover ad clicks, file downloads through
 * UrlDownloadService and its notifications, forum links, outside URL schemes and the stored home
 * ad.
 */
package cn.branonex.chelunheadline.ui;

import static com.dratetia.clshare.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.ui.user.CarTypeListActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;

import com.amap.api.location.AMapLocation;
import com.dratetia.libraries.clforum.ForumSingleActivity;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.service.UrlDownloadService;
import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.MsgRequest;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.download.DownloadManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Function;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import standin.StandInServer;

/**
 * The in-app browser as the app starts it: the page of news_url, and the page's dratetiaJSBridge
 * commands, which reach the browser's handlers and are answered on the page only from trusted hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBrowserActivityTest {

    private static final String PAGE = "http://m.firstsite.example/event";
    /**
     * A file that downloads as a zip holding assets/guide.txt; gone.apk beside it cannot be
     * fetched.
     */
    private static final String FILE = "http://download.files.example/app/car-guide.apk";

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    /**
     * Runs Robolectric's whole setup lifecycle, so the page's first load has already happened when
     * this returns. jump becomes the extra_jump the app passes.
     */
    private static ActivityController<CommonBrowserActivity> open(String url, int jump) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("extra_jump", jump);
        return Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup();
    }

    /** The page's bridge call, as the web view hands it to its client; true when taken. */
    private static boolean call(CommonBrowserActivity browser, String command) {
        CLWebView web = browser.findViewById(R.id.WebEngine);
        // Goes through the client the browser installed, the same path a link tapped in the page
        // takes.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, command);
    }

    private static String lastLoaded(CommonBrowserActivity browser) {
        // Answers escape slashes as \/ inside their JSON. Undoing that lets the URLs be compared
        // as written.
        return shadowOf((CLWebView) browser.findViewById(R.id.WebEngine)).getLastLoadedUrl().replace("\\/", "/");
    }

    private static String title(CommonBrowserActivity browser) {
        ViewGroup toolbar = browser.getToolbar();
        // The first visible TextView child of the toolbar is taken as the title; the result is
        // null when there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView && toolbar.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) toolbar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The browser that the intent starts, opened as Android opens it. */
    private static CommonBrowserActivity browserOf(Intent started) {
        // Checks that the intent targets the browser before building it, so a wrong screen fails
        // here rather than later.
        assertEquals(CommonBrowserActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CommonBrowserActivity.class, started).setup().get();
    }

    @Test
    public void aPageOpensFromAnAdAndAFileAdDownloads() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        Advert ad = MsgRequest.fetchMsgs("3002").getData().get("3002");
        AdManager.getInstance().onAdClick(new View(feed), ad);
        Intent page = shadowOf(feed).getNextStartedActivity();
        // An ad click opens the browser with jump 3 and carries the zone id along.
        assertEquals(3, page.getIntExtra("extra_jump", 0));
        assertEquals("3002", page.getStringExtra("extra_zone_id"));
        assertTrue(lastLoaded(browserOf(page)).startsWith(ad.getOpenURL()));

        Advert fileAd = new Gson().fromJson("{zoneid:3002,name:'用车指南',openURL:'" + FILE + "',openURLtype:'file'}", Advert.class);
        AdManager.getInstance().onAdClick(new View(feed), fileAd);
        // A file ad starts no screen, only the download service, with the ad's URL and name.
        assertNull(shadowOf(feed).getNextStartedActivity());
        Intent download = shadowOf(feed).getNextStartedService();
        assertEquals(UrlDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(FILE, download.getStringExtra("extra_url"));
        assertEquals("用车指南", download.getStringExtra("extra_title"));
    }

    @Test
    public void aFileLinkInAPageDownloadsTheFileUnderItsNotification() throws Exception {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        shadowOf((CLWebView) browser.findViewById(R.id.WebEngine)).getDownloadListener()
                .onDownloadStart(FILE, "", "用车指南", "application/vnd.android.package-archive", 0);
        // Handing a file link off to a download finishes the browser screen.
        assertTrue(browser.isFinishing());

        // download runs the started service and waits for its final notification.
        Notification done = download(shadowOf(browser).getNextStartedService(), "下载完成");
        assertEquals("用车指南", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The ongoing flag is cleared, so the ended notification can be swiped away.
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        // The completed file opens as a zip with the expected entry, which shows the whole body
        // arrived.
        try (ZipFile file = new ZipFile(DownloadManager.getInstance().getCompletedFile(FILE))) {
            assertNotNull(file.getEntry("assets/guide.txt"));
        }
    }

    @Test
    public void aFileThatCannotBeFetchedEndsItsNotificationAsFailed() throws Exception {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        shadowOf((CLWebView) browser.findViewById(R.id.WebEngine)).getDownloadListener()
                .onDownloadStart("http://download.files.example/app/gone.apk", "", "", "", 0);

        // An empty title and MIME type are still accepted; the failure shows only in the
        // notification's text.
        Notification failed = download(shadowOf(browser).getNextStartedService(), "下载失败, 请重试");
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void twoDownloadsInARowEachEndUnderTheirOwnNotification() throws Exception {
        String gone = "http://download.files.example/app/gone.apk";
        CommonBrowserActivity first = open(PAGE, 0).get();
        shadowOf((CLWebView) first.findViewById(R.id.WebEngine)).getDownloadListener()
                .onDownloadStart(FILE, "", "用车指南", "application/vnd.android.package-archive", 0);
        CommonBrowserActivity second = open(PAGE, 0).get();
        shadowOf((CLWebView) second.findViewById(R.id.WebEngine)).getDownloadListener()
                .onDownloadStart(gone, "", "", "", 0);
        // both are started before either file answers, as two taps in a row on a phone's network
        synchronized (StandInServer.get()) {
            Robolectric.buildService(UrlDownloadService.class, shadowOf(first).getNextStartedService()).create()
                    .startCommand(0, 1).withIntent(shadowOf(second).getNextStartedService()).startCommand(0, 2);
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up each download's notification by its URL's hashCode.
        Function<String, Notification> of = url -> shadowOf(notifications).getNotification(url.hashCode());
        // Either download may end first, so each one is awaited on its own text.
        await("the first download's end", () -> of.apply(FILE) != null
                && "下载完成".equals(String.valueOf(of.apply(FILE).extras.getCharSequence(Notification.EXTRA_TEXT))));
        await("the second download's end", () -> of.apply(gone) != null
                && "下载失败, 请重试".equals(String.valueOf(of.apply(gone).extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals(0, of.apply(FILE).flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(0, of.apply(gone).flags & Notification.FLAG_ONGOING_EVENT);
    }

    /** Runs the download service on the intent until its notification says so; returns it. */
    private static Notification download(Intent service, String text) throws InterruptedException {
        assertEquals(UrlDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UrlDownloadService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the download URL's hashCode.
        int id = service.getStringExtra("extra_url").hashCode();
        // Waits for this exact text, not just for any notification under the id, so a notification
        // shown before the end does not pass.
        await("the notification to say " + text, () -> shadowOf(notifications).getNotification(id) != null
                && text.equals(String.valueOf(shadowOf(notifications).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT))));
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void forumLinksInAPageOpenTheArticleTopicAndAtlasScreens() {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);
        CookieSyncManager.createInstance(browser); // on a device, the platform's web view does this
        // The shadow web view calls no client callbacks by itself, so the finished page is
        // reported here by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);

        // An article link is taken and opens the article screen, with info_tid passed on as
        // info_id.
        assertTrue(call(browser, "http://m.forum.example/web/information?info_tid=9101"));
        Intent article = shadowOf(browser).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("9101", article.getStringExtra("info_id"));
        // view?tid opens the topic screen and photobrowser?tid opens the atlas; the browser stays
        // open throughout.
        assertTrue(call(browser, "http://m.forum.example/web/view?tid=101"));
        Intent topic = shadowOf(browser).getNextStartedActivity();
        assertEquals(ForumSingleActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("101", topic.getStringExtra("tag_tiezi_id"));
        assertTrue(call(browser, "http://m.forum.example/2017/photobrowser?tid=102"));
        Intent atlas = shadowOf(browser).getNextStartedActivity();
        assertEquals(InformationAtlasActivity.class.getName(), atlas.getComponent().getClassName());
        assertEquals("102", atlas.getStringExtra("tid"));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void setTitleSetsTheTitleFromAnyPage() {
        CommonBrowserActivity browser = open("http://www.elsewhere.example/page", 0).get();

        // The title is URL-encoded UTF-8, and the part after # names the callback, here onTitled.
        assertTrue(call(browser, "dratetiaJSBridge://ui/setTitle?title=%E8%BD%A6%E5%B1%95#onTitled"));
        assertEquals("车展", title(browser));
        assertEquals("javascript:onTitled({result:1});", lastLoaded(browser));
    }

    @Test
    public void appLoginAsksForSignInAndAnswersThePageWithTheUser() throws Exception {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        // loginCallBackName names the function that gets the signed-in user.
        assertTrue(call(browser, "dratetiaJSBridge://app/login?loginCallBackName=onLogin#onAsked"));

        Intent signIn = shadowOf(browser).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // Robolectric does not launch the started intent, so the login screen is built from it by
        // hand.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).create().start().resume().get();
        ViewGroup toolbar = login.findViewById(R.id.navigationBar);
        // Switches the login screen to password mode by clicking the toolbar text that names it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView && login.getString(R.string.login_via_password).equals(((TextView) toolbar.getChildAt(i)).getText().toString())) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();

        await("the page's answer", () -> lastLoaded(browser).startsWith("javascript:onLogin("));
        String answer = lastLoaded(browser);
        assertTrue(answer, answer.startsWith("javascript:onLogin({result:1"));
        assertTrue(answer, answer.contains("uid:\"1001\"") && answer.contains("nickname:\"车友小王\"") && answer.contains("token:\"standin-ac-"));

        // signed in, the next call is answered at once (the shadow web view takes the answer's
        // javascript: URL for its page, so the page is shown again first)
        ((CLWebView) browser.findViewById(R.id.WebEngine)).loadUrl(PAGE);
        // Already signed in, the call starts no login screen and answers onAgain at once.
        assertTrue(call(browser, "dratetiaJSBridge://app/login?loginCallBackName=onAgain#onAsked"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertTrue(lastLoaded(browser).startsWith("javascript:onAgain({result:1"));
    }

    @Test
    public void chooseImageUploadsThePickedImageAndAnswersWithItsUrl() throws Exception {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        assertTrue(call(browser, "dratetiaJSBridge://device/chooseImage?type=0&chooseCallbackName=onImage#onAsked"));
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView items = menu.findViewById(R.id.dialog_btn_box);
        // The menu's first item picks from the album.
        items.getAdapter().getView(0, null, items).performClick();

        ShadowActivity.IntentForResult album = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picture = new File(browser.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 320x240 JPEG to the cache dir; its file URI is returned as the album's
            // pick.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(browser).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        await("the page's answer", () -> lastLoaded(browser).startsWith("javascript:onImage("));
        // The temp name of the last upload row forms the picture URL that the page gets.
        String temp = StandInServer.get().store().all("uploads").get(StandInServer.get().store().all("uploads").size() - 1)
                .getAsJsonObject().get("temp").getAsString();
        assertEquals("javascript:onImage({result:1,data:{url:\"http://picture.images.example/" + temp + "\"}});", lastLoaded(browser));
    }

    @Test
    public void selectCarTypeAnswersThePageWithTheSeriesPicked() throws Exception {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        assertTrue(call(browser, "dratetiaJSBridge://ui/selectCarType?carTypeCallBackName=onCar#onAsked"));
        Intent picker = shadowOf(browser).getNextStartedActivity();
        assertEquals(CarTypeListActivity.class.getName(), picker.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(CarTypeListActivity.class, picker).setup().get().findViewById(R.id.picker_list);
        await("the brands", () -> list.getAdapter().getCount() > 0);
        // The first click picks the first brand, after which the list shows its series. The second
        // click picks the first series, whose name is read in between.
        list.performItemClick(null, 0, 0);
        String series = (String) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);

        await("the page's answer", () -> lastLoaded(browser).startsWith("javascript:onCar("));
        assertTrue(lastLoaded(browser), lastLoaded(browser).startsWith("javascript:onCar({result:1")
                && lastLoaded(browser).contains("categoryName:\"" + series + "\""));
    }

    @Test
    public void locationIsAnsweredFromTheLastFixAndRefusedWithoutOne() {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        String getLocation = "dratetiaJSBridge://device/getLocation?locationCallBackName=onPlace#onAsked";
        assertTrue(call(browser, getLocation));
        // With no saved fix the answer is result -1 and carries no data.
        assertEquals("javascript:onPlace({result:-1});", lastLoaded(browser));

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The city is saved with 市 and answered without it.
        fix.setCity("上海市");
        fix.setCityCode("021");
        LocationPrefs.saveLocation(browser, fix);
        ((CLWebView) browser.findViewById(R.id.WebEngine)).loadUrl(PAGE);
        // The shadow keeps the last answer as its URL, so the page is reloaded before the second
        // call.
        assertTrue(call(browser, getLocation));
        String answer = lastLoaded(browser);
        assertTrue(answer, answer.startsWith("javascript:onPlace({result:1") && answer.contains("gcjLat:\"31.23\"")
                && answer.contains("city:\"上海\"") && answer.contains("gaodCityCode:\"021\""));
    }

    @Test
    public void newWindowOpensTheLinkInAnotherBrowserAndCloseClosesThisOne() {
        CommonBrowserActivity browser = open(PAGE, 0).get();
        // The URL is percent-encoded inside the command, and the new browser opens it decoded.
        assertTrue(call(browser, "dratetiaJSBridge://ui/openInnerBrowser?url=http%3A%2F%2Fm.firstsite.example%2Fnext#onOpened"));
        assertEquals("javascript:onOpened({result:1});", lastLoaded(browser));
        assertTrue(lastLoaded(browserOf(shadowOf(browser).getNextStartedActivity())).startsWith("http://m.firstsite.example/next"));

        ((CLWebView) browser.findViewById(R.id.WebEngine)).loadUrl(PAGE);
        // closeWebView finishes the browser but still answers the page.
        assertTrue(call(browser, "dratetiaJSBridge://app/closeWebView#onClosed"));
        assertTrue(browser.isFinishing());
        assertEquals("javascript:onClosed({result:1});", lastLoaded(browser));
    }

    @Test
    public void shareCommandToAChannelSharesThereWithoutTheSheet() {
        // Registers an app for sms: so the channel has somewhere to go.
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addDataScheme("sms");
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName messages = new ComponentName("com.android.mms", "com.android.mms.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messages, sms);
        CommonBrowserActivity browser = open(PAGE, 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);

        assertTrue(call(browser, "dratetiaJSBridge://ui/shareMessage?shareCallBackName=onShared&to=sms#onAsked"));
        // The command asks the page for its share data, naming both the callback and the channel.
        assertEquals("javascript:window.__CL__JSBridge.doShare('onShared','sms');", lastLoaded(browser));
        shadowOf(web).getWebChromeClient().onJsPrompt(web, PAGE, "__CL__JSBridge__doShare|{\"callbackId\":\"onShared\",\"channel\":\"sms\","
                + "\"sms\":{\"title\":\"车展看点\",\"link\":\"" + PAGE + "\"}}", "", ShadowJsPromptResult.newInstance());

        // A channel named by the page skips the sheet: no dialog shows, and the composer opens
        // straight away.
        assertNull(ShadowDialog.getLatestDialog());
        Intent composer = shadowOf(browser).getNextStartedActivity();
        assertEquals("sms:", composer.getDataString());
        // The body starts with the title and the page URL; this URL has no token to strip.
        assertTrue(composer.getStringExtra("sms_body"), composer.getStringExtra("sms_body").startsWith("车展看点 " + PAGE));
    }

    @Test
    public void otherSchemesOpenTheirAppsUnlessTheConfigBlackListNamesThem() throws Exception {
        // The black list comes from the config fetched at startup, so the test waits until it is
        // there.
        await("the config", () -> ConfigManager.getInstance().getString("schema_black_list") != null);
        CommonBrowserActivity browser = open(PAGE, 0).get();

        assertTrue(call(browser, "weixin://dl/scan"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertTrue(call(browser, "tmall://page.tm/shop?id=1"));
        Intent app = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("tmall://page.tm/shop?id=1", app.getDataString());
    }

    @Test
    public void opensTheStoredHomeAdUrlAndClearsItWhenClosed() {
        Context app = RuntimeEnvironment.getApplication();
        String ad = "http://ad.example/landing/3000";
        // These two prefs mark that the browser was opened for the home ad at this URL.
        CommonStatusPrefs.putBoolean(CommonStatusPrefs.statusPrefName, app, "whether_invoke_home_page_picture_url", true);
        CommonStatusPrefs.putString(CommonStatusPrefs.statusPrefName, app, "home_page_picture_advertisement_url", ad);

        ActivityController<CommonBrowserActivity> browser = open(ad, 3);
        CLWebView web = browser.get().findViewById(R.id.WebEngine);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ad));

        // Destroying the browser clears the flag. The read's default of true makes a removed key
        // fail as well, so the flag must be set to false.
        browser.destroy();
        assertFalse(CommonStatusPrefs.getBoolean(CommonStatusPrefs.statusPrefName, app, "whether_invoke_home_page_picture_url", true));
    }

    @Test
    public void trustedPageCommandReachesItsHandlerAndIsAnswered() {
        CommonBrowserActivity browser = open("http://m.firstsite.example/event", 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Trusted host: the command is taken, the toolbar hides, and the page is told 1.
        assertTrue(client.shouldOverrideUrlLoading(web, "dratetiaJSBridge://ui/hideTitleBar#onHidden"));
        assertEquals(View.GONE, browser.getToolbar().getVisibility());
        assertEquals("javascript:onHidden({result:1});", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void untrustedPageCommandIsRefused() {
        CommonBrowserActivity browser = open("http://www.elsewhere.example/page", 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Untrusted host: the command is not taken, nothing is answered, and the page's URL stays
        // the last load.
        assertFalse(client.shouldOverrideUrlLoading(web, "dratetiaJSBridge://ui/hideTitleBar#onHidden"));
        assertEquals(View.VISIBLE, browser.getToolbar().getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.elsewhere.example/page"));
    }

    @Test
    public void unknownAppCommandIsNotTakenForOpenSchema() {
        CommonBrowserActivity browser = open("http://m.firstsite.example/event", 0).get();
        CLWebView web = browser.findViewById(R.id.WebEngine);

        // An unknown app command is not taken either, rather than being opened as an outside
        // scheme.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dratetiaJSBridge://app/a#onOpened"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.firstsite.example/event"));
    }
}
