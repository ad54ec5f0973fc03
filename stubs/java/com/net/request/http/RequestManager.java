// Stand-in for the in-house HTTP library com.net.request (not served by any registry):
// only the members that the ad code calls.
package com.net.request.http;

import com.net.request.NetRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The request queue: requests run on a small pool of worker threads.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static RequestManager getInstance() {
        return instance;
    }

    public NetRequest add(final NetRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.perform();
            }
        });
        return request;
    }
}
