package com.dratetia.module.feedback.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.FeedbackListModel;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.SubmitResultModel;
import com.dratetia.module.feedback.model.UnreadCheckModel;
import com.dratetia.support.network.ServiceConfig;
import com.dratetia.support.cache.Cacheable;

import java.util.concurrent.TimeUnit;

/**
 * Service addresses are given for each environment; priority and group are read by the network support
 * library.
 */
@ServiceConfig(name = "https://feedback.service.example/", path = "https://feedback.service.example/",
        group = "http://feedback-test.service.example/", priority = 1)
public interface FeedbackApi {

    /**
     * 获取反馈信息类型选项
     *
     * @return 类型选项
     */
    @GET("feedBack/getCategories")
    @Cacheable(strategy = 2, maxAge = 1L, timeUnit = TimeUnit.DAYS)
    Call<ApiResponse<FeedbackTypeModel>> getCategories();

    /**
     * 获取反馈记录列表
     *
     * @param currentPage 当前页数
     * @param pageSize    每页数量
     * @return 反馈记录列表
     */
    @GET("feedBack/getList")
    Call<FeedbackListModel> getFeedbackList(@Query("currentPage") String currentPage,
            @Query("pageSize") String pageSize);

    /**
     * 提交反馈
     *
     * @param carNumber    车牌号
     * @param category     反馈类型
     * @param subCategory  反馈类型2
     * @param subCategory3 反馈类型3
     * @param content      反馈内容
     * @param contactInfo  联系方式
     * @param imageUrl     反馈图片url
     * @param extraInfo    各反馈页面的额外信息
     * @return 提交结果
     */
    @FormUrlEncoded
    @POST("feedBack/submit")
    Call<SubmitResultModel> submitFeedback(
                                           @Field("carNumber") String carNumber,
                                           @Field("category") String category,
                                           @Field("subCategory") String subCategory,
                                           @Field("subCategory3") String subCategory3,
                                           @Field("content") String content,
                                           @Field("contactInfo") String contactInfo,
                                           @Field("imageUrl") String imageUrl,
                                           @Field("extraInfo") String extraInfo);

    /**
     * 检查反馈的已读状态
     */
    @GET("feedBack/isReadCheck")
    Call<UnreadCheckModel> checkReadStatus();

}
