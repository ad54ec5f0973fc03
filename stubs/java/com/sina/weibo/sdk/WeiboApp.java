// Stand-in for the old Weibo SDK (com.sina.weibo.sdk, not served by any registry): the hand-off
// of a post or a sign-in to the Weibo app, by an intent for result (action
// "com.sina.weibo.OPEN_SDK" in the Weibo package, extras "appKey", "action", "text", "imagePath").
// The app's answer comes back in handleResult: RESULT_OK completes with the answer's extras
// (a sign-in answers uid, access_token, refresh_token, expires_in), an "error" extra fails,
// anything else is a cancel.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboApp {
    public static final String PACKAGE = "com.sina.weibo";
    public static final String ACTION = PACKAGE + ".OPEN_SDK";
    public static final int REQUEST_SHARE = 0x5701;
    public static final int REQUEST_AUTH = 0x5702;

    public interface Listener {
        void onComplete(Bundle values);

        void onCancel();

        void onWeiboException(WeiboException e);
    }

    private final String appKey;

    public WeiboApp(String appKey) {
        this.appKey = appKey;
    }

    public void share(Activity activity, String text, String imagePath, Listener listener) {
        send(activity, new Intent(ACTION).putExtra("action", "share").putExtra("text", text)
                .putExtra("imagePath", imagePath), REQUEST_SHARE, listener);
    }

    public void authorize(Activity activity, Listener listener) {
        send(activity, new Intent(ACTION).putExtra("action", "authorize"), REQUEST_AUTH, listener);
    }

    private void send(Activity activity, Intent intent, int requestCode, Listener listener) {
        intent.setPackage(PACKAGE).putExtra("appKey", appKey);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the Weibo app's answer to the listener; false when the result is not one of its
     * requests.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, Listener listener) {
        if (requestCode != REQUEST_SHARE && requestCode != REQUEST_AUTH) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.onComplete(data.getExtras());
        }
        return true;
    }
}
