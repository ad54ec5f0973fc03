/*
 * Small helpers for ad deep links: one sorts a link by its acttype query value, the other resolves
 * a link in the background through OpenLinkTask and reports back on the main thread.
 */
package com.dratetia.support.clad.net;

import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.support.clad.model.OpenResult;
import com.dratetia.support.clad.utils.TaskExecutor;

public class DeepLinkHelper {
    public interface LinkCallback {
        void onResponse(OpenResult.LinkData result);

        void onFail();
    }

    /**
     * True only for acttype values "1" or "47"; a missing parameter gives false.
     */
    public static boolean isOpenAct(String deeplink) {
        Uri uri = Uri.parse(deeplink);
        String acttype = uri.getQueryParameter("acttype");
        return TextUtils.equals(acttype, "1") || TextUtils.equals(acttype, "47");
    }

    public static void openLink(String link, LinkCallback callback) {
        OpenLinkTask task = new OpenLinkTask(AdRequester.getInstance().httpClient, link, AdRequester.getInstance().getAppContext(), callback);
        TaskExecutor.getInstance().execute(task);
    }
}
