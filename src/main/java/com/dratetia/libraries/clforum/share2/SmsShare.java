/*
 * Opens a messaging app with the share summary plus a fixed suffix as the message body. If no app
 * handles the intent, it shows a toast instead.
 */
package com.dratetia.libraries.clforum.share2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.content.ShareContent;

public class SmsShare extends ShareHandler {

    private Context context;

    public SmsShare(Context context) {
        this.context = context;
    }

    @Override
    public void share(final ShareContent content) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // An sms: URI with no number leaves the recipient for the user to fill in.
        sendIntent.setData(Uri.parse("sms:"));
        // content must be non-null, since it is read without a check. String concatenation turns a
        // null summary into the text "null".
        sendIntent.putExtra("sms_body", content.getSummary() + "（来自示例APP）");
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app matches.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(sendIntent);
        } else {
            // Handle the error case, e.g. display a message to the user
            Toast.makeText(context, "没有找到短信程序", Toast.LENGTH_SHORT).show();
        }
    }
}
