/*
 * Form-encoded POST calls to the passport service: request an SMS code, log in with a password,
 * log in with an SMS code, and log out. Its ServiceConfig lists HTTPS addresses with no path
 * entry.
 */
package cn.branonex.chelunheadline.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import cn.branonex.chelunheadline.model.ApiResponse;
import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.model.CaptchaResponse;

import com.dratetia.support.network.ServiceConfig;

@ServiceConfig(name = "https://passport.api.example/", group = "https://passport-test.api.example/", tag = "passport", priority = 1)
public interface PassportApi {

    /**
     * The Java parameter is_voice is sent under the field name voice as a decimal int. Retrofit
     * drops any null String field from the form body, so the three image-check fields may be left
     * out.
     */
    @FormUrlEncoded
    @POST("api_v2/get_sms_captcha")
    Call<CaptchaResponse> getSmsCaptcha(@Field("phone") String phone, @Field("verify_code") String verify_code,
                                  @Field("image_code")String image_code, @Field("api_ticket")String api_ticket,
                                  @Field("voice") int is_voice);

    /**
     * The password goes into the form body, not the URL. The three image-check fields follow the
     * same null-dropping rule as the SMS request.
     */
    @FormUrlEncoded
    @POST("api_v2/login")
    Call<ApiResponse> login(@Field("phone") String phone, @Field("password") String password,
                                                    @Field("verify_code") String verify_code, @Field("image_code") String image_code,
                                                    @Field("api_ticket") String api_ticket);

    /**
     * The smsCode argument is sent under the field name captcha, and the city code goes alongside
     * it in the same form.
     */
    @FormUrlEncoded
    @POST("api_v2/login_with_captcha")
    Call<ApiResponse> loginWithCaptcha(@Field("phone") String phone, @Field("captcha") String smsCode, @Field("gd_citycode") String gd_citycode,
                                                              @Field("verify_code") String verify_code, @Field("image_code") String image_code,
                                                              @Field("api_ticket") String api_ticket);


    //退出登录
    @POST("api_v2/logout")
    Call<ApiResult> logout();
}
