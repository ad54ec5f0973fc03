/*
 * Builds share content around a single URL. The URL is used as the image for the chat and download
 * targets and as the link for copy-link, and getShareTypes offers four targets.
 */
package com.dratetia.libraries.clforum.share.strategy;

import com.dratetia.libraries.clforum.share.ShareItemProvider;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareContent;

public class DownloadShareStrategy extends ShareItemProvider {
    private String url;
    private String summary;

    public DownloadShareStrategy(String url) {
        this.url = url;
    }

    @Override
    public ShareContent createContent(ShareType type) {
        ShareContent shareContent = new ShareContent();

        // Each case fills only the fields its target reads; any other type falls to default and
        // returns an empty ShareContent.
        switch (type) {
            case TYPE_WEIXIN:
            case TYPE_QQ:
                shareContent.setImageUrl(this.url);
                break;
            case TYPE_WEIXIN_CIRCLE:
                // Title and summary are set to empty strings rather than left null, so a caller
                // reading them gets "".
                shareContent.setTitle("");
                shareContent.setSummary("");
                shareContent.setImageUrl(this.url);
                break;
            case TYPE_SINA:
                shareContent.setImageUrl(this.url);
                shareContent.setSummary(summary);
                break;
            case TYPE_COPY_LINK:
                shareContent.setUrl(this.url);
                break;
            case TYPE_DOWNLOAD:
                shareContent.setImageUrl(this.url);
                break;
            default:
                break;
        }

        return shareContent;
    }

    @Override
    protected ShareType[] getShareTypes() {
        // The targets are returned in the order of this array.
        return new ShareType[] { ShareType.TYPE_WEIXIN,
                ShareType.TYPE_WEIXIN_CIRCLE,
                ShareType.TYPE_DOWNLOAD,
                ShareType.TYPE_COPY_LINK
        };
    }
}
