/*
 * Lets Retrofit read and send bodies typed exactly as String; for other types both methods return
 * null, so Retrofit tries the next factory.
 */
package com.dratetia.support.network;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Description：用于处理Retrofit请求结果是String类型数据的转换器<br>
 */
class TextConverterFactory extends Converter.Factory {

    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody body) throws IOException {
                    try {
                        // Reads the whole body into one string and closes the body even when
                        // reading fails.
                        return body.string();
                    } finally {
                        body.close();
                    }
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    // text/plain names no charset, so OkHttp encodes the string as UTF-8 and adds
                    // that charset to the content type.
                    return RequestBody.create(TEXT_MEDIA_TYPE, value);
                }
            };
        }
        return null;
    }
}
