/*
 * Supplies the custom action view for a menu item that shows a badge, inflated from the
 * clfb_badge_provider layout. Only the MenuItem overload of onCreateActionView yields a view; the
 * no-argument one returns null.
 */
package com.dratetia.module.feedback.widget.badge;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

import com.dratetia.module.feedback.R;

/**
 * 用于自定义头部角标
 */
public class BadgeActionProvider extends ActionProvider {

    private Context context;

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public BadgeActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public View onCreateActionView(MenuItem menuItem) {
        View actionView = View.inflate(getContext(), R.layout.clfb_badge_provider, null);
        return actionView;
    }

    // 点击默认动作
    @Override
    public boolean onPerformDefaultAction() {
        // Reports the default action as handled; clicks on the action view are routed by the
        // listener that MenuBadges attaches.
        return true;
    }
}
