/*
 * Shows a grid of car-body classes, each as an icon and a name, and lets the user toggle them on
 * and off. The constructor seeds the selected list from the items' own flags. bindHolder picks an
 * icon from the item's val, then bindSelection sets the name, the selected state and a click
 * handler. Each click flips the model's flag, updates the selected list and reports the whole list
 * to the listener under the key model_level. The items list is the caller's, so the flags it flips
 * stay on the caller's models after this adapter is gone.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.FindCarContentModel;

import java.util.ArrayList;
import java.util.List;

public class FindCarClassAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount counts a null list as
     * zero rows.
     */
    private List<FindCarContentModel> items = new ArrayList<>();
    /**
     * Holds the selected items; it starts with the items already selected when this adapter
     * was created and follows the toggles made through it.
     */
    private List<FindCarContentModel> selected = new ArrayList<>();
    /**
     * Read at click time, so it may be set after binding; while it is null, clicks still change
     * the selection but nothing is reported.
     */
    private FindCarConditionAdapter.FilterListener listener;

    /**
     * Only items whose flag is already set are copied into selected, in list order; a list with
     * the second and fifth items flagged starts with those two.
     */
    public FindCarClassAdapter(Context context, List<FindCarContentModel> items) {
        this.context = context;
        this.items = items;
        if (items != null) {
            for (FindCarContentModel item : items) {
                if (item.isSelected()) {
                    selected.add(item);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder makes only ClassHolder instances.
        bindHolder(((ClassHolder) holder), position);
    }

    public ClassHolder createHolder(ViewGroup parent, int viewType) {
        // The view is inflated unattached because RecyclerView attaches it itself; viewType plays
        // no part.
        return new ClassHolder(LayoutInflater.from(context).inflate(R.layout.bj_find_car_class_item, parent, false));
    }

    public void bindHolder(ClassHolder holder, int position) {
        final FindCarContentModel model = getItem(position);
        // Each case picks a selector drawable, so calling setSelected on the icon switches its
        // image, and then calls bindSelection. Values 10 and 14 have no case, and any val without
        // a case leaves the holder untouched: no icon, name or click handler is set.
        switch (model.getVal()) {
            case "1":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_mini_sedan);
                bindSelection(holder, model);
                break;
            case "2":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_micro_sedan);
                bindSelection(holder, model);
                break;
            case "3":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_compact_sedan);
                bindSelection(holder, model);
                break;
            case "4":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_mid_size_sedan);
                bindSelection(holder, model);
                break;
            case "5":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_full_size_sedan);
                bindSelection(holder, model);
                break;
            case "6":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_luxury);
                bindSelection(holder, model);
                break;
            case "7":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_suv);
                bindSelection(holder, model);
                break;
            case "8":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_mpv);
                bindSelection(holder, model);
                break;
            case "9":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_sports);
                bindSelection(holder, model);
                break;
            case "11":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_van);
                bindSelection(holder, model);
                break;
            case "12":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_pickup);
                bindSelection(holder, model);
                break;
            case "13":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_light_bus);
                bindSelection(holder, model);
                break;
            case "15":
                holder.icon.setImageResource(R.drawable.bj_selector_find_car_truck);
                bindSelection(holder, model);
                break;
            default:
                break;
        }
    }

    private FindCarContentModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The visual state is set from the model on every bind because a recycled holder still shows
     * the state of the row that used it before.
     */
    private void bindSelection(final ClassHolder holder, final FindCarContentModel model) {
        holder.name.setText(model.getName());
        if (model.isSelected()) {
            holder.icon.setSelected(true);
            holder.name.setSelected(true);
        } else {
            holder.icon.setSelected(false);
            holder.name.setSelected(false);
        }

        // A new listener is set on each bind and captures this model, so a recycled holder acts on
        // its current row.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A toggle keeps three things in step: the views' selected state, the model's flag
                // and the selected list. Tapping an unselected SUV item sets both views and the
                // flag, appends the item and sends the full list.
                if (model.isSelected()) {
                    holder.name.setSelected(false);
                    holder.icon.setSelected(false);
                    model.setSelected(false);
                    // remove uses equals and drops the first matching entry.
                    FindCarClassAdapter.this.selected.remove(model);
                    if (listener != null) {
                        // The listener gets this adapter's own list object, not a copy, and the
                        // key is always model_level whatever category this grid shows.
                        listener.onOptionChanged("model_level", selected);
                    }
                } else {
                    holder.name.setSelected(true);
                    holder.icon.setSelected(true);
                    model.setSelected(true);
                    FindCarClassAdapter.this.selected.add(model);
                    if (listener != null) {
                        listener.onOptionChanged("model_level", selected);
                    }
                }
            }
        });
    }

    /**
     * Holds the three views, which are looked up once for each inflated layout.
     */
    static class ClassHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private LinearLayout item;

        ClassHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.bj_find_car_grid_class_iv);
            name = (TextView) itemView.findViewById(R.id.bj_find_car_grid_class_tv);
            item = (LinearLayout) itemView.findViewById(R.id.bj_find_car_grid_class_item);
        }
    }

    public void setListener(FindCarConditionAdapter.FilterListener listener) {
        this.listener = listener;
    }
}
