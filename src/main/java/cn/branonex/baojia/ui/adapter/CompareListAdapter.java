/*
 * Lists the cars saved for comparison, with a checkbox per row that serves compare selection or,
 * in delete mode, delete selection. It plugs into HeaderFooterAdapter by supplying row creation
 * and binding, while the mutators below edit the inherited items list and send the matching
 * RecyclerView notifications. Row taps flip the selection flag on the CompareCar itself, so
 * selection lives on the models and survives rebinding.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CompareCar;

import java.util.List;

public class CompareListAdapter extends HeaderFooterAdapter<CompareListAdapter.CompareViewHolder, CompareCar> {

    private Context context;
    private boolean deleteMode = false;

    private CompareItemListener listener;

    public CompareListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Ids are plain positions, so they change whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected CompareViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createCompareViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItem(CompareViewHolder holder, int position) {
        bindCompareItem(holder, position);
    }

    protected void bindCompareItem(final CompareViewHolder holder, final int position) {
        final CompareCar car = getItem(position);
        holder.carNameView.setText(String.format("%s %s", car.getSeriesName(), car.getCar_name()));

        // The checkbox shows whichever flag belongs to the current mode; setDeleteMode rebinds all
        // rows so they switch together.
        if (deleteMode) {
            holder.checkBox.setChecked(car.isLocal_delete_select());
        } else {
            holder.checkBox.setChecked(car.isLocal_compare_select());
        }
        
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing without a listener; otherwise the model flag and the checkbox
                // are both inverted before the listener is told, so it sees the new state.
                if (listener != null) {
                    boolean checked = holder.checkBox.isChecked();
                    if (deleteMode) {
                        car.setLocal_delete_select(!checked);
                    } else {
                        car.setLocal_compare_select(!checked);
                    }
                    holder.checkBox.setChecked(!checked);
                    listener.onItemClick(v, position);
                }
            }
        });

        holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press whether or not a listener is set, so it
                // does not also produce a click.
                return true;
            }
        });
    }

    protected CompareViewHolder createCompareViewHolder(ViewGroup container, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View rowView = inflater.inflate(R.layout.bj_row_car_compare_list, container, false);
        return new CompareViewHolder(rowView);
    }

    public void setListener(CompareItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItems(List<CompareCar> items) {
        super.setItems(items);
        notifyDataSetChanged();
    }

    /**
     * Matches rows by car id and refreshes the whole list afterwards rather than notifying per
     * row.
     */
    public void removeByCarIds(List<String> carIds) {
        for (String id : carIds) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCar_id().equals(id)) {
                    items.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // The count is read before clearing, since afterwards it would be zero and the removal
        // notice would cover nothing.
        int count = getDataCount();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so the positions captured in their click handlers
        // stay current.
        notifyItemRangeChanged(position, getItemCount());
    }

    public void addToTop(CompareCar car) {
        items.add(0, car);
        notifyItemInserted(0);
        // Every row shifts down by one, so all are rebound to refresh the positions captured in
        // their handlers.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setDeleteMode(boolean delete) {
        this.deleteMode = delete;
        // Clearing each car's delete flag makes every change of mode start with no rows marked for
        // deletion.
        for (CompareCar car : items) {
            car.setLocal_delete_select(false);
        }
        notifyDataSetChanged();
    }

    public interface CompareItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class CompareViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private CheckBox checkBox;
        private TextView carNameView;

        public CompareViewHolder(View itemView) {
            super(itemView);

            rowView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.m_ct_carbarn_item_img);
            carNameView = (TextView) itemView.findViewById(R.id.m_ct_carbarn_item_text);
        }
    }
}
