package cn.branonex.baojia.api;

import a.b.e;
import a.b.f;
import a.b.o;
import a.b.t;
import a.b.u;
import a.b.w;
import a.b_2;

import cn.branonex.baojia.model.StyleInfoResponse;
import cn.branonex.baojia.model.MasterBrandListResponse;
import cn.branonex.baojia.model.MakeListResponse;
import cn.branonex.baojia.model.CollectListResponse;
import cn.branonex.baojia.model.CompetitorListResponse;
import cn.branonex.baojia.model.DealerListResponse;
import cn.branonex.baojia.model.PriceDetailResponse;
import cn.branonex.baojia.model.QueryConfigResponse;
import cn.branonex.baojia.model.ChooseCarResponse;
import cn.branonex.baojia.model.SalesDateListResponse;
import cn.branonex.baojia.model.CarListResponse;
import cn.branonex.baojia.model.CarTagResponse;
import cn.branonex.baojia.model.BottomLinkResponse;
import cn.branonex.baojia.model.CarListResponse2;
import cn.branonex.baojia.model.CityListResponse;
import cn.branonex.baojia.model.ResultListResponse;
import cn.branonex.baojia.model.praise.CategoryResponse;
import cn.branonex.baojia.model.praise.PraiseDetail3;
import cn.branonex.baojia.model.praise.PraiseIndex;
import cn.branonex.baojia.model.praise.PraiseList;
import cn.branonex.baojia.model.praise.PraiseListPage;
import cn.branonex.baojia.model.praise.PraiseResult;
import cn.branonex.baojia.model.TagListResponse;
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
    @f(a = "/v1-brand-hotlist.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    b_2<HotBrandList> getHotBrandList(@t(a = "limit") int limit, @t(a = "region") String region);

    /**
     * 获取热销榜信息
     *
     * @param level 车辆级别
     * @param y     年份
     * @param m     月份
     */
    @f(a = "/v1-rexiao-alllist.html")
    b_2<CarListResponse3> getRexiaoList(@t(a = "level") int level, @t(a = "y") String y, @t(a = "m") String m);

    /**
     * 获取车款车型列表
     * @param id 主品牌 id
     */
    @f(a = "/v2-car-getMakeListByMasterBrandId.html")
    @Cacheable(strategy = 2, maxAge = 5, timeUnit = TimeUnit.MINUTES)
    b_2<MakeListResponse> getMakesByMasterBrand(@t(a = "MasterID") long id);

    /**
     * 获取静态资源
     * @param url 资源完整地址
     */
    @f
    b_2<ApiResponse> getRemoteUrl(@w String url);

    /**
     * 获取款型信息（详细）
     * @param carIds 汽车款型id列表
     * @param serialId 车系id
     */
    @f(a = "/v2-car-getStyleByIds.html")
    b_2<CarDetailResponse> getStylesByIds(@t(a = "CarIDs") String carIds,
                                            @t(a = "SerialID") String serialId);

    /**
     * 获取车系口碑列表
     * @param serialId 车系id
     * @param page 页数
     * @param pageSize 单页数量
     */
    @f(a = "/v3-prise-getPraiseListBySerialID.html")
    b_2<PraiseListPage> getPraiseList(@t(a = "SerialID") String serialId,
                                        @t(a = "Page") String page,
                                        @t(a = "PageSize") int pageSize);

    /**
     * 获取降价信息
     *
     * @param manualOrderType 排序方式
     * @param serialId        车系id
     * @param cityId          城市id
     * @param pageIndex       页码
     * @param pageSize        单次请求数量
     */
    @f(a = "/v2-price-decline.html")
    b_2<DepreciateListResponse> getPriceDeclineList(@t(a = "serialId") String serialId, @t(a = "cityId") String cityId, @t(a = "orderType") int manualOrderType, @t(a = "pageIndex") int pageIndex, @t(a = "pageSize") int pageSize);

    /**
     * 获取车系口碑列表
     *
     * @param serialId 车系id
     * @param page     拉取页码
     * @param pageSize 单页数量
     * @param rate     评价类型
     */
    @f(a = "/v3-prise-getPraiseListBySerialID.html")
    b_2<PraiseList> getPraiseListByRate(@t(a = "serialID") String serialId,
                                          @t(a = "page") String page,
                                          @t(a = "pageSize") int pageSize,
                                          @t(a = "rate") String rate);

    /**
     * 获取车系详情
     * @param serialId 车系id
     * @param cityId 城市id
     * @param all 是否获取全部
     */
    @f(a = "/v2-car-getInfoAndListById.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    b_2<CarSeriesResponse> getInfoAndModelList(@t(a = "SerialID") String serialId,
                                                 @t(a = "city_id") String cityId,
                                                 @t(a = "all") String all);

    /**
     * 获取手机验证码
     * @param mobile 手机号
     */
    @f(a = "/autoloan-getvalidcode.html")
    b_2<ApiResponse> getValidCode(@t(a = "mobile") String mobile);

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
    @f(a = "/autoloan-financeList.html")
    b_2<CarListResponse> getFinanceList(@t(a = "carid") String carId,
                                         @t(a = "carprice") String price,
                                         @t(a = "cityid") String cityId,
                                         @t(a = "downpaymentrate") float downPaymentRate,
                                         @t(a = "repaymentperiod") int repaymentPeriod,
                                         @t(a = "pageindex") int pageIndex,
                                         @t(a = "pagesize") int pageSize);

    /**
     * 按分类获取车系图片
     * @param serialId 车系id
     * @param carId 车款id
     * @param colorId 颜色id
     * @param secondType 图片分类
     * @param page 拉取页码
     * @param pageSize 拉取单页大小
     */
    @f(a = "/v2-car-getCategoryImageList.html")
    @Cacheable(strategy = 8, maxAge = 30, timeUnit = TimeUnit.SECONDS)
    b_2<CategoryImageList> getCategoryImageList(@t(a = "SerialID") String serialId,
                                                  @t(a = "CarID") String carId,
                                                  @t(a = "ColorID") String colorId,
                                                  @t(a = "ImageID") String secondType,
                                                  @t(a = "Page") String page,
                                                  @t(a = "PageSize") int pageSize);

    /**
     * 提交二手车置换信息
     * @param channelId 业务渠道id
     * @param locationId 城市id
     * @param location 所在地
     * @param mobile 联系电话号码
     * @param valuationCarId 评估车款id
     * @param valuationCarName 评估车型名称
     */
    @f(a = "/displace-ttpc.html")
    b_2<ApiResponse> submitDisplaceValuation(@t(a = "channelid") String channelId,@t(a = "locationid") String locationId,
                                               @t(a = "location") String location,
                                               @t(a = "mobile") String mobile,
                                               @t(a = "valuationcarid") String valuationCarId,
                                               @t(a = "valuationcarname") String valuationCarName);

    /**
     * 添加我的关注
     */
    @f(a = "/v1-Collect-add.html")
    b_2<ApiResponse> addCollect(
            @t(a = "deviceToken") String deviceToken,
            @t(a = "cityID") String cityID,
            @t(a = "cityName") String cityName,
            @t(a = "serialID") String serialID,
            @t(a = "serialName") String serialName,
            @t(a = "carID") String carID,
            @t(a = "carName") String carName,
            @t(a = "carImage") String carImage,
            @t(a = "carYearType") String carYearType
    );

    /**
     * 删除我的关注数据
     * @param options 参数项
     */
    @f(a = "/v1-Collect-del.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    b_2<ApiResponse> deleteCollect(@u Map<String, String> options);

    /**
     * 获取关注数据
     */
    @f(a = "/v1-collect-alllist.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    b_2<CollectListResponse> getCollectList();

    /**
     * 获取车款信息
     * @param carId 车款id
     * @param cityID 城市id
     */
    @f(a = "/v2-car-getStyleInfoById.html")
    @Cacheable(strategy = 2, maxAge = 5, timeUnit = TimeUnit.MINUTES)
    b_2<StyleInfoResponse> getStyleInfo(@t(a = "CarID") String carId, @t(a = "cityID") String cityID);

    /**
     * 获取降价信息
     *
     * @param serialId 车系id
     * @param carId    车款id
     * @param cityId   城市id
     */
    @f(a = "/v2-price-decline.html")
    b_2<DepreciateListResponse> getPriceDeclineByCar(@t(a = "serialId") String serialId, @t(a = "carId") String carId, @t(a = "cityId") String cityId);

    /**
     * 获取降价详情
     *
     * @param serialId 车系id
     * @param carId    车款id
     * @param newsId   资讯id
     */
    @f(a = "/v2-price-details.html")
    b_2<PriceDetailResponse> getPriceDetails(@t(a = "serialId") String serialId, @t(a = "carId") String carId, @t(a = "newsId") String newsId);

    /**
     * 提交询底价信息
     *
     * @param options 可选参数
     */
    @f(a = "/submit-lowprice.html")
    b_2<ApiResponse> submitLowPrice(@u Map<String, String> options);

    /**
     * 获取标签数据列表
     */
    @f(a = "/v1-tags-alllist.html")
    b_2<TagListResponse> getTagList();

    /**
     * 获取某个标签下的车辆列表
     *
     * @param pageIndex 页码
     * @param tagId     标签id
     */
    @f(a = "/v1-tags-carlist.html")
    b_2<CarListResponse3> getTagCarList(@t(a = "pindex") int pageIndex, @t(a = "tid") String tagId);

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
    @f(a = "/v2-xuanche-getChooseCar.html")
    b_2<ChooseCarResponse> getChooseCarList(@t(a = "price") String price, @t(a = "model_level") String modelLevel, @t(a = "country") String country, @t(a = "construct") String construct, @t(a = "config") String config, @t(a = "exhaust") String exhaust, @t(a = "fuel_type") String fuelType, @t(a = "drive_type") String driveType, @t(a = "transmission_type") String transmissionType, @t(a = "seat_num") String seatNum, @t(a = "page") int page, @t(a = "page_size") int pageSize, @t(a = "price_order") String priceOrder, @t(a = "get_count") int getCount);

    /**
     * 获取新能源车列表
     * @param configId 筛选条件
     * @param orderBy 排序
     * @param pageIndex 页码
     * @param pageSize 分页大小
     */
    @f(a = "/v2-Carpick-getEnergyList.html")
    b_2<CarListResponse2> getEnergyList(@t(a = "p") String configId,
                                          @u Map<String, Integer> orderBy,
                                          @t(a = "page") int pageIndex,
                                          @t(a = "pagesize") int pageSize);

    /**
     * 获取car及相关信息列表
     *
     * @param cfgId    筛选条件
     * @param order    排序条件
     * @param pageNo   页码
     * @param pageSize 每页显示车系条数
     */
    @f(a = "/v2-carpick-alllist.html")
    b_2<CarListResponse2> getCarpickList(@t(a = "p") String cfgId,
                                          @u Map<String, Integer> order,
                                          @t(a = "page") int pageNo,
                                          @t(a = "pagesize") int pageSize);

    /**
     * 计算器-车款信息
     */
    @f(a = "/v1-car-calcinfo.html")
    b_2<JSONObject> fetchCalcInfo();

    /**
     * 获取车款配色
     * @param serialId 车系id
     */
    @f(a = "/v2-car-getModelImageYearColor.html")
    b_2<CarColorResponse> getModelImageYearColor(@t(a = "SerialID") String serialId);

    /**
     * 获取城市列表
     * @param provinceId 省份id
     */
    @f(a = "/v1-city-alllist.html")
    @Cacheable(strategy = 2, maxAge = 10, timeUnit = TimeUnit.MINUTES)
    b_2<CityListResponse> getCityList(@t(a = "provinceid") String provinceId);

    /**
     * 获取经销商列表信息
     * @param carId 车款id
     * @param cityId 城市cityID
     */
    @f(a = "/v2-dealer-alllist.html")
    b_2<DealerListResponse> getDealerList(@t(a = "carId") String carId, @t(a = "cityId") String cityId);

    /**
     * 获取车系图片
     * @param serialId 车系id
     * @param carId 车款id
     * @param colorId 颜色id
     */
    @f(a = "/v2-car-getImageList.html")
    b_2<CarPictureResponse> getImageList(@t(a = "SerialID") String serialId,
                                           @t(a = "CarID") String carId,
                                           @t(a = "ColorID") String colorId);

    /**
     * 获取结果列表
     */
    @f(a = "/v1-result-alllist.html")
    b_2<ResultListResponse> getResultList();

    /**
     * 获取参数配置列表
     */
    @f(a = "/v2-car-getParameterList.html")
    b_2<CompareConfigResponse> getParameterList();

    /**
     * 获取评价标签
     * @param type 评分类型
     * @param serialId 车系id
     */
    @f(a = "/v3-prise-getRateConf.html")
    b_2<CategoryResponse> getRateConf(@t(a = "type") String type, @t(a = "serialID") String serialId);

    /**
     * 获取车系口碑概况
     * @param serialId 车系id
     */
    @f(a = "/v3-prise-getPraiseIndex.html")
    b_2<PraiseIndex> getPraiseIndex(@t(a = "serialID") String serialId);

    /**
     * 获取口碑详情
     * @param praiseId 口碑id
     */
    @f(a = "/v3-prise-getPriseDetail.html")
    b_2<PraiseDetail3> getPraiseDetail(@t(a = "PraiseID") String praiseId);

    /**
     * 提交口碑
     * @param carId 车款id
     * @param comment 口碑内容
     * @param rate 评分
     */
    @e
    @o(a = "/v3-prise-addPraise.html")
    b_2<PraiseResult> addPraise(@a.b.c(a = "carId") String carId,
                                               @a.b.c(a = "comment") String comment,
                                               @a.b.c(a = "rate") String rate);

    /**
     * 获取热销榜日期列表
     */
    @f(a = "/v1-rexiao-datelist.html")
    b_2<SalesDateListResponse> getDateList();

    /**
     * 获取车系信息
     * @param serialId 车系id
     */
    @f(a = "/v2-car-getModelById.html")
    b_2<CarSeriesResponse> getModelInfo(@t(a = "SerialID") String serialId);

    /**
     * 获取车型标签
     * @param modelId 车型id
     * @param cityId 城市id
     */
    @f(a = "/v3-xuanche-getTag.html")
    b_2<CarTagResponse> getTags(@t(a = "modelID") String modelId,
                                          @t(a = "cityID") String cityId);

    /**
     * 获取主品牌列表
     */
    @f(a = "/v2-car-getMasterBrandList.html")
    @Cacheable(strategy = 2, maxAge = 5, timeUnit = TimeUnit.MINUTES)
    b_2<MasterBrandListResponse> getMasterBrandList();

    /**
     * 获取竞品车系列表
     * @param seriesId 车系id
     */
    @f(a = "/v2-car-getCompetListBYSerialID.html")
    b_2<CompetitorListResponse> getCompetList(@t(a = "SerialID") String seriesId);

    /**
     * 获取口碑功能开关
     */
    @f(a = "/v3-prise-getSwitch.html")
    b_2<PraiseSwitch> getPraiseSwitch();

    /**
     * 获取底部链接
     * @param carId 车辆id
     */
    @f(a = "/v3-CwzConfig-bottomlink.html")
    b_2<BottomLinkResponse> getBottomLinks(@t(a = "car_id") String carId);

    /**
     * 获取选车筛选条件配置
     */
    @f(a = "/v2-xuanche-getQueryConfig.html")
    b_2<QueryConfigResponse> getQueryConfig();

    /**
     * 提交车辆分期申请
     * @param options 可选参数
     */
    @f(a = "/v1-submit-autoloan.html")
    b_2<ApiResponse> submitAutoloan(@u Map<String, String> options);

    /**
     * 推送事件数据
     * @param refParams 事件参数
     */
    @o(a = "/v1-event-push.html")
    b_2<ApiResponse> pushEvent(@t(a = "refparams") String refParams);

    /**
     * 新车入口展示数据
     */
    @f(a = "/v2-car-getModelEntranceInfo.html")
    b_2<ModelEntrance> getModelEntranceInfo();

    /**
     * 获取导购链接
     */
    @f(a = "/v1-link-tkesc.html")
    b_2<JSONObject> getTkescLink();
}
