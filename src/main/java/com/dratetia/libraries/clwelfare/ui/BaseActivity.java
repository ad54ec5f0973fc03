/*
 * Gives the welfare screens a fixed start: onCreate sets the layout a subclass names, then calls
 * its initViews, so views can be looked up there. A subclass that wants the back arrow calls
 * initToolbar from initViews, once the layout is in place.
 */
package com.dratetia.libraries.clwelfare.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.libraries.clwelfare.R;

/**
 * Base of the welfare screens: the layout, then initViews. initToolbar gives the layout's toolbar
 * (clwelfare_toolbar), where there is one, its back button; a screen without one has the window's
 * action bar (its theme's).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected ClToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, or the findViewById calls made there find nothing.
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void initToolbar() {
        toolbar = (ClToolbar) findViewById(R.id.clwelfare_toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected final boolean isFinishedOrDestroyed() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices are judged by
        // isFinishing alone; the version test comes first and short-circuits the call.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }
}
