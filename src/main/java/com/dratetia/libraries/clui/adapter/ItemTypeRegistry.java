/*
 * Keeps two parallel lists. A class's position in types is both its view-type index and the
 * position of its binder in binders. New classes are appended and repeated classes are replaced in
 * place, so indices handed out earlier stay valid.
 */
package com.dratetia.libraries.clui.adapter;

import android.util.Log;

import java.util.ArrayList;

/**
 * 支持多类型调度的注册表
 */
public final class ItemTypeRegistry implements TypeRegistry {
    private final String tag = ItemTypeRegistry.class.getSimpleName();

    private ArrayList<Class<?>> types;
    private ArrayList<ItemBinder> binders;

    public ItemTypeRegistry() {
        types = new ArrayList<>();
        binders = new ArrayList<>();
    }

    /**
     * 注册class到binder的映射
     *
     * @param clazz  类
     * @param binder 视图控件绑定
     */
    @Override
    public void register(final Class<?> clazz, final ItemBinder binder) {
        // Registering the same class again keeps its index, swaps in the new binder and logs a
        // warning.
        if (!types.contains(clazz)) {
            types.add(clazz);
            binders.add(binder);
        } else {
            int index = types.indexOf(clazz);
            binders.set(index, binder);
            Log.w(tag, "You have registered the " + clazz.getSimpleName()
                    + " type. It will override the original provider.");
        }
    }

    @Override
    public int getTypeIndex(final Class<?> clazz) {
        // Tries an exact match first; otherwise the first registered supertype or interface wins,
        // in registration order. Example: with Number registered at 0 and String at 1, String
        // gives 1, Integer falls back to 0, and an unrelated class gives -1.
        int index = types.indexOf(clazz);

        if (index < 0) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).isAssignableFrom(clazz)) {
                    return i;
                }
            }
        }

        return index;
    }

    @Override
    public ItemBinder getBinderAt(final int index) {
        // Out-of-range indices, including -1 from a failed lookup, yield null.
        return index >= 0 && index < binders.size() ? binders.get(index) : null;
    }

    @Override
    public <T extends ItemBinder> T getBinder(final Class<?> clazz) {
        return (T) getBinderAt(getTypeIndex(clazz));
    }
}
