package com.dratetia.libraries.clui.multitype.loadmore.model;

import com.dratetia.libraries.clui.multitype.list.item.ListItemType;

/**
 * The load-more footer item under the name of the loadmore package.
 */
public class LoadMoreModel extends ListItemType {
}
