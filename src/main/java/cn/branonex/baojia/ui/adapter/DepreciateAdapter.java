/*
 * Lists price-reduction offers, one row per CarDepreciateModel, showing the car name, the actual
 * and favPrice amounts, a struck-through reference price, the dealer and the sale region. Each row
 * has three taps: an ask-price button and a loan-calculator button that open those screens for the
 * row's car, and the row itself, which opens the offer details with the source values given to
 * setData. Every tap also logs an EventLogger event. setData replaces the whole list and rebinds
 * it.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarDepreciateModel;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.CarExpenseCalculatorActivity;
import cn.branonex.baojia.ui.DepreciateDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class DepreciateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The adapter's own copy of the rows, filled only through setData.
     */
    private List<CarDepreciateModel> models = new ArrayList<>();
    /**
     * Forwarded unchanged to the details screen on row taps; null until setData is first called.
     */
    private String sourceTag;
    private String sourceExtra;

    public DepreciateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.bj_row_car_depreciate_list, parent, false);
        return new DepreciateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only one view type exists, so this check holds for every holder made by
        // onCreateViewHolder.
        if (holder instanceof DepreciateViewHolder) {
            DepreciateViewHolder viewHolder = (DepreciateViewHolder) holder;
            final CarDepreciateModel model = models.get(position);
            viewHolder.carNameView.setText(model.getCarName());
            // Prices are shown as given with the 万 (ten thousand) unit appended; no formatting or
            // rounding happens here.
            viewHolder.actPriceView.setText(model.getActPrice() + "万");
            viewHolder.referPriceView.setText(model.getReferPrice() + "万");
            // setFlags replaces all paint flags, so anti-aliasing is set together with the
            // strike-through; it is reapplied on every bind of a reused holder.
            viewHolder.referPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.favPriceView.setText(model.getFavPrice() + "万");
            // An is4s value of exactly 1 prefixes the dealer name with 4S-; any other value shows
            // the bare name.
            if (model.getIs4s() == 1) {
                viewHolder.dealerView.setText(String.format("4S-%s", model.getDealerName()));
            } else {
                viewHolder.dealerView.setText(model.getDealerName());
            }
            viewHolder.saleRegionView.setText(String.format("售%s", model.getSaleRegion()));

            viewHolder.askPriceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the fixed source "SerSaleSec" rather than sourceTag, plus the position
                    // captured at bind time.
                    AskFloorPriceActivity.startWithCar(context, model.getCarID(), 1000, 1, "SerSaleSec", position);
                    EventLogger.logEventWithValue(context, "604_jiangjia", "询底价");
                }
            });
            viewHolder.buyCarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarExpenseCalculatorActivity.start(context, model.getCarID(), null, true);
                    EventLogger.logEventWithValue(context, "604_jiangjia", "贷款");
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source fields are read when tapped, so they reflect the most recent
                    // setData call; the position is the one captured at bind time.
                    DepreciateDetailsActivity.start(context, model.getSerialID(), model.getCarID(), model.getNewsID(), sourceTag, sourceExtra, position);
                    EventLogger.logEventWithValue(context, "604_jiangjia", "列表点击");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Clears and copies so later changes to the caller's list do not reach the adapter, then
     * rebinds every row.
     */
    public void setData(List<CarDepreciateModel> models, String sourceTag, String sourceExtra) {
        this.models.clear();
        this.models.addAll(models);
        this.sourceTag = sourceTag;
        this.sourceExtra = sourceExtra;
        notifyDataSetChanged();
    }

    public static class DepreciateViewHolder extends RecyclerView.ViewHolder {

        private TextView carNameView;
        private TextView actPriceView;
        private TextView referPriceView;
        private TextView favPriceView;
        private TextView dealerView;
        private TextView saleRegionView;
        private TextView askPriceButton;
        private TextView buyCarButton;

        public DepreciateViewHolder(View itemView) {
            super(itemView);

            carNameView = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_carname);
            actPriceView = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_rprice);
            referPriceView = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_gprice);
            favPriceView = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_dprice);
            dealerView = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_store);
            saleRegionView = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_saleRegion);
            askPriceButton = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_askprice);
            buyCarButton = (TextView) itemView.findViewById(R.id.bj_carinfo_depreciate_list_item_buycar);
        }
    }
}
