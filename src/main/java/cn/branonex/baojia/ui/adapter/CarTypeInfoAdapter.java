/*
 * Shows car models grouped under titles in a RecyclerView by flattening a list of (title, cars)
 * pairs into one row sequence. Each group contributes a title row followed by one row per car.
 * getItem maps a flat position back to either a title string or a car. getItemViewType derives the
 * view type from that object's class, and onCreateViewHolder and onBindViewHolder switch on that
 * type. Tapping a car row forwards the car to the listener set through setOnCarClickListener.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CompareCar;

import java.util.ArrayList;
import java.util.List;

public class CarTypeInfoAdapter extends RecyclerView.Adapter {
    private List<Pair<String, List<CompareCar>>> groups = new ArrayList<>();
    private Context context;
    private OnCarClickListener listener;

    public CarTypeInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 is a group title; every other value, including the 0 used for cars, gets a car
        // row.
        switch (viewType) {
            case 1:
                viewHolder = new GroupTitleHolder(LayoutInflater.from(context).inflate(R.layout.bj_carinfo_introduce_list_group_title, parent, false));
                break;
            default:
                viewHolder = new CarTypeHolder(LayoutInflater.from(context).inflate(R.layout.bj_include_car_type_info_layout, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                if (holder instanceof CarTypeHolder) {
                    final CarTypeHolder carTypeHolder = (CarTypeHolder) holder;
                    final CompareCar carModel = (CompareCar) getItem(position);
                    // The name line is the market year plus the 款 suffix, then the car name; the
                    // detail line joins horsepower, gear count and transmission type.
                    carTypeHolder.nameView.setText(String.format("%s款 %s", carModel.getMarket_attribute().getYear(), carModel.getCar_name()));
                    carTypeHolder.detailView.setText(String.format("%s马力 %s%s", carModel.getHorse_power(), carModel.getGear_num(), carModel.getTrans_type()));

                    carTypeHolder.guidePriceView.setText(String.format("指导价 %s", carModel.getMarket_attribute().getOfficial_refer_price()));
                    carTypeHolder.referencePriceView.setText(carModel.getMarket_attribute().getDealer_price_min());
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks.
                    carTypeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCarClick(carModel);
                            }
                        }
                    });
                }
                break;
            case 1:
                final GroupTitleHolder textViewHolder = (GroupTitleHolder) holder;
                textViewHolder.titleView.setText((String) getItem(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts one title row per group plus every car, so groups of 2 and 1 cars give 2 + 3 = 5
        // rows.
        int count = groups.size();
        for (Pair<String, List<CompareCar>> group : groups) {
            count += group.second.size();
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType = 0;
        Object item = getItem(position);
        if (item instanceof String) {
            viewType = 1;
        } else if (item instanceof CompareCar) {
            viewType = 0;
        }
        return viewType;
    }

    // Each group occupies one title row followed by its cars
    private Object getItem(int position) {
        // index holds the flat position of the current group's title, and after stepping past a
        // group it points at the next title. With groups of 2 and 1 cars, position 2 sets index to
        // 3 in the first group, then headerIndex to 0, and returns car 2 - 0 - 1 = 1. Position 4
        // passes the first group; index then becomes 5 and headerIndex 3, and it returns car 0 of
        // the second group. A position past the last row returns null.
        Object result = null;
        int index = 0;
        for (Pair<String, List<CompareCar>> group : groups) {
            if (position == index) {
                result = group.first;
                break;
            } else {
                index += group.second.size() + 1;
                if (position < index) {
                    int headerIndex = index - 1 - group.second.size();
                    result = group.second.get(position - headerIndex - 1);
                    break;
                }
            }
        }
        return result;
    }

    public void setOnCarClickListener(OnCarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given groups into this adapter's own list, so later changes to the caller's list
     * are not seen until setGroups is called again.
     */
    public void setGroups(List<Pair<String, List<CompareCar>>> groupList) {
        groups.clear();
        groups.addAll(groupList);
        notifyDataSetChanged();
    }

    public class GroupTitleHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public GroupTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.bj_car_group_title);
        }
    }

    public static class CarTypeHolder extends RecyclerView.ViewHolder {


        public TextView nameView;
        public TextView detailView;
        public TextView referencePriceView;//参考价格
        public TextView guidePriceView;

        public CarTypeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.bj_cartype_name);
            detailView = (TextView) itemView.findViewById(R.id.bj_cartype_detail);
            referencePriceView = (TextView) itemView.findViewById(R.id.bj_cartype_reference_price);
            guidePriceView = (TextView) itemView.findViewById(R.id.bj_cartype_guide_price);


            // The divider in the car row layout is made visible for every holder this adapter
            // builds.
            View divider = itemView.findViewById(R.id.bj_cartype_divider);
            divider.setVisibility(View.VISIBLE);

        }
    }

    public interface OnCarClickListener {
        void onCarClick(CompareCar car);
    }
}
