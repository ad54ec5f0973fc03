package com.dratetia.support.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points every host at the stand-in server on this machine: when the system
 * property {@value #SETTING} holds "host:port", each request goes there over plain HTTP, its own
 * host kept in the Host header; the answer carries the request as it was asked. Without the
 * property, requests go out unchanged.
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
        HttpUrl target = HttpUrl.parse("http://" + standIn + "/");
        HttpUrl local = url.newBuilder()
                .scheme("http")
                .host(target.host())
                .port(target.port())
                .build();
        String host = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
        Response response = chain.proceed(request.newBuilder()
                .url(local)
                .header("Host", host)
                .build());
        return response.newBuilder().request(request).build();
    }
}
