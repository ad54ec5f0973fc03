/*
 * Builds share content for a photo from an image URL, a thread id and a text, putting the id into
 * a fixed photo-browser link. createContent fills the fields for each platform as
 * ArticleShareStrategy does, except for the link and the lack of a download case. getShareTypes
 * offers four platforms.
 */
package com.dratetia.libraries.clforum.share.strategy;

import android.text.TextUtils;

import com.dratetia.libraries.clforum.share.ShareItemProvider;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareContent;

public class PhotoShareStrategy extends ShareItemProvider {

    private String imageUrl;
    private String text;
    private String tid;

    public PhotoShareStrategy(String imageUrl, String tid, String text) {
        this.imageUrl = imageUrl;
        this.text = text;
        this.tid = tid;
    }

    @Override
    protected ShareContent createContent(ShareType type) {

        // The link is rebuilt from tid on each call; a null tid becomes "null" in it.
        String url = String.format("https://h5.photos.example/2017/photobrowser/?app=DemoApp&tid=%s", tid);
        ShareContent shareContent = new ShareContent();
        // An empty image URL is replaced by the default icon and stored in the field, so the
        // change lasts across calls.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://images.example/app/icon/Icon-60@2x.png";
        }

        switch (type) {
            case TYPE_WEIXIN:
            case TYPE_QQ:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(text);
                shareContent.setSummary("[如题]");
                shareContent.setUrl(url);
                break;
            case TYPE_WEIXIN_CIRCLE:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(text);
                shareContent.setSummary("[如题]");
                shareContent.setUrl(url);
                break;
            case TYPE_SINA:
                shareContent.setImageUrl(imageUrl);
                shareContent.setSummary(text + " " + url);
                break;
            case TYPE_SMS:
                shareContent.setSummary(text + " " + url);
                break;
            // Copy-link ends with '#' followed by the text.
            case TYPE_COPY_LINK:
                shareContent.setUrl(url + "#" + text);
                break;
        }

        return shareContent;
    }

    @Override
    protected ShareType[] getShareTypes() {
        return new ShareType[] {ShareType.TYPE_WEIXIN,
                ShareType.TYPE_WEIXIN_CIRCLE,
                ShareType.TYPE_SMS,
                ShareType.TYPE_COPY_LINK
        };
    }
}
