/*
 * Receives the built menu item list once loading finishes.
 */
package cn.branonex.chelunheadline.ui.user.menu.callback;

import com.dratetia.libraries.clui.adapter.ItemList;

public interface MenuCallback<T> {

    void onMenuLoaded(ItemList items);
}
