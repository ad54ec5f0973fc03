/*
 * Builds the welfare home's header before the goods list starts loading: an optional search bar, a
 * headline switcher hidden until share orders arrive, then a title, all added to the inherited
 * header in that order. The share-order request and the goods load run independently. The goods
 * wait for ActivityHelper to load the current activity before the inherited request is sent. Every
 * callback checks isAdded first, since a response can arrive after the fragment has left its
 * activity.
 */
package com.dratetia.libraries.clwelfare.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.model.ShareOrderEntity;
import com.dratetia.libraries.clwelfare.ui.fragment.GoodsListFragment;
import com.dratetia.libraries.clwelfare.utils.activity.ActivityHelper;
import com.dratetia.libraries.clwelfare.widgets.AutoTextSwitcher;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The welfare home: its own search bar when the screen around it has none, the share orders'
 * titles in turn (a tap opens them), then under the title the goods, marked with the current
 * sales activity.
 */
public class WelfareMainFragment extends GoodsListFragment {

    private AutoTextSwitcher headlines;

    public static WelfareMainFragment newInstance(String title, boolean showSearchBar) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("show_search_bar", showSearchBar);
        WelfareMainFragment fragment = new WelfareMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Falls back to an empty bundle, so a fragment made without newInstance shows no search
        // bar and a null title instead of crashing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getBoolean("show_search_bar")) {
            // Passing header as parent with attachToRoot false applies its layout params; the
            // addView below attaches the bar.
            View searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.clwelfare_include_search_bar, header, false);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 opens the search page over every goods type.
                    ClwelfareContainerActivity.startByType(v.getContext(), 0);
                }
            });
            header.addView(searchBar);
        }
        headlines = new AutoTextSwitcher(getActivity());
        headlines.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView line = new TextView(getActivity());
                line.setPadding(24, 16, 24, 16);
                line.setSingleLine(true);
                return line;
            }
        });
        headlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareOrderDetailActivity.start(v.getContext());
            }
        });
        // Stays hidden until loadHeadlines has at least one title, so an empty or failed response
        // leaves no blank row.
        headlines.setVisibility(View.GONE);
        header.addView(headlines);
        TextView title = new TextView(getActivity());
        title.setPadding(24, 16, 24, 16);
        title.setTextColor(getResources().getColor(R.color.clwelfare_front_black));
        title.setText(args.getString("title"));
        header.addView(title);
        // The header views must be in place before super.onViewCreated, which starts the goods
        // load.
        loadHeadlines();
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadHeadlines() {
        ApiFactory.create(WelfareApi.class).getShareOrders().enqueue(new Callback<ListModel<ShareOrderEntity>>() {
            @Override
            public void onResponse(Call<ListModel<ShareOrderEntity>> call, Response<ListModel<ShareOrderEntity>> response) {
                ListModel<ShareOrderEntity> body = response.body();
                // getResources below needs the fragment attached. A null body, a nonzero code, or
                // null or empty data all leave the switcher hidden.
                if (isAdded() && body != null && body.getCode() == 0 && body.data != null && !body.data.isEmpty()) {
                    List<String> titles = new ArrayList<>();
                    for (ShareOrderEntity order : body.data) {
                        // Each title gets a fixed prefix, e.g. the title "X" becomes "晒单 | X".
                        titles.add("晒单 | " + order.getTitle());
                    }
                    headlines.setData(titles, Collections.singletonList(getResources().getColor(R.color.clwelfare_front_black)));
                    headlines.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListModel<ShareOrderEntity>> call, Throwable t) {
            }
        });
    }

    /** The goods come after the current activity, whose mark they carry. */
    @Override
    protected void loadGoods() {
        ActivityHelper.load(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer attached when the runnable runs, no goods request
                // is sent.
                if (isAdded()) {
                    WelfareMainFragment.super.loadGoods();
                }
            }
        });
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        // With no filter pairs the map is empty, so the goods are requested unfiltered.
        return ApiFactory.create(WelfareApi.class).getGoods(filters());
    }
}
