/*
 * Lists the goods of one special by its id. When show_bottom is "1", it appends a button to the
 * root view that leads to the welfare home. showGoods is overridden to move the goods whose id
 * matches first_goods_id to the front before the base class displays them.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.ui.ClWelfareActivity;
import com.dratetia.support.network.ApiFactory;

import java.util.List;

import retrofit2.Call;

/**
 * A special (a themed set of goods): its goods, the one it was opened from first; with
 * showbottom "1", a button at the bottom leads on to the welfare home.
 */
public class SpecialFragment extends GoodsListFragment {

    public static SpecialFragment newInstance(String specialId, String firstGoodsId, String showBottom) {
        Bundle args = new Bundle();
        args.putString("special_id", specialId);
        args.putString("first_goods_id", firstGoodsId);
        args.putString("show_bottom", showBottom);
        SpecialFragment fragment = new SpecialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any other value, null included, adds no button; the button goes after the layout's
        // existing children.
        if ("1".equals(getArguments().getString("show_bottom"))) {
            Button more = new Button(getActivity());
            more.setText("更多福利");
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClWelfareActivity.start(v.getContext());
                }
            });
            ((ViewGroup) view).addView(more);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected Call<ListModel<GoodsEntity>> requestGoods() {
        return ApiFactory.create(WelfareApi.class).getGoods(filters("special_id", getArguments().getString("special_id")));
    }

    @Override
    protected void showGoods(List<GoodsEntity> goods) {
        String firstId = getArguments().getString("first_goods_id");
        // Example: ids [A,B,C] with first_goods_id B: remove(1) returns B and add(0,B) gives
        // [B,A,C].
        for (int i = 0; i < goods.size(); i++) {
            if (firstId != null && firstId.equals(goods.get(i).getId())) {
                // Reorders the given list in place; the adapter then holds this same list.
                goods.add(0, goods.remove(i));
                // Only the first match moves; with no match or a null id the order is unchanged.
                break;
            }
        }
        super.showGoods(goods);
    }
}
