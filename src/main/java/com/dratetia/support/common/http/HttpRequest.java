/*
 * Wraps one HttpURLConnection per request. A factory builds it, chained setters add headers and
 * timeouts, send writes a body, and ok and body read the response once and cache it. Settings must
 * be applied before send, ok or body, because those calls open the connection. body also
 * disconnects, so it is the last call on a request.
 */
package com.dratetia.support.common.http;

import com.dratetia.support.network.StandInInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * A plain HTTP request on {@link HttpURLConnection}. The connection is opened on first use
 * ({@link #send}, {@link #ok} or {@link #body}); IO failures are thrown as
 * {@link HttpRequestException}. With the stand-in setting ({@link StandInInterceptor#SETTING},
 * "host:port") the request goes to the stand-in server over plain HTTP, as to a proxy, its own
 * host kept in the Host header.
 */
public class HttpRequest {

    /**
     * An IO failure of the request.
     */
    public static class HttpRequestException extends RuntimeException {
        /**
         * Unchecked, so callers of the chained API need no throws clause; the IOException is kept
         * as the cause.
         */
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final HttpURLConnection connection;
    /**
     * -1 means the status has not been read yet; code() fills it in once.
     */
    private int code = -1;
    /**
     * Null until body() has read the response.
     */
    private String body;

    private HttpRequest(CharSequence url, String method) {
        try {
            URL target = new URL(url.toString());
            // Read from the JVM system properties each time a request is built, so a change
            // affects only later requests.
            String standIn = System.getProperty(StandInInterceptor.SETTING);
            if (standIn != null && standIn.length() > 0) {
                int colon = standIn.lastIndexOf(':');
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(standIn.substring(0, colon),
                        Integer.parseInt(standIn.substring(colon + 1))));
                connection = (HttpURLConnection) new URL("http", target.getHost(), target.getPort(),
                        target.getFile()).openConnection(proxy);
            } else {
                // Without the setting, the URL is opened as given.
                connection = (HttpURLConnection) target.openConnection();
            }
            // An unknown method name fails here with a ProtocolException, rethrown as
            // HttpRequestException.
            connection.setRequestMethod(method);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * A GET request; {@link #send(byte[])} turns it into a POST with that body.
     */
    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest create(String url) {
        // Same as get.
        return get(url);
    }

    public HttpRequest readTimeout(int millis) {
        // In milliseconds; 0 means no timeout.
        connection.setReadTimeout(millis);
        return this;
    }

    public HttpRequest connectTimeout(int millis) {
        connection.setConnectTimeout(millis);
        return this;
    }

    public void setReadTimeout(int millis) {
        // Non-chaining forms of the two timeout setters.
        readTimeout(millis);
    }

    public void setConnectTimeout(int millis) {
        connectTimeout(millis);
    }

    public HttpRequest header(String name, String value) {
        // Replaces any value set before under the same name.
        connection.setRequestProperty(name, value);
        return this;
    }

    public HttpRequest userAgent(String userAgent) {
        return header("User-Agent", userAgent);
    }

    /**
     * No caches, redirects followed.
     */
    public HttpRequest applyConnectionSettings() {
        connection.setUseCaches(false);
        // HttpURLConnection follows redirects only within the same protocol.
        connection.setInstanceFollowRedirects(true);
        return this;
    }

    /**
     * Sends the host name of the URL as the Host header.
     */
    public HttpRequest applyHostSettings() {
        URL url = connection.getURL();
        String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
        return header("Host", host);
    }

    /**
     * Writes the body; the request becomes a POST.
     */
    public HttpRequest send(byte[] data) {
        try {
            // Output must be enabled before getOutputStream. Getting the stream opens the
            // connection, so all headers must be set before send.
            connection.setDoOutput(true);
            // Only GET is switched to POST; a method such as PUT keeps its name.
            if ("GET".equals(connection.getRequestMethod())) {
                connection.setRequestMethod("POST");
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                // The stream is closed even when the write fails; the response is read later by ok
                // or body.
                out.close();
            }
            return this;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    private int code() {
        // The first call sends the request if send did not, and waits for the status; later calls
        // reuse the cached code.
        if (code == -1) {
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return code;
    }

    public boolean ok() {
        // Only 200 counts, so 201 or 204 give false.
        return code() == HttpURLConnection.HTTP_OK;
    }

    /**
     * @return the response body as UTF-8 text (the error body for failed requests).
     */
    public String body() {
        if (body == null) {
            try {
                // Statuses of 400 and above are read from the error stream. It may be null, and
                // then the body is the empty string.
                InputStream in = code() < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
                // Decoded as UTF-8 whatever charset the response declares.
                body = out.toString("UTF-8");
            } catch (IOException e) {
                throw new HttpRequestException(e);
            } finally {
                // Disconnects after the first read, even on failure. Later calls return the cached
                // body, but the connection cannot be used again.
                connection.disconnect();
            }
        }
        return body;
    }
}
