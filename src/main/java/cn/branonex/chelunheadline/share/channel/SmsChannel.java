/*
 * Opens the device's messaging app with the content's text and a fixed suffix filled in, or shows
 * a toast when no app can handle the intent.
 */
package cn.branonex.chelunheadline.share.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;

public class SmsChannel extends ShareChannel {
    private Context context;

    public SmsChannel(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareContent content) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // An sms: URI with no number leaves the recipient empty, and sms_body carries the message
        // text.
        smsIntent.setData(Uri.parse("sms:"));
        String body = content.getContent() + "（来自示例APP）";
        smsIntent.putExtra("sms_body", body);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when nothing handles the intent.
        if (smsIntent.resolveActivity(this.context.getPackageManager()) != null) {
            this.context.startActivity(smsIntent);
        } else {
            Toast.makeText(this.context, "没有找到短信程序", Toast.LENGTH_SHORT).show();
        }
    }
}
