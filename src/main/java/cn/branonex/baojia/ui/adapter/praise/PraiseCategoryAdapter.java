/*
 * Shows praise categories as RecyclerView items whose text, state and click logging depend on a
 * type code fixed at construction. Type 3 shows the bare name with either a no-data state or a
 * good/bad state. Other types show the name with its total count, and type 2 also marks the item
 * whose rate equals the selected rate. A click logs an event chosen by type, then calls the
 * registered listener, and in type 2 it moves the selection and rebinds every row.
 */
package cn.branonex.baojia.ui.adapter.praise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.praise.CarPraiseItem;
import cn.branonex.baojia.widget.CarPraiseCategoryView;

import java.util.ArrayList;
import java.util.List;

public class PraiseCategoryAdapter extends RecyclerView.Adapter {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, CarPraiseItem item);
    }

    private Context context;
    /**
     * The constructor replaces this with the caller's list, which is held as it is; changes to
     * that list show only after a notify.
     */
    private List<CarPraiseItem> categories = new ArrayList<>();
    private OnCategoryClickListener listener;
    /**
     * Compared with TextUtils.equals, so a null value selects only items whose rate is also null.
     */
    private String selectedRate;
    private int type;

    public PraiseCategoryAdapter(Context context, int type, List<CarPraiseItem> categories) {
        this.context = context;
        this.type = type;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PraiseCategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.bj_row_car_praise_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PraiseCategoryViewHolder) {
            final PraiseCategoryViewHolder holder = (PraiseCategoryViewHolder) viewHolder;
            final CarPraiseItem item = this.categories.get(position);
            if (this.type == 3) {
                holder.titleView.setText(item.name);
                // True only when both counts are zero, since good_num must be 0 and bad_num must
                // equal it; any other mix shows the good/bad state.
                if (item.good_num == 0 && item.bad_num == item.good_num) {
                    holder.titleView.setNoData();
                } else {
                    holder.titleView.setDataIn(item.isGood());
                }
            } else {
                // For example, the name "Space" with a total of 12 gives "Space(12)".
                holder.titleView.setText(String.format("%s(%s)", item.name, item.getAllCount()));
                holder.titleView.setCommonBackground(item.isGood());
                // The selected state is set on every branch because rows are recycled and would
                // otherwise keep a stale selection.
                if (this.type == 2) {
                    if (TextUtils.equals(this.selectedRate, item.rate)) {
                        holder.itemView.setSelected(true);
                    } else {
                        holder.itemView.setSelected(false);
                    }
                } else {
                    holder.itemView.setSelected(false);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PraiseCategoryAdapter.this.type == 3) {
                        EventLogger.logEventWithValue(v.getContext(), "612_boubenew", item.name);
                    } else if (PraiseCategoryAdapter.this.type == 2) {
                        EventLogger.logEventWithValue(v.getContext(), "612_koubeilist", item.name);
                    } else {
                        EventLogger.logEventWithValue(v.getContext(), "612_koubei", item.name);
                    }
                    if (PraiseCategoryAdapter.this.listener != null) {
                        // The listener gets the position and item captured at bind time, before
                        // the type 2 selection changes.
                        PraiseCategoryAdapter.this.listener.onCategoryClick(position, item);
                    }

                    if (PraiseCategoryAdapter.this.type == 2) {
                        // Only type 2 keeps a selection; the full notify rebinds all rows so that
                        // the previously selected item loses its mark.
                        PraiseCategoryAdapter.this.selectedRate = item.rate;
                        PraiseCategoryAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify; call it before the list binds, or follow it with a notify, for the mark to
     * show.
     */
    public void setSelectedRate(String selectedRate) {
        this.selectedRate = selectedRate;
    }

    public static class PraiseCategoryViewHolder extends RecyclerView.ViewHolder {

        public CarPraiseCategoryView titleView;

        public PraiseCategoryViewHolder(View itemView) {
            super(itemView);

            titleView = (CarPraiseCategoryView) itemView.findViewById(R.id.bj_row_car_praise_category_title);
        }
    }
}
