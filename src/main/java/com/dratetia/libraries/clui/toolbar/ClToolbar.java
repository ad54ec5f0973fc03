/*
 * Support Toolbar that routes setTitle into a lazily created centered TextView and draws a
 * one-pixel divider over its children. Custom views, the middle title included, are added with
 * Toolbar layout params carrying a gravity, which places them. The divider is a flag read on each
 * draw, so a change needs only invalidate.
 */
package com.dratetia.libraries.clui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Toolbar whose title sits in the middle, with a one-pixel divider along its bottom edge,
 * custom views placed by gravity and menu helpers that go by item id.
 */
public class ClToolbar extends Toolbar {

    private TextView middleTitle;
    private Paint dividerPaint;
    private boolean dividerVisible = true;

    public ClToolbar(Context context) {
        this(context, null);
    }

    public ClToolbar(Context context, AttributeSet attrs) {
        // Passes the appcompat toolbarStyle attribute, so the theme's toolbar style still applies.
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public ClToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFDDDDDD);
    }

    /**
     * The title goes to the middle text, not to the toolbar's own start-aligned title.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Toolbar's setTitle(int) resolves the resource and calls this overload, so resource
        // titles also land in the middle.
        setMiddleTitle(title);
    }

    /**
     * Null or empty text hides the middle title, leaving the middle free for a custom view.
     */
    public void setMiddleTitle(CharSequence title) {
        // Made on first use: the Toolbar constructor may already set a title from the layout.
        if (middleTitle == null) {
            middleTitle = new TextView(getContext());
            middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            middleTitle.setTextColor(0xFF333333);
            middleTitle.setSingleLine(true);
            middleTitle.setEllipsize(TextUtils.TruncateAt.END);
            addCustomView(middleTitle, Gravity.CENTER);
        }
        middleTitle.setText(title);
        // Hidden but kept, so a later title reuses the same view instead of adding another.
        middleTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void addCustomView(View view, int gravity) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    public void setDividerVisibility(int visibility) {
        // Only VISIBLE shows the divider. INVISIBLE and GONE both hide it, and the toolbar itself
        // stays visible.
        dividerVisible = visibility == VISIBLE;
        invalidate();
    }

    /**
     * Adds an item shown always as an action.
     */
    public MenuItem addMenuItem(int groupId, int itemId, int order, CharSequence title) {
        MenuItem item = getMenu().add(groupId, itemId, order, title);
        // Set through MenuItemCompat, so the flag also applies to support menu items.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /**
     * Replaces the whole menu with the one inflated from the resource.
     */
    public void setMenu(int menuRes) {
        // inflateMenu adds to what is there, so clearing first keeps repeated calls from doubling
        // the items.
        getMenu().clear();
        inflateMenu(menuRes);
    }

    /**
     * An id that is not in the menu is ignored.
     */
    public void setMenuItemVisible(int itemId, boolean visible) {
        MenuItem item = getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerVisible) {
            // Covers the last pixel row, e.g. row 55 at a height of 56 px; drawn after super, so
            // children cannot paint over it.
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
