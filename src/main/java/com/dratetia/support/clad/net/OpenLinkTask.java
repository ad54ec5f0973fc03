/*
 * Runs an ad link request off the main thread, parses the JSON reply as OpenResult and hands the
 * outcome to a LinkCallback on the main thread. Links that need signing first get the common
 * parameters and signature appended, as in ClickTrackTask. Code 0 posts onResponse; any other code
 * or any exception posts onFail.
 */
package com.dratetia.support.clad.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratetia.support.clad.model.OpenResult;
import com.dratetia.support.clad.utils.AdUtils;
import com.dratetia.support.common.utils.CloseUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.net.request.http.RequestParams;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OpenLinkTask implements Runnable {
    private String url;
    private Context context;
    private OkHttpClient httpClient;
    private DeepLinkHelper.LinkCallback callback = null;

    public OpenLinkTask(OkHttpClient httpClient, String url, Context context, DeepLinkHelper.LinkCallback callback) {
        this.url = url;
        this.context = context;
        this.httpClient = httpClient;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String requestLink = url;
            if (AdUtils.needsSign(requestLink)) {
                RequestParams params = new RequestParams();
                MsgRequest.addCommonParams(params);
                requestLink = MsgRequest.signRequest(params, requestLink);
                requestLink = MsgRequest.appendParams(requestLink, params);

            }

            Request.Builder builder = new Request.Builder().url(requestLink);
            // Always the device user agent; unlike ClickTrackTask, there is no per-ad override.
            builder.addHeader("User-Agent", ScreenUtils.getUserAgent(context));
            builder.addHeader("connection", "close");
            Response response = httpClient.newCall(builder.build()).execute();

            // The body is read in full before parsing; a body that is not valid JSON throws and is
            // reported through onFail.
            String body = response.body().string();
            final OpenResult result = MsgRequest.gson.fromJson(body, OpenResult.class);
            // Only code 0 counts as success, and result.data is passed on as it is.
            if (result.code == 0) {
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If callback is null, the outcome is dropped.
                        if (callback != null) {
                            callback.onResponse(result.data);
                        }
                    }
                });
            } else {
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                });
            }
            CloseUtils.closeQuietly(response);
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        }

    }

    private static Handler instance = null;

    /**
     * Created lazily under a class-level lock so every task shares one Handler on the main looper.
     */
    private static Handler mainHandler() {
        synchronized (AsyncTask.class) {
            if (instance == null) {
                instance = new MainHandler();
            }
            return instance;
        }
    }

    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Empty because the handler is used only through post.
         */
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
