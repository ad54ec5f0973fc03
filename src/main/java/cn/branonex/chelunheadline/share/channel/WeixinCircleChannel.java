/*
 * Posts content to WeChat Moments with platform code 8 through the ShareConfig singleton,
 * converting the app's ShareContent into the library's own content type. The listener sees
 * shareStart first, then success, cancel or fail relayed from the ShareCallback, each tagged
 * TYPE_WEIXIN_CIRCLE.
 */
package cn.branonex.chelunheadline.share.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.share.ShareType;

import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;

public class WeixinCircleChannel extends ShareChannel {

    /**
     * Built in the constructor and filled in by share. Fields left empty in the input are not set.
     */
    private com.dratetia.clshare.model.ShareContent shareParams;

    private Activity activity;

    public WeixinCircleChannel(Activity activity) {
        this.activity = activity;
        shareParams = new com.dratetia.clshare.model.ShareContent();
    }

    @Override
    public void share(ShareContent content) {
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
        // getType doubles as an image resource id when it is above zero, and then any image URL is
        // ignored.
        if (content.getType() > 0) {
            shareParams.setImageResId(content.getType());
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
            shareParams.setImage(content.getImageUrl());
        }
        // Sent before the hand-off, so a listener hears about the share before the library takes
        // over.
        if (listener != null) {
            listener.shareStart(ShareType.TYPE_WEIXIN_CIRCLE);
        }
        ShareConfig.getInstance().shareContent(activity, 8, shareParams, new ShareCallback() {
            // Results reach the listener only if it is still set when the library calls back;
            // release clears it.
            @Override
            public void onComplete(Bundle values) {
                if (listener != null) {
                    listener.shareSuccess(ShareType.TYPE_WEIXIN_CIRCLE);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.shareCancel(ShareType.TYPE_WEIXIN_CIRCLE);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.shareFail(ShareType.TYPE_WEIXIN_CIRCLE);
                }
            }
        });

    }
}
