/*
 * Base of the goods pages: onCreateView inflates the layout and keeps its header, empty note and
 * grid. onViewCreated then calls loadGoods, which sends the subclass's requestGoods and hands the
 * result to showGoods. Subclasses add their header views before calling super.onViewCreated, so
 * the header is complete when loading starts. They may override loadGoods or showGoods to delay
 * the load or reorder the goods. A failed or unusable response is shown as an empty list, which
 * brings up the empty note.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.utils.ClwelfareRouter;
import com.dratetia.libraries.clwelfare.widgets.ChepingouView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A page of goods: a header of the page's own, then the goods that its request answers as cards
 * in two columns (a tap opens the goods' shop link), or a note when there are none.
 */
public abstract class GoodsListFragment extends Fragment {

    /**
     * Set in onCreateView and null before it, so subclasses fill it from onViewCreated on.
     */
    protected LinearLayout header;
    private TextView emptyView;
    private final GoodsAdapter adapter = new GoodsAdapter();

    /** The request of this page's goods. */
    protected abstract Call<ListModel<GoodsEntity>> requestGoods();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clwelfare_fragment_goods, container, false);
        header = (LinearLayout) view.findViewById(R.id.clwelfare_goods_header);
        emptyView = (TextView) view.findViewById(R.id.clwelfare_goods_empty);
        GridView grid = (GridView) view.findViewById(R.id.clwelfare_goods_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // ClwelfareRouter.route ignores an empty or null link, so goods without a url do
                // nothing when tapped.
                ClwelfareRouter.route(getActivity(), adapter.getItem(position).getUrl());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGoods();
    }

    protected void loadGoods() {
        requestGoods().enqueue(new Callback<ListModel<GoodsEntity>>() {
            @Override
            public void onResponse(Call<ListModel<GoodsEntity>> call, Response<ListModel<GoodsEntity>> response) {
                ListModel<GoodsEntity> body = response.body();
                // Once the fragment is detached the response is dropped without touching views.
                if (isAdded()) {
                    // Anything other than a non-null body with code 0 and non-null data becomes an
                    // empty list.
                    showGoods(body != null && body.getCode() == 0 && body.data != null ? body.data : new ArrayList<GoodsEntity>());
                }
            }

            @Override
            public void onFailure(Call<ListModel<GoodsEntity>> call, Throwable t) {
                if (isAdded()) {
                    showGoods(new ArrayList<GoodsEntity>());
                }
            }
        });
    }

    protected void showGoods(List<GoodsEntity> goods) {
        // The adapter holds this list object itself, not a copy.
        adapter.goods = goods;
        adapter.notifyDataSetChanged();
        // The note shows only for an empty list; the grid stays in place either way.
        emptyView.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The filters of WelfareApi.getGoods from name, value pairs, those without a value left out. */
    protected static Map<String, String> filters(String... namesAndValues) {
        Map<String, String> filters = new HashMap<>();
        // Steps over pairs; a trailing name without a value is ignored, e.g. ("a","1","b") gives
        // {a=1}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null && !namesAndValues[i + 1].isEmpty()) {
                // A repeated name keeps its last kept value; e.g. ("a","1","b",null) gives {a=1}.
                filters.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return filters;
    }

    private class GoodsAdapter extends BaseAdapter {
        List<GoodsEntity> goods = new ArrayList<>();

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public GoodsEntity getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled card; this adapter only ever creates ChepingouView, so the cast
            // holds.
            ChepingouView card = convertView != null ? (ChepingouView) convertView : new ChepingouView(parent.getContext());
            // Passes the fragment along with the goods when binding the card.
            card.bindData(GoodsListFragment.this, getItem(position));
            return card;
        }
    }
}
