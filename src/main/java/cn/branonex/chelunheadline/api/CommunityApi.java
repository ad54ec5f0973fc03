/*
 * Retrofit calls to the community service: the default avatar, position reports, car types, car
 * type applications, WeChat binding and its lookup, saving and updating user info, login info, and
 * a cached area list. The ServiceConfig annotation gives the support network library three base
 * addresses, a tag and a priority. Every call is a GET, so all arguments travel in the URL query.
 */
package cn.branonex.chelunheadline.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Call;

import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.model.dratetia.AreaListModel;
import cn.branonex.chelunheadline.model.dratetia.DefaultAvatarModel;
import cn.branonex.chelunheadline.model.dratetia.DratetiaUserResponse;
import cn.branonex.chelunheadline.model.main.CarTypeListModel;

import com.dratetia.support.network.ServiceConfig;
import com.dratetia.support.cache.Cacheable;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@ServiceConfig(name = "http://community.api.example/", path = "http://community-pre.api.example/", group = "http://community-test.api.example/", tag = "dratetia", priority = 1)
public interface CommunityApi {

    /**
     * 获取默认头像
     */
    @GET("user/default_avatar")
    Call<DefaultAvatarModel> getDefaultAvatar();

    /**
     * Both coordinates are written in their default decimal form. Retrofit leaves out any null
     * String parameter rather than sending it empty.
     */
    @GET("user/position_update")
    Call<Void> updatePosition(@Query("lat") double currentLatitude, @Query("lng") double currentLongitude,
                                        @Query("province") String province, @Query("city") String city, @Query("district") String district, @Query("address") String address);

    /**
     * The long is sent as its plain decimal text under the uptime key.
     */
    @GET("common/cartype")
    Call<CarTypeListModel> getCarTypes(@Query("uptime") long updateTime);

    @GET("operate/apply_cartype")
    Call<ApiResult> applyCarType(@Query("name") String name, @Query("pic") String pic);

    /**
     * The access token and both ids travel in the URL query of a GET.
     */
    @GET("oauth/bind_weixin")
    Call<ApiResult> bindWeixin(@Query("access_token") String accessToken, @Query("unionid") String unionid, @Query("openid") String openid);

    //用户信息记录
    @GET("user/save_info")
    Call<ApiResult> saveUserInfo(@QueryMap Map<String, String> map);

    //修改昵称、签名
    @GET("user/update_info")
    Call<ApiResult> updateUserInfo(@QueryMap Map<String, String> map);

    /**
     * Takes no arguments, so which user is returned depends on request state the network library
     * adds.
     */
    @GET("user/logininfo")
    Call<DratetiaUserResponse> getLoginInfo();

    /**
     * Marked cacheable for up to one day; the caching mode is picked by the library's strategy
     * code.
     */
    @GET("common/area")
    @Cacheable(strategy = 8, maxAge = 1L, timeUnit = TimeUnit.DAYS)
    Call<AreaListModel> getAreaList();

    /**
     * Returns raw JSON with no model class, so callers must read the fields themselves.
     */
    @GET("oauth/get_wechat_bind")
    Call<JsonObject> getWechatBind();

}
