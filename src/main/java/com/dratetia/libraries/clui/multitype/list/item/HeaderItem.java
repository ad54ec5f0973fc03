package com.dratetia.libraries.clui.multitype.list.item;

/**
 * 列表头部的数据项.
 */
public class HeaderItem {
}
