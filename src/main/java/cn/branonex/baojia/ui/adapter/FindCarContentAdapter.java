/*
 * Shows the options of one filter category as text cells that the user toggles. The constructor
 * seeds selected from the models' flags. Each click flips the model's flag and the text's selected
 * state, updates selected and reports the whole list under the key set by setKey. The parent
 * adapter builds a new instance on every bind, so the flags on the category's models carry the
 * selection across rebinds.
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
import cn.branonex.baojia.model.FindCarContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选内容
 */
public class FindCarContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The category's own model list; clicks change the flags on these models in place.
     */
    private List<FindCarContentModel> items;
    /**
     * Starts with the items already marked selected in the contents, then follows clicks on this
     * instance.
     */
    private List<FindCarContentModel> selected = new ArrayList<>();
    private FindCarConditionAdapter.FilterListener listener;
    /**
     * The category key sent with every report; it stays null until setKey is called.
     */
    private String key;

    public FindCarContentAdapter(Context ctx, List<FindCarContentModel> contents) {
        this.context = ctx;
        this.items = contents;
        // A null list gives an empty adapter with nothing selected.
        if (contents != null) {
            for (FindCarContentModel m : contents) {
                if (m.isSelected()) {
                    selected.add(m);
                }
            }
        }
    }

    public void setListener(FindCarConditionAdapter.FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(LayoutInflater.from(context).inflate(R.layout.bj_find_car_content_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FindCarContentModel model = getItem(position);
        final ContentHolder holder = (ContentHolder) viewHolder;
        // An item with an empty name is hidden and gets no click handler. Otherwise its text and
        // selected state are set on each bind, since holders are reused.
        if (TextUtils.isEmpty(model.getName())) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.text.setText(model.getName());
            if (model.isSelected()) {
                holder.text.setSelected(true);
            } else {
                holder.text.setSelected(false);
            }
        }

        if (holder.container.getVisibility() != View.GONE) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A toggle keeps the text state, the model's flag and selected in step, then
                    // sends this adapter's own list, not a copy. Deselecting the only chosen item
                    // sends an empty list.
                    if (model.isSelected()) {
                        holder.text.setSelected(false);
                        model.setSelected(false);
                        FindCarContentAdapter.this.selected.remove(model);
                        if (listener != null) {
                            listener.onOptionChanged(key, selected);
                        }
                    } else {
                        holder.text.setSelected(true);
                        model.setSelected(true);
                        FindCarContentAdapter.this.selected.add(model);
                        if (listener != null) {
                            listener.onOptionChanged(key, selected);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView text;

        public ContentHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.bj_find_car_content_item);
            text = (TextView) itemView.findViewById(R.id.bj_find_car_content_tv);
        }
    }

    public FindCarContentModel getItem(int position) {
        return items.get(position);
    }

    public void setKey(String key) {
        this.key = key;
    }
}
