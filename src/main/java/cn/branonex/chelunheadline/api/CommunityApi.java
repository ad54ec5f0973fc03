package cn.branonex.chelunheadline.api;

import a.b.f;
import a.b.t;
import a.b.u;
import a.b_2;

import cn.branonex.chelunheadline.model.BaseResult;
import cn.branonex.chelunheadline.model.dratetia.AreaListModel;
import cn.branonex.chelunheadline.model.dratetia.DefaultAvatarModel;
import cn.branonex.chelunheadline.model.dratetia.LoginInfoModel;
import cn.branonex.chelunheadline.model.main.CarTypeListModel;

import com.dratetia.support.network.ServiceConfig;
import com.dratetia.support.cache.Cacheable;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Hosts are selected per environment: name for regular, path for pre, group for test.
 */
@ServiceConfig(name = "http://community.api.example/", path = "http://community-pre.api.example/", group = "http://community-test.api.example/", tag = "dratetia", priority = 1)
public interface CommunityApi {

    /**
     * 获取默认头像
     */
    @f(a = "user/default_avatar")
    b_2<DefaultAvatarModel> getDefaultAvatar();

    /**
     * A GET whose coordinates and address parts all travel in the query string.
     */
    @f(a = "user/position_update")
    b_2<Void> updatePosition(@t(a = "lat") double currentLatitude, @t(a = "lng") double currentLongitude,
                                        @t(a = "province") String province, @t(a = "city") String city, @t(a = "district") String district, @t(a = "address") String address);

    @f(a = "common/cartype")
    b_2<CarTypeListModel> getCarTypes(@t(a = "uptime") long updateTime);

    @f(a = "operate/apply_cartype")
    b_2<BaseResult> applyCarType(@t(a = "name") String name, @t(a = "pic") String pic);

    @f(a = "oauth/bind_weixin")
    b_2<BaseResult> bindWeixin(@t(a = "access_token") String accessToken, @t(a = "unionid") String unionid, @t(a = "openid") String openid);

    //用户信息记录
    @f(a = "user/save_info")
    b_2<BaseResult> saveUserInfo(@u Map<String, String> map);

    @f(a = "user/logininfo")
    b_2<LoginInfoModel> getLoginInfo();

    @f(a = "common/area")
    @Cacheable(strategy = 8, maxAge = 1L, timeUnit = TimeUnit.DAYS)
    b_2<AreaListModel> getAreaList();

    @f(a = "oauth/get_wechat_bind")
    b_2<JsonObject> getWechatBind();

}
