/*
 * Lists car search results in a RecyclerView as groups, each flattened into a title row holding
 * the group name followed by one row per spec item. getItem walks the groups to turn a flat
 * position into a group name or a spec item, and getItemViewType maps those to types 1 and 2. The
 * create and bind methods switch on those types. Tapping a spec row opens BaojiaContainerActivity
 * for that spec's id. The model list passed to setCarTypes is held by reference.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.FindCarResultTypeModel;
import cn.branonex.baojia.ui.BaojiaContainerActivity;

import java.util.List;

public class FindCarResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FindCarResultTypeModel> carTypes;

    public FindCarResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 1 and 2 get a holder; any other type leaves viewHolder as null.
        switch (viewType) {
            case 1:
                viewHolder = new TitleHolder(LayoutInflater.from(context).inflate(R.layout.bj_find_car_result_car_type_title, parent, false));
                break;
            case 2:
                viewHolder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.bj_find_car_result_car_type_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 1:
                final TitleHolder titleHolder = (TitleHolder) holder;
                String title = (String) getItem(position);
                titleHolder.titleView.setText(title);
                break;
            case 2:
                final ItemHolder itemHolder = (ItemHolder) holder;
                final FindCarResultTypeModel.FindCarResultTypeDetailModel detail = (FindCarResultTypeModel.FindCarResultTypeDetailModel) getItem(position);
                // Empty fields clear the view's text, so a recycled holder does not show text
                // from the previous item.
                if(!TextUtils.isEmpty(detail.getName())) {
                    itemHolder.nameView.setText(detail.getName());
                } else {
                    itemHolder.nameView.setText("");
                }
                if(!TextUtils.isEmpty(detail.getDescription())) {
                    itemHolder.descriptionView.setText(detail.getDescription());
                } else {
                    itemHolder.descriptionView.setText("");
                }
                if(!TextUtils.isEmpty(detail.getPrice())) {
                    itemHolder.priceView.setText(detail.getPrice());
                } else {
                    itemHolder.priceView.setText("");
                }
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spec id and the flat adapter position captured at bind time are
                        // passed as strings, together with the fixed source tag "homeMagic".
                        BaojiaContainerActivity.start(context, String.valueOf(detail.getId()), String.valueOf(position), "homeMagic");

                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null model list means no rows. Otherwise there is one title per group plus all spec
        // items, so groups with 3 and 2 items give 2 + 5 = 7 rows.
        int count = 0;
        if (carTypes == null) {
            count = 0;
        } else {
            count = carTypes.size();
            for (FindCarResultTypeModel model : carTypes) {
                count += model.getSpecitems().size();
            }
        }
        return count;

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is returned only when getItem finds nothing for the position.
        int viewType = 0;
        Object item = getItem(position);
        if (item instanceof String) {
            viewType = 1;
        } else if (item instanceof FindCarResultTypeModel.FindCarResultTypeDetailModel) {
            viewType = 2;
        }
        return viewType;
    }

    // Each group occupies one title row followed by its spec items
    private Object getItem(int position) {
        // index tracks the flat position of the current group's title. With groups of 3 and 2
        // items, position 5 first skips the first group, which sets index to 4. It then matches no
        // title at 4, index becomes 7 and headerIndex 4, and item 5 - 4 - 1 = 0 of the second
        // group is returned.
        int index = 0;
        Object item = null;
        // The position one past the last row returns null before the groups are walked. When the
        // list is null the count is 0, so position 0 also stops here.
        if (position == getItemCount()) {
            return item;
        }
        for (FindCarResultTypeModel model : carTypes) {
            if (position == index) {
                item = model.getGroupname();
                break;
            } else {
                index += model.getSpecitems().size() + 1;
                if (position < index) {
                    int headerIndex = index - 1 - model.getSpecitems().size();
                    item = model.getSpecitems().get(position - headerIndex - 1);
                    break;
                }
            }
        }
        return item;
    }

    public void setCarTypes(List<FindCarResultTypeModel> carTypes) {
        // The caller's list is kept by reference, so later changes to it appear in the rows only
        // after a notify call.
        this.carTypes = carTypes;
        notifyDataSetChanged();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.bj_find_car_result_car_type_title);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView priceView;
        private LinearLayout itemLayout;


        public ItemHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.bj_find_car_result_item_layout);
            nameView = (TextView) itemView.findViewById(R.id.bj_cartype_name);
            descriptionView = (TextView) itemView.findViewById(R.id.bj_cartype_detail);
            priceView = (TextView) itemView.findViewById(R.id.bj_cartype_guide_price);
        }
    }
}
