/*
 * Requests the goods of one category, passing the category id and type from its arguments as
 * filters.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;

/**
 * The goods of one category, of the category's type.
 */
public class CategoryGoodsFragment extends GoodsListFragment {

    public static CategoryGoodsFragment newInstance(String categoryId, int type) {
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);
        args.putInt("type", type);
        CategoryGoodsFragment fragment = new CategoryGoodsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        // The type is stored as an int and turned into text, so 0 becomes "0" and is still sent; a
        // null or empty category id is dropped by filters.
        return ApiFactory.create(WelfareApi.class).getGoods(filters("category_id", getArguments().getString("category_id"),
                "type", String.valueOf(getArguments().getInt("type"))));
    }
}
