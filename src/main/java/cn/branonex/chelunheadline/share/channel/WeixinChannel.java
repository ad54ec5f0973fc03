/*
 * Shares content to a WeChat chat through ShareConfig with platform code 4, after copying each
 * non-empty field of the app's ShareContent into the library's content object. ShareChannelFactory
 * also builds this channel for TYPE_CHEYOU, but every listener event it sends is tagged
 * TYPE_WEIXIN.
 */
package cn.branonex.chelunheadline.share.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.share.ShareType;

import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;

public class WeixinChannel extends ShareChannel {
    private com.dratetia.clshare.model.ShareContent shareParams;

    private Activity activity;

    public WeixinChannel(Activity activity) {
        this.activity = activity;
        shareParams = new com.dratetia.clshare.model.ShareContent();
    }

    @Override
    public void share(ShareContent content) {
        // Null content returns before the listener hears anything.
        if (content == null) {
            return;
        }
        if (!TextUtils.isEmpty(content.getTitle())) {
            shareParams.setTitle(content.getTitle());
        }
        if (!TextUtils.isEmpty(content.getContent())) {
            shareParams.setDescription(content.getContent());
        }
        if (!TextUtils.isEmpty(content.getLink())) {
            shareParams.setTargetUrl(content.getLink());
        }
        // A positive type is sent as an image resource id and takes precedence. For example, type
        // 0 with an image URL sends the URL instead.
        if (content.getType() > 0) {
            shareParams.setImageResId(content.getType());
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
            shareParams.setImage(content.getImageUrl());
        }
        // shareStart fires before the library call, so it is sent even if the share later fails.
        if (listener != null) {
            listener.shareStart(ShareType.TYPE_WEIXIN);
        }
        ShareConfig.getInstance().shareContent(activity, 4, shareParams, new ShareCallback() {
            // Each library outcome maps to one listener event. The listener is looked up when the
            // callback runs, so clearing it first silences the event.
            @Override
            public void onComplete(Bundle values) {
                if (listener != null) {
                    listener.shareSuccess(ShareType.TYPE_WEIXIN);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.shareCancel(ShareType.TYPE_WEIXIN);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.shareFail(ShareType.TYPE_WEIXIN);
                }
            }
        });

    }
}
