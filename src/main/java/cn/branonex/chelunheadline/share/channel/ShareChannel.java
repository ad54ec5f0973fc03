/*
 * Base class for the share targets. share carries out one share. The optional listener is set
 * before share and cleared on release, and it receives start, success, cancel and fail events
 * tagged with the target type.
 */
package cn.branonex.chelunheadline.share.channel;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.share.ShareType;

public abstract class ShareChannel {
    public ShareListener listener;

    public interface ShareListener {
        void shareCancel(ShareType shareType);

        void shareFail(ShareType shareType);

        void shareStart(ShareType shareType);

        void shareSuccess(ShareType shareType);
    }

    public abstract void share(ShareContent shareContent);

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }
}
