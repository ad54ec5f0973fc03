/*
 * Static helpers that add a menu item backed by BadgeActionProvider and show or hide the badge
 * image inside its action view; setBadgeVisible depends on the view that addBadgeItem installs.
 */
package com.dratetia.module.feedback.widget.badge;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dratetia.module.feedback.R;

/**
 * 设置menuItem的角标
 */


public class MenuBadges {

    /**
     * 添加带有角标菜单项
     *
     * @param menu
     * @param context
     * @param groupId
     * @param itemId
     * @param order
     * @param title
     */
    public static MenuItem addBadgeItem(Menu menu, Context context, int groupId, int itemId, int order,
                                        CharSequence title) {
        final MenuItem item = menu.add(groupId, itemId, order, title);
        MenuItemCompat.setActionProvider(item, new BadgeActionProvider(context));
        // A custom action view takes clicks itself, so this listener sends them back through the
        // menu as a normal selection of itemId; getActionView is called after setActionProvider,
        // so the view already exists.
        MenuItemCompat.getActionView(item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        // Kept always in the bar, because the badge view is not drawn for an item folded into the
        // overflow list.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /**
     * 设置角标的可见样式
     *
     * @param item
     * @param visible
     */
    public static void setBadgeVisible(MenuItem item, boolean visible) {
        // Works only on items from addBadgeItem; another item may have no action view or no
        // fb_badge_record_iv child, and the call then throws.
        ImageView itemView = (ImageView) MenuItemCompat.getActionView(item).findViewById(R.id.fb_badge_record_iv);
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
