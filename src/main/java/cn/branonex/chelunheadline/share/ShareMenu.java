/*
 * Base class for share menus. A subclass names the targets it offers and builds the content for
 * each, and this class turns those targets into items with labels and icons, kept in the same
 * order. The item list is one shared field that each buildItems call empties and refills, so a
 * list returned earlier changes if buildItems runs again. ShareDialog draws its grid from these
 * items and calls createContent when a target is tapped.
 */
package cn.branonex.chelunheadline.share;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.share.sharemodel.ShareItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareMenu {
    /**
     * Reused across builds rather than replaced, so any reference held to it sees the next
     * rebuild.
     */
    protected List<ShareItem> items = new ArrayList();

    /**
     * Called with the tapped target. ShareDialog passes the result unchanged to the channel's
     * share method.
     */
    protected abstract ShareContent createContent(ShareType shareType);

    /**
     * Returning null makes buildItems return null, which keeps ShareDialog from building its
     * dialog.
     */
    protected abstract ShareType[] getShareTypes();

    /**
     * Default header text of the dialog; override it to change the title.
     */
    protected String getTitle() {
        return "分享到";
    }

    public List<ShareItem> buildItems() {
        this.items.clear();
        // Each entry adds one item, so duplicates give duplicate items. For example, {TYPE_QQ,
        // TYPE_SMS, TYPE_QQ} yields three items in that order.
        ShareType[] types = getShareTypes();
        // The list was cleared above, so a null array also leaves it empty.
        if (types == null) {
            return null;
        }
        int i = 0;
        while (i < types.length) {
            switch (types[i]) {
                case TYPE_QQ:
                    addQqItem();
                    break;
                case TYPE_WEIXIN:
                    addWeixinItem();
                    break;
                case TYPE_WEIXIN_CIRCLE:
                    addWeixinCircleItem();
                    break;
                case TYPE_CHEYOU:
                    addCheyouItem();
                    break;
                case TYPE_SINA:
                    addSinaItem();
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
            }
            i++;
        }
        return this.items;
    }

    /**
     * Each add method builds one item from an icon selector, a label and its type. The methods are
     * protected so a subclass can replace any of them.
     */
    protected void addWeixinItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_weixin);
        item.setLabel("微信");
        item.setShareType(ShareType.TYPE_WEIXIN);
        this.items.add(item);
    }

    protected void addWeixinCircleItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_weixin_circle);
        item.setLabel("朋友圈");
        item.setShareType(ShareType.TYPE_WEIXIN_CIRCLE);
        this.items.add(item);
    }

    protected void addSinaItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_sina);
        item.setLabel("新浪微博");
        item.setShareType(ShareType.TYPE_SINA);
        this.items.add(item);
    }

    protected void addQqItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_qq);
        item.setLabel("QQ");
        item.setShareType(ShareType.TYPE_QQ);
        this.items.add(item);
    }

    protected void addCheyouItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_friends);
        item.setLabel("车友");
        item.setShareType(ShareType.TYPE_CHEYOU);
        this.items.add(item);
    }

    protected void addDownloadItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_download);
        item.setLabel("下载原图");
        item.setShareType(ShareType.TYPE_DOWNLOAD);
        this.items.add(item);
    }

    protected void addCopyLinkItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_copy);
        item.setLabel("复制链接");
        item.setShareType(ShareType.TYPE_COPY_LINK);
        this.items.add(item);
    }

    protected void addSmsItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_sms);
        item.setLabel("短信");
        item.setShareType(ShareType.TYPE_SMS);
        this.items.add(item);
    }

    protected void addRefreshItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_refresh_icon_bg);
        item.setLabel("刷新");
        item.setShareType(ShareType.TYPE_REFRESH);
        this.items.add(item);
    }
}
