/*
 * Starts UrlDownloadService with the URL and the initial title as extras; a null context or an
 * empty URL does nothing.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.service.UrlDownloadService;

public class UrlServiceLauncher {

	public static void startUrlService(Context context, String url, String initTitle) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent service = new Intent(context, UrlDownloadService.class);
		service.putExtra("extra_url", url);
		// initTitle is put in as given, even when it is null.
		service.putExtra("extra_title", initTitle);

		context.startService(service);
	}
}
