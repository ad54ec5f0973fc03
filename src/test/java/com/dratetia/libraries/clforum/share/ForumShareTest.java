/*
 * Robolectric tests of the forum share sheet: a bare forum activity builds a SharePresenter for
 * the information scene with a given item provider, shows it, and hands back the latest dialog.
 * Before each test a fresh screen opens the sheet for an article strategy; tests tap a channel by
 * its label and check the clipboard, the SMS intent, the saved picture file, or the request handed
 * to WeChat. The screen's action listener records every callback as "kind TYPE" in order, so a
 * simulated WeChat answer can be checked as a start followed by success or cancel.
 */
package com.dratetia.libraries.clforum.share;

import static com.dratetia.clshare.ShareTestSupport.await;
import static com.dratetia.clshare.ShareTestSupport.idle;
import static com.dratetia.clshare.ShareTestSupport.installSmsApp;
import static com.dratetia.clshare.ShareTestSupport.installWeChat;
import static com.dratetia.clshare.ShareTestSupport.labels;
import static com.dratetia.clshare.ShareTestSupport.openedInWeChat;
import static com.dratetia.clshare.ShareTestSupport.tap;
import static com.dratetia.clshare.ShareTestSupport.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.base.BaseForumActivity;
import com.dratetia.libraries.clforum.share.strategy.ArticleShareStrategy;
import com.dratetia.libraries.clforum.share.strategy.DownloadShareStrategy;
import com.dratetia.libraries.clforum.share.strategy.InformationShareStrategy;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The forum's share (share/ SharePresenter and strategies, share2/ handlers, share3/ panel) through
 * its own entry point, a SharePresenter on a forum screen (a plain BaseForumActivity here: the
 * article and photo screens that offer share come in later steps), with the atlas article's and
 * the photo viewer's strategies.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumShareTest {

    /**
     * The picture URL given to both strategies; the download test saves it and the WeChat test
     * expects a thumbnail made from it.
     */
    private static final String PICTURE = "http://images.example/app/icon/Icon-60@2x.png";
    /**
     * Formatted with the same id, 8123, that the article strategy gets, so it equals the link the
     * sheet shares.
     */
    private static final String LINK = String.format(InformationShareStrategy.INFORMATION_URL_FORMAT, "8123");

    /** A forum screen that offers share; it notes the share results that reach it. */
    public static class Screen extends BaseForumActivity {
        /**
         * Filled by the listener in the order the callbacks arrive, e.g. "start TYPE_WEIXIN" then
         * "success TYPE_WEIXIN".
         */
        final List<String> results = new ArrayList<>();

        @Override
        protected void beforeCreate(Bundle savedInstanceState) {
            // Gives the screen an AppCompat theme.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initData() {
        }

        @Override
        public void onClick(View v) {
        }

        Dialog share(ShareItemProvider provider) {
            // Each call replaces the inherited helper, so a second share on the same screen uses a
            // new presenter with the new provider.
            helper = new SharePresenter(this, ShareScene.SHARE_TYPE_INFORMATION);
            helper.setItemProvider(provider);
            helper.setActionListener(new ShareHandler.ShareActionListener() {
                @Override
                public void onStart(ShareType type) {
                    results.add("start " + type);
                }

                @Override
                public void onSuccess(ShareType type) {
                    results.add("success " + type);
                }

                @Override
                public void onFailure(ShareType type) {
                    results.add("failure " + type);
                }

                @Override
                public void onCancel(ShareType type) {
                    results.add("cancel " + type);
                }
            });
            helper.show();
            // Runs pending main-looper work so the sheet is showing before the latest dialog is
            // read.
            idle();
            return ShadowDialog.getLatestDialog();
        }
    }

    private Screen screen;
    private Dialog sheet;

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    @Before
    public void openArticleShare() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Every test starts with a fresh screen and the article's sheet for id 8123 titled "新车图集".
        sheet = screen.share(new ArticleShareStrategy(PICTURE, "8123", "新车图集"));
    }

    @Test
    public void sheetOffersTheArticleChannels() {
        assertTrue(sheet.isShowing());
        assertEquals("分享到", ((TextView) sheet.findViewById(R.id.share_title)).getText().toString());
        // The article sheet offers exactly these four channels, in this order.
        assertEquals(Arrays.asList("微信", "朋友圈", "短信", "复制链接"), labels(sheet));
    }

    @Test
    public void copyLinkPutsTheArticleLinkOnTheClipboard() {
        tap(sheet, "复制链接");

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the link, a '#', then the article title.
        assertEquals(LINK + "#新车图集", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsOpensTheComposerWithTitleAndLink() {
        // An SMS app is installed before the tap, which must then start a composer on the "sms:"
        // URI.
        installSmsApp();
        tap(sheet, "短信");

        Intent composer = shadowOf(screen).getNextStartedActivity();
        assertEquals("sms:", composer.getDataString());
        // The SMS body is the title, a space, the link, then the fixed suffix.
        assertEquals("新车图集 " + LINK + "（来自示例APP）", composer.getStringExtra("sms_body"));
    }

    @Test
    public void saveImageStoresThePictureInThePhotoFolder() {
        // A second sheet on the same screen, for the photo strategy, where the download channel
        // replaces SMS.
        Dialog photoSheet = screen.share(new DownloadShareStrategy(PICTURE));
        assertEquals(Arrays.asList("微信", "朋友圈", "下载原图", "复制链接"), labels(photoSheet));
        tap(photoSheet, "下载原图");

        // Saving finishes later, so the latest toast is polled; String.valueOf makes a missing
        // toast the text "null" instead of throwing.
        await("the picture to be saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已成功保存至:"));
        // The saved path is the toast text after the prefix; its folder must be Photo under
        // external storage and the file must not be empty.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已成功保存至:".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void weixinHandsTheArticleToWeChatAndItsAnswerReachesTheScreen() {
        installWeChat();
        tap(sheet, "微信");

        // Rebuilds the request from the data handed to WeChat, to read what the sheet sent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(openedInWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("新车图集", req.message.title);
        assertEquals("[如题]", req.message.description);
        assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A non-empty thumbnail shows the picture was fetched and attached.
        assertTrue(req.message.thumbData.length > 0);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // An OK answer must reach the screen as a start then a success for the session channel.
        weChatAnswers(resp);
        assertEquals(Arrays.asList("start TYPE_WEIXIN", "success TYPE_WEIXIN"), screen.results);
    }

    @Test
    public void momentsCancelledInWeChatReachesTheScreen() {
        installWeChat();
        tap(sheet, "朋友圈");
        // The moments channel sends to the timeline scene rather than the session.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(openedInWeChat()).scene);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user-cancel answer must reach the screen as start then cancel, not failure.
        weChatAnswers(resp);
        assertEquals(Arrays.asList("start TYPE_WEIXIN_CIRCLE", "cancel TYPE_WEIXIN_CIRCLE"), screen.results);
    }
}
