/*
 * Binds discounted car offers into ListView rows: name, actual, reference and discount prices, the
 * dealer and its sale region, plus two buttons. setItems copies the models into the adapter's list
 * and triggers a redraw; getView fills a DepreciateHolder kept as the row's tag. The ask-price
 * button opens AskFloorPriceActivity for the row's car and the buy-car button opens
 * CarExpenseCalculatorActivity with it.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarDepreciateModel;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.CarExpenseCalculatorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 贬值车款Adapter
 */
public class DepreciateAdapter2 extends BaseAdapter {

    private Context context;
    private List<CarDepreciateModel> items = new ArrayList<CarDepreciateModel>();
    private LayoutInflater inflater;
    private String referSource;
    private String referPage;

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public DepreciateAdapter2(Context context, String referSource, String referPage) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.referSource = referSource;
        this.referPage = referPage;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns the live list; edits made through it are not announced to the view.
     */
    public List<CarDepreciateModel> getItems() {
        return items;
    }

    public void setItems(List<CarDepreciateModel> models) {
        this.items.clear();
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CarDepreciateModel getModel(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DepreciateHolder holder;
        View newView;
        // One inflation per row view; later binds reuse the cached child views.
        if (convertView == null) {
            newView = inflater.inflate(R.layout.bj_row_car_depreciate_list, null);
            holder = new DepreciateHolder();

            holder.carNameView = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_carname);
            holder.actPriceView = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_rprice);
            holder.referPriceView = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_gprice);
            holder.favPriceView = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_dprice);
            holder.storeView = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_store);
            holder.saleRegionView = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_saleRegion);

            holder.askPriceButton = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_askprice);
            holder.buyCarButton = (TextView) newView.findViewById(R.id.bj_carinfo_depreciate_list_item_buycar);

            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (DepreciateHolder) newView.getTag();
        }

        final CarDepreciateModel model = items.get(position);
        holder.carNameView.setText(model.getCarName());
        // Prices are shown as the model's value followed by "万", so a value of 12.5 becomes
        // "12.5万"; no formatting or rounding happens here.
        holder.actPriceView.setText(model.getActPrice() + "万");
        holder.referPriceView.setText(model.getReferPrice() + "万");
        // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing, so
        // the reference price is always crossed out. Because it is reapplied on each bind, the
        // paint of that TextView keeps the same flags across recycling.
        holder.referPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.favPriceView.setText(model.getFavPrice() + "万");

        // Only an is4s value of 1 adds the "4S-" prefix, turning dealer name "D" into "4S-D";
        // every other value shows the bare name.
        if (model.getIs4s() == 1) {
            holder.storeView.setText(String.format("4S-%s", model.getDealerName()));
        } else {
            holder.storeView.setText(model.getDealerName());
        }

        // The region gets the "售" prefix, so "R" appears as "售R".
        holder.saleRegionView.setText(String.format("售%s", model.getSaleRegion()));

        // New listeners are set on every bind and capture this call's model and position, so a
        // recycled row never opens the car of the item it showed before.
        holder.askPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position goes along with the car id and the fixed arguments.
                AskFloorPriceActivity.startWithCar(context, model.getCarID(), 1001, 1, "SelSec", position);
            }
        });

        holder.buyCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarExpenseCalculatorActivity.start(context, model.getCarID(), null, true);
            }
        });

        // A tap elsewhere on the row goes to the list's item click, which opens the details.

        return newView;
    }

    public static class DepreciateHolder {
        public TextView carNameView;
        public TextView actPriceView;
        public TextView referPriceView;
        public TextView favPriceView;
        public TextView storeView;
        public TextView saleRegionView;
        public TextView askPriceButton;
        public TextView buyCarButton;
    }
}
