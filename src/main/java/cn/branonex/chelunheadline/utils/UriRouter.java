package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.common.utils.StringUtils;

import java.util.List;

/**
 * Static router for URIs; returns true when the URI was treated as handled.
 */
public class UriRouter {

    static ClForumCourierClient courierClient = Courier.getInstance().createClient(ClForumCourierClient.class);

    /**
     * 跳转uri地址
     */
    public static boolean handleUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();
        // A link that a module's server handles (through the Courier) is done; otherwise, when the
        // courier client exists, it alone decides the result. The fallback branches below run
        // only when it is null.
        boolean handled = Courier.getInstance().handleSchemeByOtherModule(context, uri);
        if (handled) {
            return true;
        }
        if (courierClient != null) {
            handled = courierClient.handleSchema(context, uri);
        } else {
            // Any URI with path segments counts as handled, even though nothing is launched.
            if (segments != null && segments.size() > 0) {
                String first = segments.get(0);
                String last = segments.get(segments.size() - 1);
                handled = true;
            } else if (StringUtils.isEqual("dratetia", scheme)) {
                if (AppInstalledChecker.isInstalled(context, "cn.branonex.dratetia")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
                handled = true;
            }
        }
        return handled;
    }
}
