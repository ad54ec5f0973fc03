/*
 * Strips a "url:" or "app:" prefix from a command and hands the rest to the module's router. Only
 * when the router doesn't take it is it opened as a web page through the app courier.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.branonex.baojia.UriRouter;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

/**
 * Opens the command of a tile or an operation icon: "url:" and "app:" prefixes are dropped; a
 * link the module routes opens its screen, any other goes to the app's browser.
 */
public class CommandLauncher {

    public static void launch(Context context, String cmd) {
        // A null or empty command does nothing.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (cmd.startsWith("url:")) {
            // Both prefixes are four characters long, so "url:x" becomes "x".
            cmd = cmd.substring(4);
        } else if (cmd.startsWith("app:")) {
            cmd = cmd.substring(4);
        }
        if (!UriRouter.route(context, Uri.parse(cmd))) {
            AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
            // With no courier client available, the command is dropped silently.
            if (client != null) {
                client.openUrl(context, cmd, "");
            }
        }
    }
}
