package com.dratetia.libraries.clui.multitype.list.item;

/**
 * 列表尾部(加载更多)的数据项; its row is drawn by a ListBinder.
 */
public class ListItemType {
}
