package cn.branonex.baojia.api;

import a.b.f;
import a.b.t;
import a.b_2;

import cn.branonex.baojia.model.DealerInfoListResponse;

import com.dratetia.support.cache.Cacheable;
import com.dratetia.support.network.ServiceConfig;

import java.util.concurrent.TimeUnit;

/**
 * 易车经销商接口
 */
@ServiceConfig(
        name = "http://api.app.yiche.com"
)
public interface YicheDealerApi {

    /**
     * 获取经销商列表
     *
     * @param api_key   api key
     * @param carId     车款id
     * @param cityId    城市 ID
     * @param pageIndex 页码
     * @param pageSize  单页数量
     */
    @f(a = "/webapi/dealerinfolist.ashx")
    @Cacheable(strategy = 8, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    b_2<DealerInfoListResponse> getDealerInfoList(@t(a = "apikey") String api_key, @t(a = "carid") String carId, @t(a = "cityid") String cityId, @t(a = "pageindex") int pageIndex, @t(a = "pagesize") int pageSize);
}
