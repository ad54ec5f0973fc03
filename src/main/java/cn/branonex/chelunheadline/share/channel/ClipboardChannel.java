/*
 * Copies the content's link to the system clipboard and shows a short confirmation toast. It never
 * calls the share listener.
 */
package cn.branonex.chelunheadline.share.channel;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;

public class ClipboardChannel extends ShareChannel {
    private Context context;

    public ClipboardChannel(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareContent content) {
        // Null content copies nothing and shows no toast.
        if (content == null) {
            return;
        }
        // ClipData and the content-package clipboard need API 11, so API 10 and below use the
        // older text clipboard.
        if (Build.VERSION.SDK_INT <= 10) {
            ((ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content.getLink());
        } else {
            ((android.content.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("ClShare", content.getLink()));

        }
        Toast.makeText(this.context, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
