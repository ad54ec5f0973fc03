/*
 * Shows the cars of a price-cut offer in a ListView, each row in gift mode or price mode according
 * to one display mode shared by all rows. setData replaces the items, the mode and the gift text
 * together and triggers a redraw; getView reads them per row through a DepreciateCarHolder cached
 * as the row's tag. The ask-low-price button packs the row's dealer into a JSON list and opens
 * AskFloorPriceActivity with it.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.DealerInfo;
import cn.branonex.baojia.model.YiCheCarModel;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 降价详情车款Adapter
 */
public class DepreciateCarAdapter extends BaseAdapter {

    private Context context;
    private List<YiCheCarModel> items = new ArrayList<YiCheCarModel>();
    private LayoutInflater inflater;
    /**
     * Mode and gift text start as "0" and empty, so before setData every row uses the price
     * layout.
     */
    private String displayMode = "0";
    private String giftText = "";

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public DepreciateCarAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The mode must be a decimal integer string, because getView parses it on each bind; null or
     * text such as "a" makes that parse throw.
     */
    public void setData(List<YiCheCarModel> data, String mode, String gift) {
        items.clear();
        items.addAll(data);
        this.displayMode = mode;
        this.giftText = gift;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public YiCheCarModel getModel(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DepreciateCarHolder holder;
        View newView;
        if (convertView == null) {
            newView = inflater.inflate(R.layout.bj_row_depreciate_detail_car_list_item, null);
            holder = new DepreciateCarHolder();

            holder.carNameView = (TextView) newView.findViewById(R.id.car_name);
            holder.giftsLayout = (LinearLayout) newView.findViewById(R.id.gifts_layout);
            holder.presentView = (TextView) newView.findViewById(R.id.present);
            holder.priceLayout = (LinearLayout) newView.findViewById(R.id.price_layout);

            holder.nowPriceView1 = (TextView) newView.findViewById(R.id.nowPrice1);
            holder.nowPriceView2 = (TextView) newView.findViewById(R.id.nowPrice2);
            holder.beforePriceView = (TextView) newView.findViewById(R.id.beforePrice);
            holder.depPriceView = (TextView) newView.findViewById(R.id.depPrice);

            holder.askLowPriceButton = (TextView) newView.findViewById(R.id.askLowPriceBtn);

            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (DepreciateCarHolder) newView.getTag();
        }

        final YiCheCarModel model = items.get(position);
        // The title joins show name, a space, car name, year type and "款", so parts "A", "B", "C"
        // give "A BC款".
        holder.carNameView.setText(model.getCsShowName() + " " + model.getCarName() + model.getCarYearType() + "款");

        // Mode 1 shows the gift text and hides the prices; any other number shows the price layout
        // and hides the gifts. Both layouts are set either way, so a recycled row switches mode
        // correctly.
        if (Integer.valueOf(displayMode) == 1) {
            holder.giftsLayout.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.GONE);
            holder.presentView.setText(giftText);
        } else {
            holder.giftsLayout.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.VISIBLE);
        }

        // The price views are filled in both modes, including when their layout is hidden.
        holder.nowPriceView1.setText(model.getSalePrice() + "万");
        holder.nowPriceView2.setText(model.getSalePrice() + "万");
        holder.beforePriceView.setText(model.getCarReferPrice() + "万");
        // setFlags replaces all paint flags with strike-through alone, crossing out the old price.
        holder.beforePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.depPriceView.setText(model.getFavorablePrice() + "万");

        holder.askLowPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element dealer list is built from this row's vendor id, dealer name and
                // city id, each turned into a string, and Gson then serialises it as a JSON array.
                List<DealerInfo> dealerItems = new ArrayList<DealerInfo>();
                dealerItems.add(new DealerInfo(String.valueOf(model.getVendorId()),model.getDealerName(),
                        String.valueOf(model.getCiytID())));
                String dealerInfos = JsonUtils.getGson().toJson(dealerItems);
                // Car and city ids become strings by concatenation with "", and the row position
                // is passed last.
                AskFloorPriceActivity.startWithDealer(context,model.getCarId() + "", model.getCiytID() + "",
                        model.getCItyName(), dealerInfos, "SelSec",position);
            }
        });

        return newView;
    }

    public static class DepreciateCarHolder {
        public TextView carNameView;
        public LinearLayout giftsLayout;
        public TextView presentView;
        public LinearLayout priceLayout;
        public TextView nowPriceView1;
        public TextView nowPriceView2;
        public TextView beforePriceView;
        public TextView depPriceView;
        public TextView askLowPriceButton;
    }
}
