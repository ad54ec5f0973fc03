package cn.branonex.chelunheadline.api;

import a.b.c;
import a.b.e;
import a.b.o;
import a.b_2;

import cn.branonex.chelunheadline.model.BaseResult;
import cn.branonex.chelunheadline.model.CaptchaLoginModel;
import cn.branonex.chelunheadline.model.SmsCaptchaModel;
import cn.branonex.chelunheadline.model.dratetia.UserLoginModel;

import com.dratetia.support.network.ServiceConfig;

/**
 * The only service here on HTTPS hosts, as it carries phone numbers, passwords and codes.
 */
@ServiceConfig(name = "https://passport.api.example/", group = "https://passport-test.api.example/", tag = "passport", priority = 1)
public interface PassportApi {

    /**
     * verify_code, image_code and api_ticket are sent as given alongside the phone number.
     */
    @e
    @o(a = "api_v2/get_sms_captcha")
    b_2<SmsCaptchaModel> getSmsCaptcha(@c(a = "phone") String phone, @c(a = "verify_code") String verify_code,
                                  @c(a = "image_code")String image_code, @c(a = "api_ticket")String api_ticket,
                                  @c(a = "voice") int is_voice);

    @e
    @o(a = "api_v2/login")
    b_2<UserLoginModel> login(@c(a = "phone") String phone, @c(a = "password") String password,
                                                    @c(a = "verify_code") String verify_code, @c(a = "image_code") String image_code,
                                                    @c(a = "api_ticket") String api_ticket);

    /**
     * The city code is sent with the login request itself.
     */
    @e
    @o(a = "api_v2/login_with_captcha")
    b_2<CaptchaLoginModel> loginWithCaptcha(@c(a = "phone") String phone, @c(a = "captcha") String smsCode, @c(a = "gd_citycode") String gd_citycode,
                                                              @c(a = "verify_code") String verify_code, @c(a = "image_code") String image_code,
                                                              @c(a = "api_ticket") String api_ticket);


    //退出登录
    @o(a = "api_v2/logout")
    b_2<BaseResult> logout();
}
