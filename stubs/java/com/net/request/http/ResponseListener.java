// Stand-in for the in-house HTTP library com.net.request (not served by any registry).
package com.net.request.http;

/**
 * Receives a request's parsed answer, or its error, on the main thread.
 */
public abstract class ResponseListener<T> {

    public void onResponse(T response) {
    }

    public void onErrorResponse(Exception error) {
    }
}
