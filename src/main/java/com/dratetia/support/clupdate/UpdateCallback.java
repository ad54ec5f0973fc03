/*
 * Hooks for the update flow: a check reports a found update, and the dialog reports confirm or
 * cancel and then asks for the download.
 */
package com.dratetia.support.clupdate;

import android.content.Context;

interface UpdateCallback {

    /**
     * 找到版本更新
     */
    void onUpdateFound(UpdateInfo info);

    /**
     * 用户确认更新
     */
    void onConfirm(UpdateInfo info);

    /**
     * 用户取消此次更新
     */
    void onCancel(UpdateInfo info);

    /**
     * 准备下载文件
     */
    void startDownload(Context context, UpdateInfo info);

}
