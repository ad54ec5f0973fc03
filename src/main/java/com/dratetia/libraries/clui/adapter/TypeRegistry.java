package com.dratetia.libraries.clui.adapter;

/**
 * Maps item classes to binders and to stable integer indexes used as view types.
 */
public interface TypeRegistry {

    /**
     * 注册class到binder的映射
     *
     * @param clazz  类
     * @param binder 视图控件绑定
     */
    public void register(Class<?> clazz, ItemBinder binder);

    /**
     * 根据类返回它的索引
     *
     * @param clazz 类
     */
    public int getTypeIndex(final Class<?> clazz);

    /**
     * Returns the binder at a type index as given by getTypeIndex.
     */
    public ItemBinder getBinderAt(final int index);

    /**
     * 根据类返回它的视图控件绑定
     *
     * @param clazz 类
     */
    public <T extends ItemBinder> T getBinder(final Class<?> clazz);
}
