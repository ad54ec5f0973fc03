/*
 * Requests goods bounded by the lowest and highest price in its arguments. filters drops each
 * bound that is null or empty, so with neither given the request is unfiltered.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;

/**
 * The goods whose price lies between a lowest and a highest price (either may be left out).
 */
public class PriceFragment extends GoodsListFragment {

    public static PriceFragment newInstance(String priceMin, String priceMax) {
        Bundle args = new Bundle();
        args.putString("price_min", priceMin);
        args.putString("price_max", priceMax);
        PriceFragment fragment = new PriceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        // Prices go as the text given, e.g. ("10", null) sends only price_min=10.
        return ApiFactory.create(WelfareApi.class).getGoods(filters("price_min", getArguments().getString("price_min"),
                "price_max", getArguments().getString("price_max")));
    }
}
