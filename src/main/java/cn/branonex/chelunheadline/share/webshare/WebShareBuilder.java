/*
 * Turns a web page's share data into per-channel ShareContent. The constructor seeds the image,
 * title, description and link. setWebData can overwrite them from the page's default message and
 * also supplies per-channel overrides, which createContent prefers whenever the matching part is
 * present. setChannels limits and orders the channels that getShareTypes offers, and shareInfo is
 * only stored and returned.
 */
package cn.branonex.chelunheadline.share.webshare;

import android.text.TextUtils;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.share.ShareMenu;
import cn.branonex.chelunheadline.share.ShareType;

import com.dratetia.support.clwebview.JsResponse;
import com.dratetia.support.clwebview.ShareParams;

import java.util.ArrayList;
import java.util.List;

public class WebShareBuilder extends ShareMenu {

    /**
     * Null until setWebData is called; each channel falls back to the plain fields when this or
     * its own channel part is null.
     */
    private ShareParams webData;
    private String imageUrl;
    private String title;
    private String description;
    private String url;
    private JsResponse shareInfo;
    /**
     * Null means the default six channels; otherwise each known name in the list maps to one
     * channel.
     */
    private List<String> channels;

    public WebShareBuilder(String imageUrl, String title, String description, String url) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    /**
     * Passing null keeps the current plain fields but drops all per-channel overrides.
     */
    public void setWebData(ShareParams data) {
        this.webData = data;
        fillFrom(data);
    }

    private void fillFrom(ShareParams data) {
        if (data == null || data.defaultMessage == null) {
            return;
        }
        // All four fields are replaced together, even with null values taken from defaultMessage.
        title = data.defaultMessage.title;
        description = data.defaultMessage.desc;
        imageUrl = data.defaultMessage.imgUrl;
        url = data.defaultMessage.link;
    }

    /**
     * Also rewrites the imageUrl and url fields, so later calls for other channels see the
     * defaulted image and the stripped link.
     */
    @Override
    public ShareContent createContent(ShareType shareType) {
        // An empty or null image is replaced by a fixed default, and that replacement stays in the
        // field.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://img.example/logo.png";
        }

        // 去掉链接中的 ac_token 参数
        String link = url;
        // Only the first ac_token parameter is cut, together with its trailing '&' when one
        // follows. For example, a?ac_token=x&id=5 becomes a?id=5, while a?id=5&ac_token=x becomes
        // a?id=5& because nothing follows the token.
        if (link != null) {
            int pos = link.indexOf("ac_token=", 0);
            if (pos != -1) {
                int last = link.length();
                int end = link.indexOf('&', pos);
                if (end != -1) {
                    last = end + 1;
                }
                link = link.substring(0, pos) + link.substring(last);
            }
        }
        url = link;
        ShareContent content = new ShareContent();

