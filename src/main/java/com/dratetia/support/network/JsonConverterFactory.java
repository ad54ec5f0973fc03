/*
 * Lets Retrofit read and send org.json JSONObject bodies. Both methods handle only the exact
 * JSONObject type and return null for anything else, which makes Retrofit ask the next registered
 * factory.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：用于Retrofit 处理JsonObject 类型请求结果的数据解析器<br>
 */
class JsonConverterFactory extends Converter.Factory {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // For example, a service method returning JSONObject gets this converter, while one
        // returning a subclass or a String does not.
        if (JSONObject.class.equals(type)) {
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody body) throws IOException {
                    // Reads the whole body into memory; malformed JSON surfaces as an IOException,
                    // and the body is closed on every path.
                    try {
                        return new JSONObject(body.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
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
        if (JSONObject.class.equals(type)) {
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject json) throws IOException {
                    // The body is the object's toString output, sent as application/json with
                    // UTF-8.
                    return RequestBody.create(JSON_MEDIA_TYPE, json.toString());
                }
            };
        }
        return null;
    }
}
