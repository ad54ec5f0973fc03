/*
 * Puts a keyword box and a button in the header, then lists the goods of its type and price range.
 * type() turns type 0 into null, so it adds no filter. A search with a keyword opens a new search
 * screen. It passes the keyword alone when neither type nor price is set, otherwise the keyword
 * with the same type and prices.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.ui.ClwelfareContainerActivity;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;

/**
 * The search page of a goods type (0: every type, as the welfare search bar opens it): a keyword
 * box that searches within the type and price range, above the goods of that type and range.
 */
public class PriceRangeFragment extends GoodsListFragment {

    public static PriceRangeFragment newInstance(int type) {
        // No price bounds: getString then returns null for both, and filters drops them.
        return newInstance(type, null, null);
    }

    public static PriceRangeFragment newInstance(int type, String priceMin, String priceMax) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("price_min", priceMin);
        args.putString("price_max", priceMax);
        PriceRangeFragment fragment = new PriceRangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LinearLayout searchBox = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        input.setHint("要啥搜一搜");
        input.setSingleLine(true);
        // Width 0 with weight 1 lets the input take whatever room the button leaves in the row.
        searchBox.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(getActivity());
        search.setText("搜索");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = input.getText().toString().trim();
                // A blank or spaces-only entry does nothing.
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                // Example: type 0 with no prices calls startBySearch with the keyword alone; type
                // 3 passes "3" and both prices, each null when unset.
                if (type() == null && TextUtils.isEmpty(args.getString("price_min"))
                        && TextUtils.isEmpty(args.getString("price_max"))) {
                    ClwelfareContainerActivity.startBySearch(v.getContext(), keyword);
                } else {
                    ClwelfareContainerActivity.startBySearchAndPrice(v.getContext(), keyword, type(),
                            args.getString("price_min"), args.getString("price_max"));
                }
            }
        });
        searchBox.addView(search);
        header.addView(searchBox);
        // The header is complete before super starts the goods load.
        super.onViewCreated(view, savedInstanceState);
    }

    private String type() {
        int type = getArguments().getInt("type");
        // 0 stands for every type and yields null; e.g. 5 yields "5".
        return type == 0 ? null : String.valueOf(type);
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        return ApiFactory.create(WelfareApi.class).getGoods(filters("type", type(),
                "price_min", getArguments().getString("price_min"), "price_max", getArguments().getString("price_max")));
    }
}
