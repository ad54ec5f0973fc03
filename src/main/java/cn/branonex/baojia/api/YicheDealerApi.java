package cn.branonex.baojia.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

import cn.branonex.baojia.model.DealerInfoList;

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
    @GET("/webapi/dealerinfolist.ashx")
    @Cacheable(strategy = 8, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    Call<DealerInfoList> getDealerInfoList(@Query("apikey") String api_key, @Query("carid") String carId, @Query("cityid") String cityId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);
}
