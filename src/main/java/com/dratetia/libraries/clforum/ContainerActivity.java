/*
 * Single-fragment activity whose int extra "type" picks the screen: 2 shows ReplyMeMsgFragment,
 * and any other value shows ReplyMeListFragment. initData reads the extra before the toolbar and
 * fragment steps, because both the title and the fragment choice depend on it.
 */
package com.dratetia.libraries.clforum;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

public class ContainerActivity extends BaseActivity {


    private int type;
    private Fragment fragment;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_container;
    }

    @Override
    protected void initData() {
        // A missing extra leaves type at 0, which gets the list fragment and no new title.
        readTypeExtra();
        setupToolbar();
        showFragment();
    }

    private void readTypeExtra() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void showFragment() {
        if (type == 2) {
            fragment = ReplyMeMsgFragment.newInstance();
        } else {
            fragment = ReplyMeListFragment.newInstance();
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        }
    }

    private void setupToolbar() {
        String title = null;
        // Only types 1 and 2 set a title; any other value leaves the toolbar's current title
        // untouched.
        if (type == 1) {
            title = "我的回复";
        } else if (type == 2) {
            title = "回复我的";
        }
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(title)) {
            getToolbar().setTitle(title);
        }
    }
}
