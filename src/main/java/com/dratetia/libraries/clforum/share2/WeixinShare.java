/*
 * Hands a share content to the share library's platform 4 and reports progress to the inherited
 * listener under the Weixin share type. share copies the non-empty title, summary and URL into a
 * new library content, along with a resource id when the type is positive, otherwise the image
 * URL. It then calls onStart and forwards the content to ShareConfig. The library callback's
 * complete, cancel and error map to success, cancel and failure. Listener calls are skipped when
 * no listener is set.
 */
package com.dratetia.libraries.clforum.share2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareContent;

public class WeixinShare extends ShareHandler {

    private Activity activity;
    /**
     * A new share content is created for each call and fields are only set when present, so an
     * empty field stays unset.
     */
    private com.dratetia.clshare.model.ShareContent shareParams;

    public WeixinShare(Activity activity) {
        this.activity = activity;
        // This first instance is replaced in every share before use.
        shareParams = new com.dratetia.clshare.model.ShareContent();
    }

    @Override
    public void share(final ShareContent content) {
        if (content == null) {
            return;
        }
        shareParams = new com.dratetia.clshare.model.ShareContent();

        if (!TextUtils.isEmpty(content.getTitle())) {
            shareParams.setTitle(content.getTitle());
        }
        if (!TextUtils.isEmpty(content.getSummary())) {
            shareParams.setDescription(content.getSummary());
        }
        if (!TextUtils.isEmpty(content.getUrl())) {
            shareParams.setTargetUrl(content.getUrl());
        }
        // A positive type is sent as an image resource id and the image URL is then ignored. With
        // a type of zero or less, a non-empty image URL is sent instead, and with neither, no
        // image is set.
        if (content.getType() > 0) {
            shareParams.setImageResId(content.getType());
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
            shareParams.setImage(content.getImageUrl());
        }

        // Reported before the library call; the result arrives only through the callback below.
        if (listener != null) {
            listener.onStart(ShareType.TYPE_WEIXIN);
        }

        // platform 4: WeChat
        ShareConfig.getInstance().shareContent(activity, 4, shareParams, new ShareCallback() {

            @Override
            public void onComplete(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(ShareType.TYPE_WEIXIN);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(ShareType.TYPE_WEIXIN);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                // The error details are discarded; the listener hears only that the WeChat share
                // failed.
                if (listener != null) {
                    listener.onFailure(ShareType.TYPE_WEIXIN);
                }
            }

        });
    }

}
