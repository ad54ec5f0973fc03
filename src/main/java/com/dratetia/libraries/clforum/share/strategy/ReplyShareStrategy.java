/*
 * Turns a reply into share content titled with a user's name. The constructor fixes the link, the
 * preview image and the share text, and createContent places them for each platform, using the
 * user's getBeizName as the title for the chat targets. SMS and copy-link shorten the text with
 * TextLengthUtils.truncateToWidth at 15.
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
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;

public class ReplyShareStrategy extends ShareItemProvider {

    private ReplyToMeModel reply;
    private UserInfo user;

    private String shareText;
    private String shareUrl;
    private String imageUrl;



    /**
     * Both objects are kept. reply must be non-null here, and user is read only later, in
     * createContent.
     */
    public ReplyShareStrategy(ReplyToMeModel reply, UserInfo user) {
        this.reply = reply;
        this.user = user;

        // The preview is the first image sized by ImageUrlHelper.sizedUrl with 5, or the fixed
        // icon when there are no images.
        if (reply.getImg() != null && reply.getImg().size() > 0) {
            ImageModel imageModel = reply.getImg().get(0);
            imageUrl = ImageUrlHelper.sizedUrl(5,imageModel.getUrl());
        } else {
            imageUrl = "http://images.example/app/icon/Icon-60@2x.png";
        }

        shareUrl = ApiConfig.baseUrl
                + "web/byctime"
                + "?app=DemoApp"
                + "&tid="+ NumberUtils.nullToEmpty(reply.getTid());

        // The text is the content, then an image marker if images exist, then a voice marker if
        // media exists. There is no placeholder here, unlike the topic strategy, so a reply with
        // none of these gives an empty shareText.
        StringBuilder shareBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(reply.getContent())) {
            shareBuilder.append(reply.getContent());
        }

        if (reply.getImg() != null && reply.getImg().size() > 0) {
            shareBuilder.append("[图片]");
        }

        if (reply.getMedia() != null) {
            shareBuilder.append("[语音]");
        }

        shareText = shareBuilder.toString();
    }

    @Override
    public ShareContent createContent(ShareType shareType) {
        ShareContent shareContent = new ShareContent();
        // All three chat targets share one layout: image, user name as title, text and link.
        switch (shareType) {
            case TYPE_WEIXIN:
            case TYPE_WEIXIN_CIRCLE:
            case TYPE_QQ:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(user.getBeizName());
                shareContent.setSummary(shareText);
                shareContent.setUrl(shareUrl);
                break;
            // Sina gets the full text and the link in the summary, with no image set.
            case TYPE_SINA:
                shareContent.setSummary(shareText + " " + shareUrl);
                break;
            case TYPE_SMS:
                shareContent.setSummary(TextLengthUtils.truncateToWidth(shareText, 15) + " " + shareUrl);
                break;
            case TYPE_COPY_LINK:
                shareContent.setUrl(shareUrl + "#" + TextLengthUtils.truncateToWidth(shareText, 15));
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
