/*
 * Drives the in-app browser's share sheet for a page whose URL carries a token, one channel per
 * test. pageShares taps the toolbar's share, checks that the browser asked the page through the JS
 * bridge, feeds the page's share data back as a prompt, and returns the sheet that shows. Each
 * test then checks what its channel hands to the clipboard, the SMS app or an SDK. assertPageTold
 * waits for the javascript: call to onShared and checks its result code: 1 for success, -1 for
 * failure, -2 for cancel.
 */
package cn.branonex.chelunheadline.share;

import static com.dratetia.clshare.ShareTestSupport.await;
import static com.dratetia.clshare.ShareTestSupport.idle;
import static com.dratetia.clshare.ShareTestSupport.install;
import static com.dratetia.clshare.ShareTestSupport.installSmsApp;
import static com.dratetia.clshare.ShareTestSupport.installWeChat;
import static com.dratetia.clshare.ShareTestSupport.labels;
import static com.dratetia.clshare.ShareTestSupport.openedInWeChat;
import static com.dratetia.clshare.ShareTestSupport.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.clshare.ShareTestSupport;
import com.dratetia.support.clwebview.CLWebView;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.WeiboApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The app's share sheet as a web page in the in-app browser offers it: the toolbar's share asks the
 * page, the page answers with its share data, the sheet shows the channels, and each channel hands
 * the page's title, text, link and picture on (clipboard, SMS app, WeChat's open SDK, the QQ and
 * Weibo SDK stand-ins); the outside app's answer comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserShareTest {

    /**
     * The page URL carries ac_token. LINK is the same URL with that parameter removed, and it is
     * what every channel must share.
     */
    private static final String PAGE = "http://m.firstsite.example/event?id=7&ac_token=secret&from=app";
    private static final String LINK = "http://m.firstsite.example/event?id=7&from=app";

    private Application app;
    private ActivityController<CommonBrowserActivity> controller;
    private CommonBrowserActivity browser;
    private CLWebView web;

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CommonBrowserActivity.class).putExtra("news_url", PAGE);
        controller = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup();
        browser = controller.get();
        web = browser.findViewById(R.id.WebEngine);
    }

    /** The toolbar's share asks the page; the page answers with its share data; the sheet shows. */
    private Dialog pageShares() {
        browser.getToolbar().getMenu().performIdentifierAction(R.id.sub_menu_share, 0);
        idle();
        // Empty callback and channel arguments ask the page for its share data for the sheet. The
        // shareMessage command in the browser test fills both in instead.
        assertEquals("javascript:window.__CL__JSBridge.doShare('','');", shadowOf(web).getLastLoadedUrl());
        String share = "{\"callbackId\":\"onShared\",\"defaultMessage\":{\"title\":\"车展看点\",\"desc\":\"新车一览\","
                + "\"link\":\"" + PAGE + "\",\"imgUrl\":\"http://img.example/logo.png\"}}";
        // A prompt message starting with __CL__JSBridge__doShare| carries the page's JSON after
        // the bar. Its callbackId names the function that later gets the result.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, PAGE, "__CL__JSBridge__doShare|" + share, "",
                ShadowJsPromptResult.newInstance());
        // The sheet is built on the main looper, so the looper is idled before the dialog is read.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Opens the sheet afresh on each call and taps the channel with the given label.
     */
    private void tap(String channel) {
        ShareTestSupport.tap(pageShares(), channel);
    }

    private void assertPageTold(int result) {
        // Waits first, because the answer can come after background work. The assert then also
        // prints the URL if it fails. With result 1 the prefix is javascript:onShared({result:1,
        // which -1 does not match.
        await("the page's answer", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onShared("));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:onShared({result:" + result));
    }

    /**
     * Waits until an SDK has started an activity for result, then takes it off the queue and
     * checks its package.
     */
    private ShadowActivity.IntentForResult startedForResult(String pkg) {
        await(pkg + " to be opened", () -> shadowOf(browser).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(pkg, started.intent.getPackage());
        return started;
    }

    @Test
    public void sheetOffersThePageChannels() {
        // The order is checked too: WeChat, Moments, QQ, Weibo, SMS, then copy link.
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "新浪微博", "短信", "复制链接"), labels(pageShares()));
    }

    @Test
    public void copyLinkPutsThePageLinkWithoutTheTokenOnTheClipboard() {
        tap("复制链接");

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The token is stripped from the link before it reaches the clipboard.
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsOpensTheComposerWithTitleAndLink() {
        // Registers an app that handles the sms: composer; the next test runs without one.
        installSmsApp();

        tap("短信");

        Intent composer = shadowOf(app).getNextStartedActivity();
        assertEquals("sms:", composer.getDataString());
        // The body is the title, a space, the token-free link, then the app's suffix.
        assertEquals("车展看点 " + LINK + "（来自示例APP）", composer.getStringExtra("sms_body"));
    }

    @Test
    public void smsWithoutAnSmsAppSaysSo() {
        tap("短信");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("没有找到短信程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinHandsTheLinkToWeChatAndItsAnswerReachesThePage() {
        installWeChat();
        tap("微信");

        // Rebuilds the request WeChat's SDK was given from the bundle the app opened WeChat with.
        SendMessageToWX.Req req = new SendMessageToWX.Req(openedInWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("车展看点", req.message.title);
        assertEquals("新车一览", req.message.description);
        assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail comes from the page's imgUrl, so a non-empty array shows the picture was
        // fetched and encoded.
        assertTrue(req.message.thumbData.length > 0);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The answer carries the request's transaction, as WeChat's own answer would.
        resp.transaction = req.transaction;
        weChatAnswers(resp);

        assertPageTold(1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void momentsLeftWithoutAnAnswerIsCancelledAfterTheReturn() {
        installWeChat();
        tap("朋友圈");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(openedInWeChat()).scene);

        // Pausing and resuming plays the user coming back from WeChat without it sending an
        // answer.
        controller.pause().resume();
        // Nine seconds after the return the page still has no answer. One more second, ten in all,
        // brings the cancel code -2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onShared("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertPageTold(-2);
    }

    @Test
    public void weixinWithoutWeChatFails() {
        // WeChat is not installed, so the share fails with -1 and a toast.
        tap("微信");

        assertPageTold(-1);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqHandsTheLinkToQQAndItsAnswerReachesThePage() {
        // Registers a QQ app that takes the SDK's action, so the SDK can open it.
        install(Tencent.QQ_PACKAGE, new IntentFilter(Tencent.ACTION));
        tap("QQ");

        ShadowActivity.IntentForResult started = startedForResult(Tencent.QQ_PACKAGE);
        assertEquals("shareToQQ", started.intent.getStringExtra("action"));
        assertEquals("车展看点", started.intent.getStringExtra("title"));
        assertEquals("新车一览", started.intent.getStringExtra("summary"));
        assertEquals(LINK, started.intent.getStringExtra("targetUrl"));
        assertEquals("http://img.example/logo.png", started.intent.getStringExtra("imageUrl"));

        // ret 0 in QQ's response is success, and reaches the page as 1.
        shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}"));
        assertPageTold(1);
    }

    @Test
    public void sinaPostsTextAndPictureToWeiboAndItsFailureReachesThePage() {
        install(WeiboApp.PACKAGE, new IntentFilter(WeiboApp.ACTION));
        tap("新浪微博");

        ShadowActivity.IntentForResult started = startedForResult(WeiboApp.PACKAGE);
        assertEquals("车展看点 " + LINK, started.intent.getStringExtra("text"));
        // The picture is saved to a file and passed by path; a non-empty file shows it was
        // downloaded.
        assertTrue(new File(started.intent.getStringExtra("imagePath")).length() > 0);

        // An error extra counts as failure (-1) even when the result code is RESULT_OK.
        shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("error", "发送失败"));
        assertPageTold(-1);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindWeixinSignsInWithWeChatAndBindsTheAccount() {
        JsonObject session = new JsonObject();
        session.addProperty("ac_token", "standin-ac-share");
        session.addProperty("uid", "1002");
        StandInServer.get().store().insert("user_sessions", session);
        UserPrefs.saveTokens(app, "standin-ac-share", "standin-rf-share", 3600);
        installWeChat();

        // The bindWeixin command reaches the client as a URL load. true means the bridge took it,
        // and it goes on to ask WeChat for sign-in.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dratetiaJSBridge://ui/bindWeixin?bindCallBackName=onBound#onAsked"));
        SendAuth.Req req = new SendAuth.Req(openedInWeChat());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c0de";
        // The answer echoes the request's state, as WeChat's own answer would.
        resp.state = req.state;
        weChatAnswers(resp);

        await("the bind answer", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onBound("));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onBound({result:1"));
        assertTrue(answer, answer.contains("oauthid:\"wx-open-c0de\"") && answer.contains("unionid:\"wx-union-c0de\""));
        // Shows the bind went through WeChat's access-token endpoint.
        assertNotNull(StandInServer.get().last("api.weixin.qq.com", "/sns/oauth2/access_token"));
    }
}
