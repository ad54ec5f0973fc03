/*
 * Returns a menu item's action view, or null when the item is null or has no action view.
 */
package cn.branonex.baojia.widget.menu;

import android.view.MenuItem;
import android.view.View;

/**
 * The view that shows a toolbar item (its action view), for animations that fly to it.
 */
public class MenuItemHelper {

    public static View getItemView(MenuItem item) {
        return item == null ? null : item.getActionView();
    }
}
