/*
 * Subclass of the library toolbar that keeps all three view constructors and adds one helper for
 * putting a titled item on the menu.
 */
package cn.branonex.chelunheadline.widget.toolbar;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

public class ClToolbar extends com.dratetia.libraries.clui.toolbar.ClToolbar {

    public ClToolbar(Context context) {
        super(context);
    }

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuItem addMenuItem(CharSequence title) {
        Menu menu = this.getMenu();
        // Every item gets group, id and order 0, so items added here can't be told apart by id;
        // SHOW_AS_ACTION_ALWAYS keeps them on the bar instead of in the overflow.
        MenuItem item = menu.add(0, 0, 0, title);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

}
