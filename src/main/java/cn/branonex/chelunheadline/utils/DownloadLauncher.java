/*
 * Hands a URL and an optional title to UrlDownloadService through a started-service Intent. It
 * does nothing when the context is null or the URL is empty.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.service.UrlDownloadService;

public class DownloadLauncher {

    public static void startDownload(Context context, String url, String title) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent service = new Intent(context, UrlDownloadService.class);
        service.putExtra("extra_url", url);
        service.putExtra("extra_title", title);
        context.startService(service);
    }

}
