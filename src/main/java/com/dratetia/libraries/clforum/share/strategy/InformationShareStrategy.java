/*
 * Turns an information item into share content. createContent builds the item's link from
 * INFORMATION_URL_FORMAT, picks a preview image, and then fills the fields for each platform using
 * the item's title. getShareTypes offers four platforms, and ArticleShareStrategy reuses the same
 * link format.
 */
package com.dratetia.libraries.clforum.share.strategy;

import com.dratetia.libraries.clforum.api2.ApiConfig;
import com.dratetia.libraries.clforum.share.ShareItemProvider;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareContent;
import com.dratetia.libraries.clforum.model.ad.InfoModel;
import com.dratetia.libraries.clforum.util.ImageUrlHelper;

public class InformationShareStrategy extends ShareItemProvider {

    /**
     * Built once from ApiConfig.baseUrl when the class is initialised; the %s slot takes the info
     * tid.
     */
    public final static String INFORMATION_URL_FORMAT = ApiConfig.baseUrl + "web/information?app=DemoApp&info_tid=%s";

    private InfoModel information;

    public InformationShareStrategy(InfoModel information) {
        this.information = information;
    }

    @Override
    public ShareContent createContent(ShareType type) {
        // The link and image are recomputed on every call, so changes to the item are picked up.
        // The item must be non-null.
        String url = String.format(INFORMATION_URL_FORMAT, information.getInfo_tid());
        String imageUrl;
        // A null or empty image list gives the fixed icon; otherwise the first image string is
        // passed to ImageUrlHelper.sizedUrl with 5.
        if (information.getImgs() == null || information.getImgs().size() == 0) {
            imageUrl = "http://images.example/app/icon/Icon-60@2x.png";

        } else {
            imageUrl = ImageUrlHelper.sizedUrl(5, information.getImgs().get(0));
        }
        ShareContent shareContent = new ShareContent();

        switch (type) {
            case TYPE_WEIXIN:
            case TYPE_QQ:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(information.getTitle());
                shareContent.setSummary("[如题]");
                shareContent.setUrl(url);
                break;
            case TYPE_WEIXIN_CIRCLE:
                shareContent.setImageUrl(imageUrl);
                shareContent.setTitle(information.getTitle());
                shareContent.setSummary("[如题]");
                shareContent.setUrl(url);
                break;
            // Sina and SMS get the title, a space and the link in the summary; a null title
            // appears as "null" in that string.
            case TYPE_SINA:
                shareContent.setImageUrl(imageUrl);
                shareContent.setSummary(information.getTitle() + " " + url);
                break;
            case TYPE_SMS:
                shareContent.setSummary(information.getTitle() + " " + url);
                break;
            case TYPE_COPY_LINK:
                shareContent.setUrl(url + "#" + information.getTitle());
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