        // Each case falls back to the plain fields when webData or its channel part is null; any
        // other type returns an empty ShareContent.
        switch (shareType) {
            case TYPE_WEIXIN:
                if (webData == null || webData.wxMessage == null) {
                    content.setImageUrl(imageUrl);
                    // An empty title falls back to a fixed default text.
                    content.setTitle(TextUtils.isEmpty(title) ? "示例" : title);
                    content.setContent(description);
                    content.setLink(url);
                } else {
                    // A photo share carries only the image, so the title, content and link stay
                    // null.
                    if ("photo".equals(webData.wxMessage.type)) {
                        content.setImageUrl(webData.wxMessage.imgUrl);
                    } else {
                        content.setImageUrl(webData.wxMessage.imgUrl);
                        content.setTitle(TextUtils.isEmpty(webData.wxMessage.title) ? "示例" : webData.wxMessage.title);
                        content.setContent(webData.wxMessage.desc);
                        content.setLink(webData.wxMessage.link);
                    }
                }
                break;
            case TYPE_WEIXIN_CIRCLE:
                if (webData == null || webData.wxTimeline == null) {
                    content.setImageUrl(imageUrl);
                    content.setTitle(TextUtils.isEmpty(title) ? "示例" : title);
                    // 描述为空时用空格代替
                    content.setContent(TextUtils.isEmpty(description) ? " " : description);
                    content.setLink(url);
                } else {
                    if ("photo".equals(webData.wxTimeline.type)) {
                        content.setImageUrl(webData.wxTimeline.imgUrl);
                    } else {
                        content.setImageUrl(webData.wxTimeline.imgUrl);
                        // Unlike the other channels, this title gets no default and the
                        // description is always replaced by a single space.
                        content.setTitle(webData.wxTimeline.title);
                        content.setContent(" ");
                        content.setLink(webData.wxTimeline.link);
                    }
                }
                break;
            case TYPE_QQ:
                if (webData == null || webData.qq == null) {
                    content.setImageUrl(this.imageUrl);
                    content.setTitle(TextUtils.isEmpty(title) ? "示例" : title);
                    content.setContent(description);
                    content.setLink(url);
                } else {
                    content.setImageUrl(webData.qq.imgUrl);
                    content.setTitle(TextUtils.isEmpty(webData.qq.title) ? "示例" : webData.qq.title);
                    content.setContent(webData.qq.desc);
                    content.setLink(webData.qq.link);
                }
                break;
            case TYPE_SINA:
                if (webData == null || webData.sina == null) {
                    content.setImageUrl(imageUrl);
                    // The text and the link go together in the content, separated by one space; no
                    // separate link is set.
                    content.setContent(title + " " + url);
                } else {
                    content.setImageUrl(webData.sina.imgUrl);
                    content.setContent(webData.sina.title + " " + webData.sina.link);
                }
                break;
            case TYPE_SMS:
                if (webData == null || webData.sms == null) {
                    // 短信发送 文本+链接
                    content.setContent(title + " " + url);
                } else {
                    // Builds the same title, space and link text from the sms part.
                    content.setContent(webData.sms.title + " " + webData.sms.link);
                }
                break;
            case TYPE_COPY_LINK:
                // Only the already stripped link is set.
                content.setLink(url);
                break;
        }

        return content;
    }

    /**
     * Without channels, returns all six types in a fixed order. With channels, returns the known
     * names in list order, skipping unknown names and keeping duplicates, so an empty list yields
     * an empty array rather than the defaults.
     */
    @Override
    protected ShareType[] getShareTypes() {
        if (channels == null) {
            ShareType[] types = {
                    ShareType.TYPE_WEIXIN,
                    ShareType.TYPE_WEIXIN_CIRCLE,
                    ShareType.TYPE_QQ,
                    ShareType.TYPE_SINA,
                    ShareType.TYPE_SMS,
                    ShareType.TYPE_COPY_LINK
            };
            return types;
        } else {
            List<ShareType> src = new ArrayList<>();
            for (int i = 0; i < channels.size(); i++) {
                ShareType type = null;
                String channel = channels.get(i);
                if ("menu:share:wxMessage".equals(channel)) {
                    type = ShareType.TYPE_WEIXIN;
                } else if ("menu:share:wxTimeline".equals(channel)) {
                    type = ShareType.TYPE_WEIXIN_CIRCLE;
                } else if ("menu:share:qq".equals(channel)) {
                    type = ShareType.TYPE_QQ;
                } else if ("menu:share:sina".equals(channel)) {
                    type = ShareType.TYPE_SINA;
                } else if ("menu:share:sms".equals(channel)) {
                    type = ShareType.TYPE_SMS;
                } else if ("menu:copyUrl".equals(channel)){
                    type = ShareType.TYPE_COPY_LINK;
                }
                if (type != null) {
                    src.add(type);
                }
            }
            return src.toArray(new ShareType[src.size()]);
        }
    }

    /**
     * Stored only; createContent does not read it.
     */
    public void setShareInfo(JsResponse shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public JsResponse getShareInfo() {
        return shareInfo;
    }
}
