/*
 * Routes a URI whose host is "feedback" to a screen chosen by its first path segment. "homepage"
 * starts FeedbackActivity and "history" opens FeedbackRecordsActivity. The method returns true
 * only when one of these is started; any other host or segment returns false.
 */
package com.dratetia.module.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public abstract class FeedbackUriHandler {
    public static boolean handleFeedbackUri(Context context, Uri uri) {
        String host = uri.getHost();
        List<String> pathSegments = uri.getPathSegments();
        String namespace = null;
        String action = null;
        String parameter = null;

        // For the path /history/a/b, namespace is "history", parameter is "a" and action is "b".
        if (pathSegments != null && pathSegments.size() > 0) {
            namespace = pathSegments.get(0);
            action = pathSegments.get(pathSegments.size() - 1);
            if (pathSegments.size() > 1) {
                parameter = pathSegments.get(1);
            }
        }

        if ("feedback".equals(host)) {
            if ("homepage".equals(namespace)) {
                FeedbackActivity.start(context);
                return true;
            } else if ("history".equals(namespace)) {
                context.startActivity(new Intent(context, FeedbackRecordsActivity.class));
                return true;
            }
        }

        return false;
    }
}
