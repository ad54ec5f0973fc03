/*
 * Adds an always-shown menu item whose view comes from a TextActionProvider, and routes taps on
 * that view back through the menu so they are handled like an ordinary item selection.
 */
package cn.branonex.chelunheadline.menu;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.branonex.chelunheadline.widget.toolbar.TextActionProvider;

public class MenuHelper {

    public static MenuItem addMenuItem(final Menu menu, Context context, int groupId, int itemId, int order, CharSequence title) {
        final MenuItem item = menu.add(groupId, itemId, order, title);
        MenuItemCompat.setActionProvider(item, new TextActionProvider(context));
        // Read only after the provider is set, because the action view is created by that
        // provider.
        View view = MenuItemCompat.getActionView(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
}
