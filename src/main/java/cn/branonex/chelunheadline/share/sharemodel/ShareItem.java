/*
 * One entry of the share grid: ShareAdapter draws iconRes as the icon's background, shows label,
 * and reports shareType when the entry is tapped.
 */
package cn.branonex.chelunheadline.share.sharemodel;

import cn.branonex.chelunheadline.share.ShareType;

public class ShareItem {
    private int iconRes;
    private String label;
    private ShareType shareType;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }
}
