/*
 * Fills the shared goods list from the cart request; the base class handles loading, display and
 * the empty note.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;

/**
 * The goods in the user's cart.
 */
public class CartFragment extends GoodsListFragment {

    public static CartFragment newInstance() {
        // The cart request takes no input, so no arguments are set.
        return new CartFragment();
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        return ApiFactory.create(WelfareApi.class).getCart();
    }
}
