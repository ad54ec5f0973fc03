/*
 * Retrofit interface of GET calls; each returns a Call that sends nothing until the caller
 * executes or enqueues it. Goods, categories and share orders share the ListModel wrapper, and the
 * other answers have their own models.
 */
package com.dratetia.libraries.clwelfare.api;

import com.dratetia.libraries.clwelfare.model.ActivityModel;
import com.dratetia.libraries.clwelfare.model.CategoryEntity;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.model.RecommendModel;
import com.dratetia.libraries.clwelfare.model.SearchHintModel;
import com.dratetia.libraries.clwelfare.model.ShareOrderEntity;
import com.dratetia.libraries.clwelfare.model.ToolbarMenuModel;
import com.dratetia.support.network.ServiceConfig;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The welfare shop's server.
 */
@ServiceConfig(name = "http://welfare.example/", path = "http://welfare-pre.example/", group = "http://welfare-test.example/")
public interface WelfareApi {

    @GET("search/hint")
    Call<SearchHintModel> getSearchHint();

    @GET("toolbar/menu")
    Call<ToolbarMenuModel> getToolbarMenu();

    @GET("goods/recommend")
    Call<RecommendModel> getRecommendations(@Query("activity") String currentActivity);

    @GET("activity/current")
    Call<ActivityModel> getCurrentActivity();

    /**
     * Goods filtered by category_id, type, special_id, keyword, price_min and price_max (each
     * optional).
     */
    @GET("goods/list")
    Call<ListModel<GoodsEntity>> getGoods(@QueryMap Map<String, String> filters);

    @GET("goods/favorites")
    Call<ListModel<GoodsEntity>> getFavorites();

    @GET("goods/cart")
    Call<ListModel<GoodsEntity>> getCart();

    @GET("category/list")
    Call<ListModel<CategoryEntity>> getCategories();

    @GET("shareorder/list")
    Call<ListModel<ShareOrderEntity>> getShareOrders();
}
