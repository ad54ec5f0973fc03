package com.dratetia.libraries.clui.multitype.loadmore.provider;

import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;

/**
 * The load-more footer binder under the name of the loadmore package.
 */
public class LoadMoreProvider extends ListBinder {
}
