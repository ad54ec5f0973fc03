/*
 * Reports how a share ended. ShareConfig sends ShareErrorCode values to onError, and its delayed
 * cancel calls onCancel.
 */
package com.dratetia.clshare.share;

import android.os.Bundle;

public interface ShareCallback {

    /**
     * <p> 分享完成。
     * @param bundle : 分享信息
     */
    void onComplete(Bundle bundle);


    /**
     * <p> 分享被取消。
     */
    void onCancel();


    /**
     * <p> 分享出错。
     * @param code : error code
     * @param error : error message
     */
    void onError(int code, String error);
}
