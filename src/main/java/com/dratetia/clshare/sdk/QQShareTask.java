/*
 * Drives QQ through one Tencent instance and one shared listener. start launches a login, share
 * sends a link or a picture, and both answers come back through onActivityResult into that
 * listener. The listener turns a completion into complete with the reply as a Bundle, an error
 * into fail with QQ's code and message, and a cancel into cancel.
 */
package com.dratetia.clshare.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratetia.clshare.model.ShareContent;
import com.dratetia.clshare.model.ShareErrorCode;
import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig2;
import com.dratetia.clshare.util.TokenStore;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ (platform 1) through its open SDK, with the app id of the settings' target. QQ shares a link
 * or a picture, not plain text; its answer comes back in onActivityResult.
 */
public class QQShareTask extends ShareTask {

    private final Tencent tencent;

    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            // A reply holding access_token has its whole JSON saved as the platform's token before
            // completing; other replies complete without storing anything.
            if (json.has("access_token")) {
                TokenStore.saveToken(activity, platform, null, json.toString());
            }
            complete(toBundle(json));
        }

        @Override
        public void onError(UiError error) {
            fail(error.errorCode, error.errorMessage);
        }

        @Override
        public void onCancel() {
            cancel();
        }
    };

    public QQShareTask(Activity activity, ShareCallback callback, ShareConfig2 config, int platform) {
        super(activity, callback, config, platform);
        tencent = Tencent.createInstance(config.getTarget().getValue(), activity);
    }

    @Override
    public void start() {
        tencent.login(activity, "all", listener);
    }

    @Override
    public void share(ShareContent content) {
        // Text-only content fails at once with NOSUPPORTSHARETEXT, because QQ needs a link or an
        // image.
        if (!content.hasTargetUrl() && !content.hasImage()) {
            fail(ShareErrorCode.NOSUPPORTSHARETEXT);
            return;
        }
        final Bundle params = new Bundle();
        params.putString("title", content.getTitle());
        params.putString("summary", content.getDescription());
        params.putString("targetUrl", content.getTargetUrl());
        // Image source 1 is sent as imageUrl and source 2 as imageLocalUrl; any other source sends
        // no image.
        if (content.getImageSource() == 1) {
            params.putString("imageUrl", content.getImagePath());
        } else if (content.getImageSource() == 2) {
            params.putString("imageLocalUrl", content.getImageUrl());
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, params, listener);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this call, the listener never hears QQ's answer to either a login or a share.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
