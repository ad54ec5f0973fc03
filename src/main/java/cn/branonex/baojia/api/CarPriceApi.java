package cn.branonex.baojia.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import cn.branonex.baojia.model.StyleInfoResponse;
import cn.branonex.baojia.model.CarTypeResponse;
import cn.branonex.baojia.model.BrandListResponse;
import cn.branonex.baojia.model.CollectList;
import cn.branonex.baojia.model.CompetList;
import cn.branonex.baojia.model.DealerListResponse;
import cn.branonex.baojia.model.PriceDetailResponse;
import cn.branonex.baojia.model.QueryConfigResponse;
import cn.branonex.baojia.model.ChooseCarResponse;
import cn.branonex.baojia.model.DateList;
import cn.branonex.baojia.model.CarListResponse;
import cn.branonex.baojia.model.HomeDataResponse;
import cn.branonex.baojia.model.BottomLinks;
import cn.branonex.baojia.model.CarListResponse2;
import cn.branonex.baojia.model.CityList;
import cn.branonex.baojia.model.DepreciateResponse;
import cn.branonex.baojia.model.praise.CategoryResponse;
import cn.branonex.baojia.model.praise.CarPraiseDetailResponse;
import cn.branonex.baojia.model.praise.PraiseIndex;
import cn.branonex.baojia.model.praise.PraiseList;
import cn.branonex.baojia.model.praise.PraiseListPage;
import cn.branonex.baojia.model.praise.PraiseResult;
import cn.branonex.baojia.model.CarTagResponse;
import cn.branonex.baojia.model.config.CarDetailResponse;
import cn.branonex.baojia.model.config.CompareConfigResponse;
import cn.branonex.baojia.model.CarColorResponse;
import cn.branonex.baojia.model.CarListResponse3;
import cn.branonex.baojia.model.CarPictureResponse;
import cn.branonex.baojia.model.CategoryImageList;
import cn.branonex.baojia.model.DepreciateListResponse;
import cn.branonex.baojia.model.HotBrandList;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.model.ModelEntrance;
import cn.branonex.baojia.model.PraiseSwitch;
import cn.branonex.baojia.model.CarSeriesResponse;

import com.dratetia.support.cache.Cacheable;
import com.dratetia.support.network.ServiceConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 车型报价接口
 */
@ServiceConfig(
        name = "http://api.carquote.example",
        path = "http://pre.carquote.example",
        group = "http://test.carquote.example",
        tag = "baojia",
        priority = 3
)
public interface CarPriceApi {

