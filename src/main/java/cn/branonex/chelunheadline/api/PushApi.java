package cn.branonex.chelunheadline.api;

import a.b.c;
import a.b.e;
import a.b.o;
import a.b_2;

import com.dratetia.support.network.ServiceConfig;

/**
 * Name is the regular host and group the test host; priority 4 sets this service apart from the
 * priority 1 ones.
 */
@ServiceConfig(name = "http://push.api.example/", group = "http://push-test.api.example/", priority = 4)
public interface PushApi {

    /**
     * Form-encoded POST; every argument becomes a form field, including the integer flags.
     */
    @e
    @o(a = "user/update")
    b_2<String> updateUser(@c(a = "platform") int platform,
                            @c(a = "device_token") String uuid,
                            @c(a = "start_time") int start_time,
                            @c(a = "duration") int duration,
                            @c(a = "type") int type,
                            @c(a = "enable") int enable,
                            @c(a = "tag") String tag,
                            @c(a = "uid") String uid);

    @e
    @o(a = "user/unbind")
    b_2<String> unbindDevice(@c(a = "device_token") String token);

    // 更新用户位置
    @e
    @o(a = "user/location")
    b_2<String> updateLocation(@c(a = "device_token") String device_token, @c(a = "type") String type,
                                @c(a = "citycode") String citycode);

}
