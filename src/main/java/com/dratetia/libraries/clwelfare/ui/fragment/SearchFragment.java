/*
 * Shows the keyword in the header and requests goods matching it, adding type and price filters
 * when they were given. All four arguments are text, and any null or empty one is left out of the
 * request.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;

/**
 * The goods found by a keyword, narrowed by a goods type and a price range when they are given.
 */
public class SearchFragment extends GoodsListFragment {

    public static SearchFragment newInstance(String keyword) {
        // Keyword only: the type and prices stay null and send no filter.
        return newInstance(keyword, null, null, null);
    }

    public static SearchFragment newInstance(String keyword, String searchType, String priceMin, String priceMax) {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("type", searchType);
        args.putString("price_min", priceMin);
        args.putString("price_max", priceMax);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView keyword = new TextView(getActivity());
        keyword.setPadding(24, 16, 24, 16);
        keyword.setTextColor(getResources().getColor(R.color.clwelfare_front_black));
        // A fixed prefix goes before the keyword.
        keyword.setText("搜索：" + getArguments().getString("keyword"));
        header.addView(keyword);
        // The header goes in first, then super starts the load.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        Bundle args = getArguments();
        return ApiFactory.create(WelfareApi.class).getGoods(filters("keyword", args.getString("keyword"), "type", args.getString("type"),
                "price_min", args.getString("price_min"), "price_max", args.getString("price_max")));
    }
}
