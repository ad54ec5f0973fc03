/*
 * Base listener that leaves only onUpdateFound to subclasses: confirm and cancel are sealed
 * no-ops, and the download goes to UpdateDownloader.
 */
package com.dratetia.support.clupdate;

import android.content.Context;

public abstract class UpdateListenerAdapter implements UpdateCallback {

    @Override
    public final void onConfirm(UpdateInfo info) {
        // Do nothing
    }

    @Override
    public final void onCancel(UpdateInfo info) {
        // Do nothing
    }

    @Override
    public void startDownload(Context context, UpdateInfo info) {
        UpdateDownloader.startDownload(context, info);
    }
}
