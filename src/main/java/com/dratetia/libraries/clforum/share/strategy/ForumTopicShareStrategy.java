/*
 * Turns a forum topic into share content. The constructor works out the link, the preview image
 * and the share text once, and createContent combines them with the topic's title for each
 * platform. When the title is empty, the single-line targets fall back to the topic content cut by
 * TextLengthUtils.truncateToWidth with 15. The topic itself is kept, so its title and content are
 * read at share time.
 */
package com.dratetia.libraries.clforum.share.strategy;

import android.text.TextUtils;

import cn.branonex.baojia.utils.TextLengthUtils;

import com.dratetia.libraries.clforum.api2.ApiConfig;
import com.dratetia.libraries.clforum.share.ShareItemProvider;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareContent;
import com.dratetia.libraries.clforum.util.ImageUrlHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;

public class ForumTopicShareStrategy extends ShareItemProvider {

    private ForumTopicModel topic;

    private String shareText;
    private String shareUrl;
    private String imageUrl;

    private String sourceName;

    /**
     * The model must be non-null, because isActivityType is called on it before anything else.
     */
    public ForumTopicShareStrategy(ForumTopicModel model, String sourceName) {
        this.topic = model;
        // Activity topics drop the source name; for all other topics the caller's value is kept.
        if (topic.isActivityType()) {
            this.sourceName = null;
        } else {
            this.sourceName = sourceName;
        }

        // A missing or empty image list falls back to a fixed icon. Otherwise the first image's
        // URL is passed to ImageUrlHelper.sizedUrl with 5.
        if (model.getImg() == null || model.getImg().size() == 0) {
            imageUrl = "http://images.example/app/icon/cwz_96.png";
        } else {
            ImageModel imageModel = model.getImg().get(0);
            imageUrl = ImageUrlHelper.sizedUrl(5,imageModel.getUrl());
        }

        // The tid goes through NumberUtils.nullToEmpty before it is appended as the tid query
        // value.
        shareUrl = ApiConfig.baseUrl
                + "web/byctime"
                + "?app=DemoApp"
                + "&tid=" + NumberUtils.nullToEmpty(model.getTid());

        // The share text is the content, followed by a voice marker when media exists. If both are
        // absent, the fixed placeholder is used, so shareText is never empty. For example, empty
        // content with media gives just the marker.
        StringBuilder shareBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(model.getContent())) {
            shareBuilder.append(model.getContent());
        }

        if (model.getMedia() != null) {
            shareBuilder.append("[语音]");
        }

        if (shareBuilder.length() == 0) {
            shareBuilder.append("[如题]");
        }

        this.shareText = shareBuilder.toString();
    }


    @Override
    public ShareContent createContent(ShareType shareType) {

        ShareContent shareContent = new ShareContent();
        switch (shareType) {
            case TYPE_WEIXIN:
            case TYPE_QQ:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(topic.getTitle());
                shareContent.setSummary(shareText);
                shareContent.setUrl(shareUrl);
                break;
            // Moments shows one title line: the topic title, or shareText when the title is empty.
            // The summary is left empty.
            case TYPE_WEIXIN_CIRCLE:
                shareContent.setImageUrl(imageUrl);
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    shareContent.setTitle(topic.getTitle());
                } else {
                    shareContent.setTitle(shareText);
                }
                shareContent.setSummary("");
                shareContent.setUrl(shareUrl);
                break;
            // Sina and SMS put one line in the summary: the title, or the truncated content when
            // the title is empty, then a space and the link.
            case TYPE_SINA:
                shareContent.setImageUrl(imageUrl);
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    shareContent.setSummary(topic.getTitle() + " " + shareUrl);
                } else {
                    shareContent.setSummary(
                            TextLengthUtils.truncateToWidth(topic.getContent(), 15)
                                    + " " + shareUrl);
                }
                break;
            case TYPE_SMS:
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    shareContent.setSummary(topic.getTitle() + " " + shareUrl);
                } else {
                    shareContent.setSummary(
                            TextLengthUtils.truncateToWidth(topic.getContent(), 15)
                                    + " " + shareUrl);
                }
                break;
            // Copy-link appends the same label after a '#'.
            case TYPE_COPY_LINK:
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    shareContent.setUrl(shareUrl + "#" + topic.getTitle());
                } else {
                    shareContent.setUrl(
                            shareUrl + "#" + TextLengthUtils.truncateToWidth(topic.getContent(), 15)
                    );
                }
                break;
        }
        return shareContent;
    }

    @Override
    protected ShareType[] getShareTypes() {
        return new ShareType[] {
                ShareType.TYPE_WEIXIN,
                ShareType.TYPE_WEIXIN_CIRCLE,
                ShareType.TYPE_SMS,
                ShareType.TYPE_COPY_LINK
        };
    }
}
