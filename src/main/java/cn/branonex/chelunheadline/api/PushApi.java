/*
 * Form-encoded POST calls to the push service: register or update a device with its settings,
 * unbind a device token, and report the device's city code. Each call returns the plain response
 * body as a String. Its ServiceConfig has a priority but no tag.
 */
package cn.branonex.chelunheadline.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import com.dratetia.support.network.ServiceConfig;

@ServiceConfig(name = "http://push.api.example/", group = "http://push-test.api.example/", priority = 4)
public interface PushApi {

    /**
     * The Java parameter uuid is sent as device_token. The five int fields go as decimal text, and
     * Retrofit drops null tag or uid values from the form.
     */
    @FormUrlEncoded
    @POST("user/update")
    Call<String> updateUser(@Field("platform") int platform,
                            @Field("device_token") String uuid,
                            @Field("start_time") int start_time,
                            @Field("duration") int duration,
                            @Field("type") int type,
                            @Field("enable") int enable,
                            @Field("tag") String tag,
                            @Field("uid") String uid);

    /**
     * Needs only the device token; nothing else identifies the device to unbind.
     */
    @FormUrlEncoded
    @POST("user/unbind")
    Call<String> unbindDevice(@Field("device_token") String token);

    // 更新用户位置
    @FormUrlEncoded
    @POST("user/location")
    Call<String> updateLocation(@Field("device_token") String device_token, @Field("type") String type,
                                @Field("citycode") String citycode);

}
