/*
 * Sends one GET to a tracking URL on the executor thread and discards the response. URLs that
 * AdUtils says need signing first get the common and base parameters plus a signature appended, as
 * other message requests do.
 */
package com.dratetia.support.clad.net;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.clad.utils.AdUtils;
import com.dratetia.support.common.utils.CloseUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.net.request.http.RequestParams;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClickTrackTask implements Runnable {
    String userAgent;
    String url;
    Context context;
    OkHttpClient httpClient;

    public ClickTrackTask(OkHttpClient httpClient, String userAgent, String url, Context context) {
        this.userAgent = userAgent;
        this.url = url;
        this.context = context;
        this.httpClient = httpClient;
    }

    @Override
    public void run() {
        try {
            String requestLink = url;
            // signRequest also adds the base device parameters, so the final query holds screen,
            // network, device and sign values.
            if (AdUtils.needsSign(requestLink)) {
                RequestParams params = new RequestParams();
                MsgRequest.addCommonParams(params);
                requestLink = MsgRequest.signRequest(params, requestLink);
                requestLink = MsgRequest.appendParams(requestLink, params);
            }
            Request.Builder builder = new Request.Builder().url(requestLink);
            // An ad without its own user agent uses the device's.
            if (TextUtils.isEmpty(userAgent)) {
                builder.addHeader("User-Agent", ScreenUtils.getUserAgent(context));
            } else {
                builder.addHeader("User-Agent", userAgent);
            }
            builder.addHeader("connection", "close");
            Response response = httpClient.newCall(builder.build()).execute();
            // Closing releases the connection and the body is never read. Exceptions are only
            // printed, so a failed report is not retried.
            CloseUtils.closeQuietly(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
