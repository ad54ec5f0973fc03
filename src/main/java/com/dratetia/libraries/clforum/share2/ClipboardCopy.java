/*
 * Copies a share content's URL to the system clipboard, then shows a short confirmation toast. It
 * picks the clipboard class that matches the device's API level.
 */
package com.dratetia.libraries.clforum.share2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.content.ShareContent;

public class ClipboardCopy extends ShareHandler {

    /**
     * Used both to look up the clipboard service and as the toast's context.
     */
    private Context context;

    public ClipboardCopy(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void share(ShareContent content) {
        // A null content does nothing: there is no clipboard write and no toast.
        if (content == null) {
            return;
        }
        // API levels up to 10 offer only the older text clipboard. Newer levels wrap the URL in a
        // plain-text ClipData labelled "ClShare".
        if (Build.VERSION.SDK_INT <= 10) {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content.getUrl());
        } else {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ClShare", content.getUrl());
            cmb.setPrimaryClip(clip);
        }
        // Shown after either branch, whatever the URL held.
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

}
