package com.dratetia.libraries.clui.recycler.extra.item;

/**
 * 数据项 of a row that shows a fixed view (see ViewBinder).
 */
public class ViewItemType {
}
