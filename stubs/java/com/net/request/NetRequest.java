// Stand-in for the in-house HTTP library com.net.request (not served by any registry):
// only the members that the ad code (com.dratetia.support.clad.net.MsgRequest) calls.
package com.net.request;

import com.net.request.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * A request queued on the RequestManager: method (0 = GET), url, query parameters and headers.
 */
public abstract class NetRequest {
    protected final int method;
    protected final String url;
    protected final RequestParams params;
    protected Map<String, String> headers = new HashMap<>();
    protected boolean shouldCache = true;

    protected NetRequest(int method, String url, RequestParams params) {
        this.method = method;
        this.url = url;
        this.params = params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * Runs the request on the calling (worker) thread and hands the result on.
     */
    public abstract void perform();
}