    /**
     * 获取热门品牌
     * @param limit 数量
     * @param region 地域
     */
    @GET("/v1-brand-hotlist.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    Call<HotBrandList> getHotBrandList(@Query("limit") int limit, @Query("region") String region);

    /**
     * 获取热销榜信息
     *
     * @param level 车辆级别
     * @param y     年份
     * @param m     月份
     */
    @GET("/v1-rexiao-alllist.html")
    Call<CarListResponse3> getRexiaoList(@Query("level") int level, @Query("y") String y, @Query("m") String m);

    /**
     * 获取车款车型列表
     * @param id 主品牌 id
     */
    @GET("/v2-car-getMakeListByMasterBrandId.html")
    @Cacheable(strategy = 2, maxAge = 5, timeUnit = TimeUnit.MINUTES)
    Call<BrandListResponse> getMakesByMasterBrand(@Query("MasterID") long id);

    /**
     * 获取静态资源
     * @param url 资源完整地址
     */
    @GET
    Call<ApiResponse> getRemoteUrl(@Url String url);

    /**
     * 获取款型信息（详细）
     * @param carIds 汽车款型id列表
     * @param serialId 车系id
     */
    @GET("/v2-car-getStyleByIds.html")
    Call<CarDetailResponse> getStylesByIds(@Query("CarIDs") String carIds,
                                            @Query("SerialID") String serialId);

    /**
     * 获取车系口碑列表
     * @param serialId 车系id
     * @param page 页数
     * @param pageSize 单页数量
     */
    @GET("/v3-prise-getPraiseListBySerialID.html")
    Call<PraiseListPage> getPraiseList(@Query("SerialID") String serialId,
                                        @Query("Page") String page,
                                        @Query("PageSize") int pageSize);

    /**
     * 获取降价信息
     *
     * @param manualOrderType 排序方式
     * @param serialId        车系id
     * @param cityId          城市id
     * @param pageIndex       页码
     * @param pageSize        单次请求数量
     */
    @GET("/v2-price-decline.html")
    Call<DepreciateListResponse> getPriceDeclineList(@Query("serialId") String serialId, @Query("cityId") String cityId, @Query("orderType") int manualOrderType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * 获取车系口碑列表
     *
     * @param serialId 车系id
     * @param page     拉取页码
     * @param pageSize 单页数量
     * @param rate     评价类型
     */
    @GET("/v3-prise-getPraiseListBySerialID.html")
    Call<PraiseList> getPraiseListByRate(@Query("serialID") String serialId,
                                          @Query("page") String page,
                                          @Query("pageSize") int pageSize,
                                          @Query("rate") String rate);

    /**
     * 获取车系详情
     * @param serialId 车系id
     * @param cityId 城市id
     * @param all 是否获取全部
     */
    @GET("/v2-car-getInfoAndListById.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    Call<CarSeriesResponse> getInfoAndModelList(@Query("SerialID") String serialId,
                                                 @Query("city_id") String cityId,
                                                 @Query("all") String all);

    /**
     * 获取手机验证码
     * @param mobile 手机号
     */
    @GET("/autoloan-getvalidcode.html")
    Call<ApiResponse> getValidCode(@Query("mobile") String mobile);

    /**
     * 获取车辆的金融产品列表
     *
     * @param carId 车款id
     * @param price 金额
     * @param cityId 城市id
     * @param downPaymentRate 首付比率
     * @param repaymentPeriod 分期期数
     * @param pageIndex 拉取页码
     * @param pageSize 拉取单页大小
     */
    @GET("/autoloan-financeList.html")
    Call<CarListResponse> getFinanceList(@Query("carid") String carId,
                                         @Query("carprice") String price,
                                         @Query("cityid") String cityId,
                                         @Query("downpaymentrate") float downPaymentRate,
                                         @Query("repaymentperiod") int repaymentPeriod,
                                         @Query("pageindex") int pageIndex,
                                         @Query("pagesize") int pageSize);

    /**
     * 按分类获取车系图片
     * @param serialId 车系id
     * @param carId 车款id
     * @param colorId 颜色id
     * @param secondType 图片分类
     * @param page 拉取页码
     * @param pageSize 拉取单页大小
     */
    @GET("/v2-car-getCategoryImageList.html")
    @Cacheable(strategy = 8, maxAge = 30, timeUnit = TimeUnit.SECONDS)
    Call<CategoryImageList> getCategoryImageList(@Query("SerialID") String serialId,
                                                  @Query("CarID") String carId,
                                                  @Query("ColorID") String colorId,
                                                  @Query("ImageID") String secondType,
                                                  @Query("Page") String page,
                                                  @Query("PageSize") int pageSize);

    /**
     * 提交二手车置换信息
     * @param channelId 业务渠道id
     * @param locationId 城市id
     * @param location 所在地
     * @param mobile 联系电话号码
     * @param valuationCarId 评估车款id
     * @param valuationCarName 评估车型名称
     */
    @GET("/displace-ttpc.html")
    Call<ApiResponse> submitDisplaceValuation(@Query("channelid") String channelId,@Query("locationid") String locationId,
                                               @Query("location") String location,
                                               @Query("mobile") String mobile,
                                               @Query("valuationcarid") String valuationCarId,
                                               @Query("valuationcarname") String valuationCarName);

    /**
     * 添加我的关注
     */
    @GET("/v1-Collect-add.html")
    Call<ApiResponse> addCollect(
            @Query("deviceToken") String deviceToken,
            @Query("cityID") String cityID,
            @Query("cityName") String cityName,
            @Query("serialID") String serialID,
            @Query("serialName") String serialName,
            @Query("carID") String carID,
            @Query("carName") String carName,
            @Query("carImage") String carImage,
            @Query("carYearType") String carYearType
    );

    /**
     * 删除我的关注数据
     * @param options 参数项
     */
    @GET("/v1-Collect-del.html")
    Call<ApiResponse> deleteCollect(@QueryMap Map<String, String> options);

    /**
     * 获取关注数据
     */
    @GET("/v1-collect-alllist.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    Call<CollectList> getCollectList();

    /**
     * 获取车款信息
     * @param carId 车款id
     * @param cityID 城市id
     */
    @GET("/v2-car-getStyleInfoById.html")
    @Cacheable(strategy = 2, maxAge = 5, timeUnit = TimeUnit.MINUTES)
    Call<StyleInfoResponse> getStyleInfo(@Query("CarID") String carId, @Query("cityID") String cityID);

    /**
     * 获取降价信息
     *
     * @param serialId 车系id
     * @param carId    车款id
     * @param cityId   城市id
     */
    @GET("/v2-price-decline.html")
    Call<DepreciateListResponse> getPriceDeclineByCar(@Query("serialId") String serialId, @Query("carId") String carId, @Query("cityId") String cityId);

    /**
     * 获取降价详情
     *
     * @param serialId 车系id
     * @param carId    车款id
     * @param newsId   资讯id
     */
    @GET("/v2-price-details.html")
    Call<PriceDetailResponse> getPriceDetails(@Query("serialId") String serialId, @Query("carId") String carId, @Query("newsId") String newsId);

    /**
     * 提交询底价信息
     *
     * @param options 可选参数
     */
    @GET("/submit-lowprice.html")
    Call<ApiResponse> submitLowPrice(@QueryMap Map<String, String> options);

    /**
     * 获取标签数据列表
     */
    @GET("/v1-tags-alllist.html")
    Call<CarTagResponse> getTagList();

    /**
     * 获取某个标签下的车辆列表
     *
     * @param pageIndex 页码
     * @param tagId     标签id
     */
    @GET("/v1-tags-carlist.html")
    Call<CarListResponse3> getTagCarList(@Query("pindex") int pageIndex, @Query("tid") String tagId);

    /**
     * 通过多个条件给出车辆列表
     *
     * @param price            价格
     * @param modelLevel       车辆级别
     * @param country          国家
     * @param construct        车身结构
     * @param config           配置
     * @param exhaust          排量
     * @param fuelType         燃料类型
     * @param driveType        驱动方式
     * @param transmissionType 变速箱
     * @param seatNum          座位数
     * @param page             分页加载的页码
     * @param pageSize         分页加载的单页数量
     * @param priceOrder       价格排序
     * @param getCount         是否获取数量
     */
    @GET("/v2-xuanche-getChooseCar.html")
    Call<ChooseCarResponse> getChooseCarList(@Query("price") String price, @Query("model_level") String modelLevel, @Query("country") String country, @Query("construct") String construct, @Query("config") String config, @Query("exhaust") String exhaust, @Query("fuel_type") String fuelType, @Query("drive_type") String driveType, @Query("transmission_type") String transmissionType, @Query("seat_num") String seatNum, @Query("page") int page, @Query("page_size") int pageSize, @Query("price_order") String priceOrder, @Query("get_count") int getCount);

    /**
     * 获取新能源车列表
     * @param configId 筛选条件
     * @param orderBy 排序
     * @param pageIndex 页码
     * @param pageSize 分页大小
     */
    @GET("/v2-Carpick-getEnergyList.html")
    Call<CarListResponse2> getEnergyList(@Query("p") String configId,
                                          @QueryMap Map<String, Integer> orderBy,
                                          @Query("page") int pageIndex,
                                          @Query("pagesize") int pageSize);

    /**
     * 获取car及相关信息列表
     *
     * @param cfgId    筛选条件
     * @param order    排序条件
     * @param pageNo   页码
     * @param pageSize 每页显示车系条数
     */
    @GET("/v2-carpick-alllist.html")
    Call<CarListResponse2> getCarpickList(@Query("p") String cfgId,
                                          @QueryMap Map<String, Integer> order,
                                          @Query("page") int pageNo,
                                          @Query("pagesize") int pageSize);

    /**
     * 计算器-车款信息
     */
    @GET("/v1-car-calcinfo.html")
    Call<JSONObject> fetchCalcInfo();

    /**
     * 获取车款配色
     * @param serialId 车系id
     */
    @GET("/v2-car-getModelImageYearColor.html")
    Call<CarColorResponse> getModelImageYearColor(@Query("SerialID") String serialId);

    /**
     * 获取城市列表
     * @param provinceId 省份id
     */
    @GET("/v1-city-alllist.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    Call<CityList> getCityList(@Query("provinceid") String provinceId);

    /**
     * 获取经销商列表信息
     * @param carId 车款id
     * @param cityId 城市cityID
     */
    @GET("/v2-dealer-alllist.html")
    Call<DealerListResponse> getDealerList(@Query("carId") String carId, @Query("cityId") String cityId);

    /**
     * 获取车系图片
     * @param serialId 车系id
     * @param carId 车款id
     * @param colorId 颜色id
     */
    @GET("/v2-car-getImageList.html")
    Call<CarPictureResponse> getImageList(@Query("SerialID") String serialId,
                                           @Query("CarID") String carId,
                                           @Query("ColorID") String colorId);

    /**
     * 获取结果列表
     */
    @GET("/v1-result-alllist.html")
    Call<DepreciateResponse> getResultList();

    /**
     * 获取参数配置列表
     */
    @GET("/v2-car-getParameterList.html")
    Call<CompareConfigResponse> getParameterList();

    /**
     * 获取评价标签
     * @param type 评分类型
     * @param serialId 车系id
     */
    @GET("/v3-prise-getRateConf.html")
    Call<CategoryResponse> getRateConf(@Query("type") String type, @Query("serialID") String serialId);

    /**
     * 获取车系口碑概况
     * @param serialId 车系id
     */
    @GET("/v3-prise-getPraiseIndex.html")
    Call<PraiseIndex> getPraiseIndex(@Query("serialID") String serialId);

    /**
     * 获取口碑详情
     * @param praiseId 口碑id
     */
    @GET("/v3-prise-getPriseDetail.html")
    Call<CarPraiseDetailResponse> getPraiseDetail(@Query("PraiseID") String praiseId);

    /**
     * 提交口碑
     * @param carId 车款id
     * @param comment 口碑内容
     * @param rate 评分
     */
    @FormUrlEncoded
    @POST("/v3-prise-addPraise.html")
    Call<PraiseResult> addPraise(@Field("carId") String carId,
                                               @Field("comment") String comment,
                                               @Field("rate") String rate);

    /**
     * 获取热销榜日期列表
     */
    @GET("/v1-rexiao-datelist.html")
    Call<DateList> getDateList();

    /**
     * 获取车系信息
     * @param serialId 车系id
     */
    @GET("/v2-car-getModelById.html")
    Call<CarSeriesResponse> getModelInfo(@Query("SerialID") String serialId);

    /**
     * 获取车型标签
     * @param modelId 车型id
     * @param cityId 城市id
     */
    @GET("/v3-xuanche-getTag.html")
    Call<HomeDataResponse> getTags(@Query("modelID") String modelId,
                                          @Query("cityID") String cityId);

    /**
     * 获取主品牌列表
     */
    @GET("/v2-car-getMasterBrandList.html")
    @Cacheable(strategy = 2, maxAge = 5, timeUnit = TimeUnit.MINUTES)
    Call<CarTypeResponse> getMasterBrandList();

    /**
     * 获取竞品车系列表
     * @param seriesId 车系id
     */
    @GET("/v2-car-getCompetListBYSerialID.html")
    Call<CompetList> getCompetList(@Query("SerialID") String seriesId);

    /**
     * 获取口碑功能开关
     */
    @GET("/v3-prise-getSwitch.html")
    Call<PraiseSwitch> getPraiseSwitch();

    /**
     * 获取底部链接
     * @param carId 车辆id
     */
    @GET("/v3-CwzConfig-bottomlink.html")
    Call<BottomLinks> getBottomLinks(@Query("car_id") String carId);

    /**
     * 获取选车筛选条件配置
     */
    @GET("/v2-xuanche-getQueryConfig.html")
    Call<QueryConfigResponse> getQueryConfig();

    /**
     * 提交车辆分期申请
     * @param options 可选参数
     */
    @GET("/v1-submit-autoloan.html")
    Call<ApiResponse> submitAutoloan(@QueryMap Map<String, String> options);

    /**
     * 推送事件数据
     * @param refParams 事件参数
     */
    @POST("/v1-event-push.html")
    Call<ApiResponse> pushEvent(@Query("refparams") String refParams);

    /**
     * 新车入口展示数据
     */
    @GET("/v2-car-getModelEntranceInfo.html")
    Call<ModelEntrance> getModelEntranceInfo();

    /**
     * 获取导购链接
     */
    @GET("/v1-link-tkesc.html")
    Call<JSONObject> getTkescLink();
}
