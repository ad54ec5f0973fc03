/*
 * Supplies the favourites request to the shared goods list, which does the loading, the cards and
 * the empty note.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;

/**
 * The goods the user keeps as favourites.
 */
public class FavoritesFragment extends GoodsListFragment {

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        return ApiFactory.create(WelfareApi.class).getFavorites();
    }
}
