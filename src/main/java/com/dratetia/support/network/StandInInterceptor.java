package com.dratetia.support.network;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * The setting that points every host at the stand-in server on this machine: when the system
 * property {@value #SETTING} holds "host:port", each request goes there over plain HTTP, its own
 * host kept in the Host header; the answer carries the request as it was asked, and an https
 * request's answer a handshake, as an https answer does (the response cache stores it). Without
 * the property, requests go out unchanged.
 */
public class StandInInterceptor implements Interceptor {

    public static final String SETTING = "standin.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String standIn = System.getProperty(SETTING);
        if (standIn == null || standIn.isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url();
        // A value without a port gets HTTP's default 80 from the parse. A value that does not
        // parse gives null and fails at target.host().
        HttpUrl target = HttpUrl.parse("http://" + standIn + "/");
        HttpUrl local = url.newBuilder()
                .scheme("http")
                .host(target.host())
                .port(target.port())
                .encodedQuery(strict(url.encodedQuery()))
                .build();
        String host = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
        Response response = chain.proceed(request.newBuilder()
                .url(local)
                .header("Host", host)
                .build());
        // Putting the original request back makes the response's URL the https one the caller
        // asked for, not the local http one.
        Response.Builder answer = response.newBuilder().request(request);
        // A plain HTTP answer has no handshake. One is added only when the answer carries none, so
        // an existing handshake is kept.
        if (request.isHttps() && response.handshake() == null) {
            answer.handshake(Handshake.get(TlsVersion.TLS_1_2, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    Collections.<Certificate>emptyList(), Collections.<Certificate>emptyList()));
        }
        return answer.build();
    }

    /**
     * The query with the characters that OkHttp leaves as they are but a strict URI parser (the
     * stand-in's HTTP server) refuses escaped, e.g. the braces of a JSON value.
     */
    private static String strict(String query) {
        if (query == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (char c : query.toCharArray()) {
            // %02X gives two hex digits, so '{' (0x7B) becomes %7B. Characters outside the eight
            // listed, including already escaped sequences, are copied unchanged.
            escaped.append("{}[]|^`\\".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return escaped.toString();
    }
}
