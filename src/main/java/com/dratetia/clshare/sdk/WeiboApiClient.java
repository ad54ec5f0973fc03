/*
 * Calls the Weibo friends endpoint over plain HTTP using the app key and the signed-in user's
 * token and uid. Each request builds its URL on the calling thread, runs the GET on a new thread,
 * and posts the outcome to a main-looper Handler. A success status passes the body text to
 * onComplete. A failing status or an HttpRequestException reaches onWeiboException as a
 * WeiboException carrying the body or the exception message.
 */
package com.dratetia.clshare.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.common.http.HttpRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Requests of the Weibo open API with the signed-in user's token; the answer (JSON text) reaches
 * the listener on the main thread.
 */
public class WeiboApiClient {

    static final String FRIENDS_URL = "https://api.weibo.com/2/friendships/friends.json";

    private final String appKey;
    private final Oauth2AccessToken token;
    /**
     * Bound to the main looper whatever thread built the client, so listener methods always run on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WeiboApiClient(Context context, String appKey, Oauth2AccessToken token) {
        this.appKey = appKey;
        this.token = token;
    }

    /**
     * One page of the user's friends from the cursor ("0" for the first); the answer holds users
     * and next_cursor.
     */
    public void requestFriends(final String cursor, final RequestListener listener) {
        // appendQueryParameter encodes each value, so a cursor such as "0" or a token with
        // reserved characters is sent safely in the query.
        final String url = Uri.parse(FRIENDS_URL).buildUpon()
                .appendQueryParameter("source", appKey)
                .appendQueryParameter("access_token", token.getToken())
                .appendQueryParameter("uid", token.getUid())
                .appendQueryParameter("cursor", cursor).toString();
        // A new thread is started per call and nothing limits how many run at once; the caller
        // paginates by passing next_cursor back in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest request = HttpRequest.get(url);
                    // Both the status and the body are read on the worker thread, since the posted
                    // Runnable must not touch the network.
                    final boolean ok = request.ok();
                    final String body = request.body();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                listener.onComplete(body);
                            } else {
                                // A non-success status still delivers the response text, wrapped
                                // as the exception message.
                                listener.onWeiboException(new WeiboException(body));
                            }
                        }
                    });
                } catch (final HttpRequest.HttpRequestException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(new WeiboException(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
