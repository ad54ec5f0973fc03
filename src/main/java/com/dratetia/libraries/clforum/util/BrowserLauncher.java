/*
 * Opens a URL in the common browser screen through a client that the Courier singleton creates.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

public class BrowserLauncher {

	public static void openBrowser(Context ctx, String url) {
		AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
		// When no client is returned, the request is silently dropped.
		if (client != null) {
			client.enterCommonBrowserActivity(ctx, url);
		}
	}
}
