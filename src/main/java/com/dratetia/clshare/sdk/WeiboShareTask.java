/*
 * Shares to Sina Weibo and signs in through the WeiboApp SDK, created from the app key in the
 * config's ShareParams. One listener serves both paths: on a sign-in answer it builds an
 * Oauth2AccessToken and saves it before reporting, and every answer then goes to complete, cancel
 * or fail. The hosting activity must forward its onActivityResult here, because the SDK delivers
 * answers through handleResult.
 */
package com.dratetia.clshare.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratetia.clshare.model.ShareContent;
import com.dratetia.clshare.model.ShareErrorCode;
import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig2;
import com.dratetia.clshare.util.SharePicture;
import com.dratetia.clshare.util.TokenStore;
import com.sina.weibo.sdk.WeiboApp;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sina Weibo (platform 2) through its SDK, with the app key of the settings' Weibo part: a post of
 * the text (title and link as the caller wrote them) and the picture. A sign-in keeps the token
 * in TokenStore. The answer comes back in onActivityResult.
 */
public class WeiboShareTask extends ShareTask {

    /**
     * Created once per task from the app key, so all calls on this task use the same key.
     */
    private final WeiboApp weibo;

    /**
     * Shared by authorize, share and handleResult, so every Weibo answer ends in exactly one of
     * complete, cancel or fail on this task.
     */
    private final WeiboApp.Listener listener = new WeiboApp.Listener() {
        @Override
        public void onComplete(Bundle values) {
            // Only a sign-in answer carries access_token, so only then is a token built and
            // stored; a share answer skips straight to complete.
            if (values.containsKey("access_token")) {
                Oauth2AccessToken token = new Oauth2AccessToken();
                token.setUid(values.getString("uid"));
                token.setToken(values.getString("access_token"));
                token.setRefreshToken(values.getString("refresh_token"));
                // A missing expires_in falls back to "0". With "7200", setExpiresTime receives
                // 7200.
                token.setExpiresTime(Long.parseLong(values.getString("expires_in", "0")));
                // Saved under this task's platform number; the raw JSON argument is null because
                // the SDK gives a Bundle, not text.
                TokenStore.saveToken(activity, platform, token, null);
            }
            // Every field of the SDK's Bundle reaches the callback unchanged, including the token
            // fields after a sign-in.
            complete(values);
        }

        @Override
        public void onCancel() {
            cancel();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            fail(-1, e.getMessage());
        }
    };

    public WeiboShareTask(Activity activity, ShareCallback callback, ShareConfig2 config, int platform) {
        super(activity, callback, config, platform);
        weibo = new WeiboApp(config.getShareParams().getAppKey());
    }

    @Override
    public void start() {
        weibo.authorize(activity, listener);
    }

    @Override
    public void share(ShareContent content) {
        String imagePath = null;
        if (content.hasImage()) {
            // The thumbnail bytes are loaded only to prove the image is readable and are then
            // dropped; Weibo gets a path, not bytes.
            if (loadThumb(content) == null) {
                fail(ShareErrorCode.NOEXISTSHAREPIC);
                return;
            }
            // Source 1 images live at the fixed SHARE_PIC_PATH; any other source passes the image
            // URL through as the picture.
            imagePath = content.getImageSource() == 1 ? SharePicture.SHARE_PIC_PATH : content.getImageUrl();
        }
        // A null or empty description falls back to the title; title and link are not joined, so
        // the post text is one field only.
        final String text = TextUtils.isEmpty(content.getDescription()) ? content.getTitle() : content.getDescription();
        final String picture = imagePath;
        // share() may be on a worker thread, and the SDK call must run on the UI thread.
        onMain(new Runnable() {
            @Override
            public void run() {
                weibo.share(activity, text, picture, listener);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeiboApp.handleResult(requestCode, resultCode, data, listener);
    }
}
