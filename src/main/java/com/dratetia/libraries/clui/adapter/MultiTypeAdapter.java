/*
 * RecyclerView adapter in which subclasses supply items through getItem. Each item's class is
 * mapped through an internal registry to a view-type index, and that index selects the binder that
 * creates the holder. Binding resolves the binder again by class and passes it unwrap(item), so
 * subclasses can override getItemClass and unwrap to dispatch on a wrapper's content. Item classes
 * must be registered before the list asks for view types, because an unregistered class throws.
 */
package com.dratetia.libraries.clui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dratetia.libraries.clui.multitype.ItemTypeNotFoundException;

/**
 * 支持多类型的列表适配器
 */
public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TypeRegistry {

    public abstract Object getItem(int position);

    public Class getItemClass(final Object item) {
        return item.getClass();
    }

    public Object unwrap(final Object item) {
        return item;
    }

    @Override
    public int getItemViewType(final int position) {
        // The registry index is used directly as the view type, so onCreateViewHolder can map it
        // back with getBinderAt.
        return getTypeIndex(getItemClass(getItem(position)));
    }

    protected LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (inflater == null) {
            // Created from the first parent's context and then reused for every later holder.
            inflater = LayoutInflater.from(parent.getContext());
        }
        return getBinderAt(viewType).createViewHolder(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Looks the binder up by class again rather than by the holder's view type; it uses the
        // same supertype fallback as getItemViewType.
        ItemBinder binder = getBinder(getItemClass(getItem(position)));
        binder.bind(holder, unwrap(getItem(position)));
    }

    protected TypeRegistry registry = new ItemTypeRegistry();

    @Override
    public void register(final Class<?> clazz, final ItemBinder provider) {
        registry.register(clazz, provider);
    }

    @Override
    public int getTypeIndex(final Class<?> clazz) throws ItemTypeNotFoundException {
        // Turns the registry's -1 result into an ItemTypeNotFoundException instead of letting it
        // reach RecyclerView as a view type.
        final int typeIndex = registry.getTypeIndex(clazz);
        if (typeIndex < 0) {
            throw new ItemTypeNotFoundException(clazz);
        } else {
            return typeIndex;
        }
    }

    @Override
    public ItemBinder getBinderAt(final int index) {
        return registry.getBinderAt(index);
    }

    @Override
    public <T extends ItemBinder> T getBinder(final Class<?> clazz) {
        return registry.getBinder(clazz);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Any failure here is ignored, including a null binder for an unknown view type.
        try {
            getBinderAt(holder.getItemViewType())
                    .onRecycled(holder);
        } catch (Throwable e) {
            // 忽略回收时的异常
        }
    }
}
