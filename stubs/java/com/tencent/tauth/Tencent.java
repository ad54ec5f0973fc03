// Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry): only the members
// that the share module calls. It hands a share or a sign-in to the QQ app by an intent for result
// (action "com.tencent.mobileqq.OPEN_SDK" in the QQ package, extras "appid", "action" and the
// parameters) and reads the app's answer in onActivityResultData: RESULT_OK with "response" (JSON)
// completes, "error_code"/"error_msg" fail, anything else is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION = QQ_PACKAGE + ".OPEN_SDK";
    public static final int REQUEST_SHARE = 0x5101;
    public static final int REQUEST_LOGIN = 0x5102;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQQ", params, REQUEST_SHARE, listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        start(activity, "login", params, REQUEST_LOGIN, listener);
    }

    private void start(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        Intent intent = new Intent(ACTION).setPackage(QQ_PACKAGE)
                .putExtra("appid", appId).putExtra("action", action).putExtras(params);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the QQ app's answer to the listener; false when the result is not one of its requests.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE && requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("error_code", 0), data.getStringExtra("error_msg"), null));
        } else {
            try {
                String response = data.getStringExtra("response");
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }
}
