/*
 * Builds the list of entries for the share panel. A subclass names which ShareTypes to show
 * through getShareTypes and supplies the content for each through createContent. getShareItems
 * turns the types into ShareParams entries, each with an icon drawable, a label and its ShareType,
 * in the order given. SharePresenter reads the title and items to fill the dialog, and after a
 * click asks createContent for the chosen type.
 */
package com.dratetia.libraries.clforum.share;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.share.content.ShareContent;
import com.dratetia.libraries.clforum.share.content.ShareParams;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>分享面板数据提供
 */
public abstract class ShareItemProvider {

    /**
     * One list reused across calls: getShareItems clears and refills it and returns this same
     * instance, so a list obtained earlier changes when getShareItems runs again.
     */
    protected List<ShareParams> items = new ArrayList<>();

    /**
     * 根据分享平台创建一个分享内容
     */
    protected abstract ShareContent createContent(ShareType type);

    /**
     * 获取面板标题
     */
    protected String getShareTitle() {
        return "分享到";
    }

    /**
     * 返回需要加入到DialogView的分享数据
     */
    public List<ShareParams> getShareItems() {
        // Cleared first so repeated calls do not stack entries left from earlier calls.
        items.clear();

        ShareType[] types = getShareTypes();
        // A null array yields null rather than an empty list, and SharePresenter then skips
        // binding the dialog; an empty array yields the empty list.
        if (types == null) {
            return null;
        }

        // Entries follow the array order, and a type listed twice is added twice; for example
        // {TYPE_WEIXIN, TYPE_SMS, TYPE_WEIXIN} gives three entries in that order.
        for (int i = 0; i < types.length; i++) {
            // A null element in the array throws NullPointerException at this switch.
            switch (types[i]) {
                case TYPE_CHEYOU:
                    addCheyouItem();
                    break;
                case TYPE_WEIXIN:
                    addWeixinItem();
                    break;
                case TYPE_WEIXIN_CIRCLE:
                    addWeixinCircleItem();
                    break;
                case TYPE_SINA:
                    addSinaItem();
                    break;
                case TYPE_QQ:
                    addQqItem();
                    break;
                case TYPE_DOWNLOAD:
                    addDownloadItem();
                    break;
                case TYPE_COPY_LINK:
                    addCopyLinkItem();
                    break;
                case TYPE_SMS:
                    addSmsItem();
                    break;
                case TYPE_REFRESH:
                    addRefreshItem();
                    break;
                default:
                    break;
            }
        }

        return items;
    }

    /**
     * 返回需要显示的分享类型
     */
    protected abstract ShareType[] getShareTypes();

    /**
     * 添加微信选项
     */
    protected void addWeixinItem() {
        // Each add method builds a fresh ShareParams, so entries never share state; a subclass can
        // override one to change the icon or label for its type.
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_weixin);
        item.setContent("微信");
        item.setPlatform(ShareType.TYPE_WEIXIN);
        items.add(item);
    }

    /**
     * 添加微信朋友圈选项
     */
    protected void addWeixinCircleItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_weixin_circle);
        item.setContent("朋友圈");
        item.setPlatform(ShareType.TYPE_WEIXIN_CIRCLE);
        items.add(item);
    }

    /**
     * 添加新浪微博选项
     */
    protected void addSinaItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_sina);
        item.setContent("新浪微博");
        item.setPlatform(ShareType.TYPE_SINA);
        items.add(item);
    }

    /**
     * 添加QQ选项
     */
    protected void addQqItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_qq);
        item.setContent("QQ");
        item.setPlatform(ShareType.TYPE_QQ);
        items.add(item);
    }

    /**
     * 添加车友分享选项
     */
    protected void addCheyouItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_friends);
        item.setContent("车友");
        item.setPlatform(ShareType.TYPE_CHEYOU);
        items.add(item);
    }

    /**
     * 添加下载图片选项
     */
    protected void addDownloadItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_download);
        item.setContent("下载原图");
        item.setPlatform(ShareType.TYPE_DOWNLOAD);
        items.add(item);
    }

    /**
     * 复制链接
     */
    protected void addCopyLinkItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_copy);
        item.setContent("复制链接");
        item.setPlatform(ShareType.TYPE_COPY_LINK);
        items.add(item);
    }

    /**
     * 短信分享
     */
    protected void addSmsItem() {
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_share_sms);
        item.setContent("短信");
        item.setPlatform(ShareType.TYPE_SMS);
        items.add(item);
    }

    /**
     * 刷新
     */
    protected void addRefreshItem() {
        // TYPE_REFRESH gets a panel entry here, though ShareHandlerFactory creates no handler for
        // it.
        ShareParams item = new ShareParams();
        item.setType(R.drawable.clforum_selector_refresh_icon_bg);
        item.setContent("刷新");
        item.setPlatform(ShareType.TYPE_REFRESH);
        items.add(item);
    }
}
