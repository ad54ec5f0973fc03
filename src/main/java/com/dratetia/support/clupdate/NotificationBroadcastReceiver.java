/*
 * Receives the download notification's broadcast. For the action "notificationClick" with a
 * filePath extra, it starts installing that file.
 */
package com.dratetia.support.clupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A click on the download notification installs the downloaded apk.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notificationClick".equals(intent.getAction())) {
            String filePath = intent.getStringExtra("filePath");
            if (filePath != null) {
                // The application context is passed, so the helper keeps no context tied to this
                // one broadcast.
                NotificationHelper.getInstance(context.getApplicationContext()).installApk(filePath);
            }
        }
    }
}
