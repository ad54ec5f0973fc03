/*
 * Lists share orders from a single request sent in onCreateView. The adapter reads the orders
 * field, and a successful response replaces its contents and notifies the adapter. A failed or
 * unusable response leaves the list as it was. Each row binds the tag text and colour, title,
 * content and picture into a reused or newly inflated item layout.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.model.ShareOrderEntity;
import com.dratetia.libraries.clwelfare.widgets.ShareOrderTagTextView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The selected share orders: each with its coloured tag, title, text and picture.
 */
public class ShareOrderListFragment extends Fragment {

    /**
     * Shared with the adapter below, which indexes it by row position.
     */
    private final List<ShareOrderEntity> orders = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public ShareOrderEntity getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row; every view is bound again below, so no values are left from
            // an earlier order.
            View item = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.clwelfare_item_shareorder, parent, false);
            ShareOrderEntity order = getItem(position);
            ShareOrderTagTextView tag = (ShareOrderTagTextView) item.findViewById(R.id.clwelfare_shareorder_item_tag);
            tag.setText(order.getTag());
            // Color.parseColor throws on a null or unknown colour string, and any exception falls
            // back to colour 0.
            try {
                tag.setBGColor(Color.parseColor(order.getTag_color()));
            } catch (Exception e) {
                tag.setBGColor(0);
            }
            ((TextView) item.findViewById(R.id.clwelfare_shareorder_item_title)).setText(order.getTitle());
            ((TextView) item.findViewById(R.id.clwelfare_shareorder_item_content)).setText(order.getContent());
            // Passes the fragment, the picture url, the target view and a default goods drawable.
            ImageLoader.load(ShareOrderListFragment.this, order.getPicture(),
                    (ImageView) item.findViewById(R.id.clwelfare_shareorder_item_picture), R.drawable.clwelfare_icon_default_goods);
            return item;
        }
    };

    public static ShareOrderListFragment newInstance() {
        return new ShareOrderListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        ApiFactory.create(WelfareApi.class).getShareOrders().enqueue(new Callback<ListModel<ShareOrderEntity>>() {
            @Override
            public void onResponse(Call<ListModel<ShareOrderEntity>> call, Response<ListModel<ShareOrderEntity>> response) {
                ListModel<ShareOrderEntity> body = response.body();
                if (isAdded() && body != null && body.getCode() == 0 && body.data != null) {
                    // Cleared first, so a repeated response replaces the rows rather than adding
                    // more.
                    orders.clear();
                    orders.addAll(body.data);
                    adapter.notifyDataSetChanged();
                }
            }

            // A failure keeps whatever is already shown.
            @Override
            public void onFailure(Call<ListModel<ShareOrderEntity>> call, Throwable t) {
            }
        });
        return list;
    }
}
