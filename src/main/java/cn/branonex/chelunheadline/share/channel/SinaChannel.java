/*
 * Posts content to Sina Weibo through the ShareConfig singleton. Title, text, link and image are
 * copied from the app's ShareContent into the library's content object, which is sent with
 * platform code 2. The listener hears shareStart before the hand-off, then shareSuccess,
 * shareCancel or shareFail from the matching ShareCallback method, all tagged TYPE_SINA.
 */
package cn.branonex.chelunheadline.share.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.share.ShareType;

import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;

public class SinaChannel extends ShareChannel {
    /**
     * A fresh params object for each channel instance. The setters below only add non-empty values
     * to it.
     */
    private com.dratetia.clshare.model.ShareContent shareParams;

    private Activity activity;

    public SinaChannel(Activity activity) {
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
        // A type above zero is passed as a drawable resource id and the URL is ignored. Otherwise
        // a non-empty URL is used, and with neither, no image is set.
        if (content.getType() > 0) {
            shareParams.setImageResId(content.getType());
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
            shareParams.setImage(content.getImageUrl());
        }
        if (listener != null) {
            listener.shareStart(ShareType.TYPE_SINA);
        }
        ShareConfig.getInstance().shareContent(activity, 2, shareParams, new ShareCallback() {
            // Each callback checks listener at call time, so one cleared by release is skipped.
            @Override
            public void onComplete(Bundle values) {
                if (listener != null) {
                    listener.shareSuccess(ShareType.TYPE_SINA);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.shareCancel(ShareType.TYPE_SINA);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.shareFail(ShareType.TYPE_SINA);
                }
            }
        });


    }
}
