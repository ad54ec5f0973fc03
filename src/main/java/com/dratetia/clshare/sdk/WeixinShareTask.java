/*
 * Shares to WeChat and signs in through the Tencent open SDK. share() picks a webpage, image or
 * text object in that order of preference and maps the platform number to a scene. send() then
 * posts the request on the UI thread after checking that WeChat is installed. WeChat's answer
 * arrives later through the static onResp, which builds a fresh task from ShareConfig's callback
 * and config to report it. A successful sign-in answer carries a code, which a worker thread
 * trades for the token JSON at TOKEN_URL; that JSON is stored in TokenStore before the callback
 * gets its fields.
 */
package com.dratetia.clshare.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dratetia.clshare.model.ShareContent;
import com.dratetia.clshare.model.ShareErrorCode;
import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.clshare.share.ShareConfig2;
import com.dratetia.clshare.util.SharePicture;
import com.dratetia.clshare.util.TokenStore;
import com.dratetia.support.common.http.HttpRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat (platform 4 a chat, 8 Moments, 16 favourites) through its open SDK. WeChat answers in
 * the app's wxapi.WXEntryActivity ({@link BaseWXEntryActivity}), which hands the answer to
 * {@link #onResp}. A sign-in answers a code, which is traded for the token at WeChat's OAuth host.
 */
public class WeixinShareTask extends ShareTask {

    static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    public WeixinShareTask(Activity activity, ShareCallback callback, ShareConfig2 config, int platform) {
        super(activity, callback, config, platform);
    }

    /**
     * Reads the app id from the ShareConfig singleton, not from this task's config, and registers
     * the app on every call before the API is used.
     */
    static IWXAPI createApi(Activity activity) {
        String appId = ShareConfig.getInstance().getConfig().getCredentials().getKey();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
        return api;
    }

    @Override
    public void start() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time is used as the state, so each sign-in request carries a fresh value.
        req.state = String.valueOf(System.currentTimeMillis());
        send(req);
    }

    @Override
    public void share(ShareContent content) {
        WXMediaMessage message = new WXMediaMessage();
        // Loaded even for text shares; with no image and a resource id of 0 it is simply null.
        byte[] thumb = loadThumb(content);
        if (content.hasImage() && thumb == null) {
            fail(ShareErrorCode.NOEXISTSHAREPIC);
            return;
        }
        // A target URL wins over an image, and an image over plain text, so content with both a
        // link and a picture is shared as a webpage with the picture only as its thumbnail.
        if (content.hasTargetUrl()) {
            message.mediaObject = new WXWebpageObject(content.getTargetUrl());
        } else if (content.hasImage()) {
            WXImageObject image = new WXImageObject();
            image.imagePath = content.getImageSource() == 1 ? SharePicture.SHARE_PIC_PATH : content.getImageUrl();
            message.mediaObject = image;
        } else {
            // Text shares carry only the description; a null description gives an empty text
            // object.
            message.mediaObject = new WXTextObject(content.getDescription());
        }
        message.title = content.getTitle();
        message.description = content.getDescription();
        message.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // 8 maps to Moments and 16 to favourites; any other number, including 4, sends to a chat.
        req.scene = platform == 8 ? SendMessageToWX.Req.WXSceneTimeline
                : platform == 16 ? SendMessageToWX.Req.WXSceneFavorite : SendMessageToWX.Req.WXSceneSession;
        send(req);
    }

    /**
     * Runs on the UI thread because share() may be called on a worker thread. Both failure paths
     * go through fail, so ShareConfig is reset; on success nothing is reported until onResp.
     */
    private void send(final com.tencent.mm.opensdk.modelbase.BaseReq req) {
        onMain(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = createApi(activity);
                if (!api.isWXAppInstalled()) {
                    fail(ShareErrorCode.NOWECHATINSTALL);
                } else if (!api.sendReq(req)) {
                    fail(ShareErrorCode.WRONGCONFIG);
                }
            }
        });
    }

    /**
     * WeChat's answer to the running share or sign-in.
     */
    static void onResp(final Activity activity, BaseResp resp) {
        // The task that sent the request is not reachable here, so a new one is built. It always
        // uses platform 4, so any token from this path is stored under 4. If no callback is set,
        // finish still resets the config but skips the answer.
        final ShareCallback callback = ShareConfig.getInstance().getCallback();
        final ShareTask task = new WeixinShareTask(activity, callback, ShareConfig.getInstance().getConfig(), 4);
        // Cancel and denial are checked before the generic error branch, so they get their own
        // outcomes; any other non-OK code reaches the callback with WeChat's errCode and errStr as
        // they are.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            task.cancel();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            task.fail(ShareErrorCode.WXAUTHDENIED);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            task.fail(resp.errCode, resp.errStr);
        } else if (resp instanceof SendAuth.Resp) {
            final String code = ((SendAuth.Resp) resp).code;
            // The code-for-token exchange is an HTTP call, so it runs on a new thread rather than
            // the UI thread that delivered the answer.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ((WeixinShareTask) task).requestToken(code);
                }
            }).start();
        } else {
            // A successful share answer reports an empty Bundle; only sign-ins return fields.
            task.complete(new Bundle());
        }
    }

    /**
     * Trades the sign-in code for the token (access_token, openid, unionid, ...).
     */
    private void requestToken(String code) {
        try {
            // Uses the task's config for the app id and secret, which onResp takes from the
            // ShareConfig singleton.
            String json = HttpRequest.get(Uri.parse(TOKEN_URL).buildUpon()
                    .appendQueryParameter("appid", config.getCredentials().getKey())
                    .appendQueryParameter("secret", config.getCredentials().getSecret())
                    .appendQueryParameter("code", code)
                    .appendQueryParameter("grant_type", "authorization_code").toString()).body();
            JSONObject token = new JSONObject(json);
            // WeChat signals errors inside a JSON body that still parses, so errcode is checked
            // before anything is stored.
            if (token.has("errcode")) {
                fail(token.getInt("errcode"), token.optString("errmsg"));
                return;
            }
            // The whole JSON text is kept with a null token object, unlike Weibo, which stores a
            // built token.
            TokenStore.saveToken(activity, platform, null, json);
            complete(toBundle(token));
        } catch (Exception e) {
            // Any failure, whether network, a body that is not JSON or a missing field, is
            // reported as NETWORKDISCONNECT.
            fail(ShareErrorCode.NETWORKDISCONNECT);
        }
    }
}
