/*
 * Hosts a ZanUserListFragment in the shared container layout under the title "赞过的人", passing only
 * the tid extra and null for the fragment's other two arguments.
 */
package com.dratetia.libraries.clforum;

import android.view.View;

/**
 * The users who liked a topic (extra "tag_forum_id": the topic's tid), in a ZanUserListFragment.
 */
public class TopicZanListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_container;
    }

    @Override
    protected void initData() {
        initToolbarBack();
        getToolbar().setTitle("赞过的人");
        String tid = getIntent().getStringExtra("tag_forum_id");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, ZanUserListFragment.newInstance(tid, null, null)).commit();
    }

    @Override
    public void onClick(View v) {
    }
}
