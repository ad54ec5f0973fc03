/*
 * Builds ListView rows from a holder class found by reflection. getView inflates the layout named
 * by the holder's Layout annotation. createHolder makes the holder with its no-argument
 * constructor and fills each public FieldConfig field with findViewById. The holder is stored as
 * the row's tag for reuse. Subclasses supply only bindView, which is called for every row shown,
 * whether new or recycled.
 */
package cn.branonex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.branonex.common.annotation.FieldConfig;
import cn.branonex.common.annotation.Layout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are plain holder objects: the holder class names its row layout with
 * {@link Layout}, and each of its public fields marked {@link FieldConfig} gets the row's view of
 * that id. A recycled row keeps its holder as the view's tag.
 */
public abstract class ViewHolderAdapter<T, VH> extends BaseAdapter {

    private final Context context;
    private final Class<VH> viewHolderType;
    /**
     * The adapter's own list of rows; setData refills it, so callers' lists are never changed by
     * the adapter.
     */
    private final List<T> data = new ArrayList<>();

    public ViewHolderAdapter(Context context, Class<VH> viewHolderType) {
        this.context = context;
        this.viewHolderType = viewHolderType;
    }

    /**
     * Replaces the rows; null leaves the list empty.
     */
    public void setData(List<? extends T> rows) {
        data.clear();
        if (rows != null) {
            data.addAll(rows);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with their rows across setData.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewHolderType.getAnnotation(Layout.class).value(), parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused view carries a holder tag, because this method tags every view it creates.
            holder = (VH) convertView.getTag();
        }
        bindView(position, convertView, parent, getItem(position), holder);
        return convertView;
    }

    private VH createHolder(View row) {
        try {
            VH holder = viewHolderType.newInstance();
            // getFields sees only public fields, inherited ones included; a private field marked
            // FieldConfig is never filled.
            for (Field field : viewHolderType.getFields()) {
                FieldConfig config = field.getAnnotation(FieldConfig.class);
                if (config != null) {
                    field.set(holder, row.findViewById(config.value()));
                }
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make the view holder " + viewHolderType.getName(), e);
        }
    }

    public abstract void bindView(int position, View convertView, ViewGroup parent, T data, VH holder);
}
