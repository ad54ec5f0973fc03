/*
 * Base for share implementations: a caller sets a ShareActionListener and then calls share with
 * the content; the listener lets subclasses report start, success, failure or cancel per
 * ShareType, and release drops it.
 */
package com.dratetia.libraries.clforum.share;

import com.dratetia.libraries.clforum.share.content.ShareContent;

/**
 * <p>分享实现抽象类</p>
 */
public abstract class ShareHandler {

    public ShareActionListener listener;

    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    /**
     * 开始分享
     */
    public abstract void share(ShareContent shareContent);

    public interface ShareActionListener {
        void onStart(ShareType type);

        void onSuccess(ShareType type);

        void onFailure(ShareType type);

        void onCancel(ShareType type);
    }

}
