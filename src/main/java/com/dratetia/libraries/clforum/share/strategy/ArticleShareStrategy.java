/*
 * Builds share content for an article from an image URL, a thread id and a text, putting the id
 * into the information-page link format. createContent chooses which fields to fill for each
 * platform, and getShareTypes lists the four platforms on offer.
 */
package com.dratetia.libraries.clforum.share.strategy;

import android.text.TextUtils;

import com.dratetia.libraries.clforum.share.ShareItemProvider;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareContent;

public class ArticleShareStrategy extends ShareItemProvider {

    private String imageUrl;
    private String text;
    private String tid;

    public ArticleShareStrategy(String imageUrl, String tid, String text) {
        this.imageUrl = imageUrl;
        this.text = text;
        this.tid = tid;
    }

    @Override
    protected ShareContent createContent(ShareType type) {

        // The tid fills the %s slot of InformationShareStrategy's format; String.format renders a
        // null tid as the text "null".
        String url = String.format(InformationShareStrategy.INFORMATION_URL_FORMAT, tid);
        ShareContent shareContent = new ShareContent();
        // The default icon is written back to the field, so later calls see a non-empty imageUrl
        // and skip this branch.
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
            // Copy-link appends the text after a '#': for example, text "Hi" gives the link
            // followed by "#Hi".
            case TYPE_COPY_LINK:
                shareContent.setUrl(url + "#" + text);
                break;
            case TYPE_DOWNLOAD:
                shareContent.setImageUrl(imageUrl);
                break;
        }

        // A type not named in the switch gets back a ShareContent whose fields are all null.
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
