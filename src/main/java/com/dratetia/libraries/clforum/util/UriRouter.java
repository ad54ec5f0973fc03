/*
 * Maps an app Uri to a screen by its host, reading the first, second and last path segments and,
 * for some hosts, query parameters. route starts at most one activity. It returns false only for
 * an unknown host, and a known host returns true even when its path matched nothing.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.ForumSingleActivity;
import com.dratetia.libraries.clforum.SearchActivity;
import com.dratetia.libraries.clforum.SearchResultActivity;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.information.InformationMainActivity;
import com.dratetia.support.courier.ClfeedbackCourierClient;
import com.dratetia.support.courier.Courier;

import java.util.List;

public abstract class UriRouter {
    public static boolean route(Context context, Uri data) {
        data.getScheme();
        String module = data.getHost();
        List<String> pathSegments = data.getPathSegments();
        String segment1 = null;
        String segment2 = null;
        String segment3 = null;
        // segment2 is the last segment, so with a single segment it equals segment1, and segment3
        // exists only from two segments on. Example: host "news" with path /search/open gives
        // segment1 "search", segment3 "open" and segment2 "open".
        if (pathSegments != null && pathSegments.size() > 0) {
            segment1 = pathSegments.get(0);
            segment2 = pathSegments.get(pathSegments.size() - 1);
            if (pathSegments.size() > 1) {
                segment3 = pathSegments.get(1);
            }
        }

        if ("topic".equals(module)) {
            if ("pic".equals(segment1)) {
                InformationAtlasActivity.launch(context, segment2);
            } else if (!TextUtils.isEmpty(segment2)) {
                // Any other topic path uses its last segment as the topic id, so path /12345 opens
                // ForumSingleActivity with "12345"; an empty path launches nothing.
                Intent intent = new Intent(context, ForumSingleActivity.class);
                intent.putExtra("tag_tiezi_id", segment2.trim());
                context.startActivity(intent);
            }
        } else if ("info".equals(module)) {
            if ("topic".equals(segment1)) {
                InformationDetailActivity.start(context, segment2, null);
            }
        } else if ("activity".equals(module)) {
            if ("detail".equals(segment1)) {
                ForumSingleActivity.startByActivity(context, segment2, null, null, null);
            }
        } else if ("toutiao".equals(module)) {
            if ("list".equals(segment1)) {
                Intent intent = new Intent(context, InformationMainActivity.class);
                // tabId is passed on as is, and is null when the Uri lacks it.
                intent.putExtra("id", data.getQueryParameter("tabId"));
                context.startActivity(intent);
            }
        } else if ("news".equals(module)) {
            if ("search".equals(segment1)) {
                if ("open".equals(segment3)) {
                    SearchActivity.start(context);
                } else if ("result".equals(segment3)) {
                    SearchResultActivity.start(context, data.getQueryParameter("keyword"));
                }
            }
        } else if ("feedback".equals(module)) {
            if ("homepage".equals(segment1)) {
                ClfeedbackCourierClient courierClient = Courier.getInstance().createClient(ClfeedbackCourierClient.class);
                // When no feedback client is available, nothing opens, yet route still returns
                // true.
                if (courierClient != null) {
                    courierClient.enterFillFeedbackActivity(context, null, null, null);
                }
            }
        } else {
            // This branch is also reached when the host is null.
            return false;
        }

        return true;
    }
}
