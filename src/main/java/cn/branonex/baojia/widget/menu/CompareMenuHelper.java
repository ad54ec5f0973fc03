/*
 * Builds a compare item whose action view is an inflated layout with a title and a badge, and
 * later updates that badge through the item's action view.
 */
package cn.branonex.baojia.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.branonex.baojia.R;

/**
 * The toolbar's compare item: its title with a badge of the number of cars in the compare list.
 */
public class CompareMenuHelper {

    public static MenuItem addMenuItem(final Menu menu, Context context, int group, final int id, int order, String title) {
        MenuItem item = menu.add(group, id, order, title);
        View view = LayoutInflater.from(context).inflate(R.layout.bj_menu_compare, null);
        ((TextView) view.findViewById(R.id.bj_menu_title)).setText(title);
        // The custom action view receives the clicks, so it forwards them as the item's own action
        // through performIdentifierAction.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(id, 0);
            }
        });
        item.setActionView(view);
        // Always shown on the bar, since the badge lives in the action view.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /** Shows the count on the item's badge (none for 0). */
    public static void updateMenuItem(MenuItem item, int count) {
        if (item == null || item.getActionView() == null) {
            return;
        }
        TextView badge = (TextView) item.getActionView().findViewById(R.id.bj_menu_badge);
        badge.setText(String.valueOf(count));
        // A count of 0 or less hides the badge.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public static void updateBadge(MenuItem item, int count) {
        // Does the same as updateMenuItem.
        updateMenuItem(item, count);
    }
}
