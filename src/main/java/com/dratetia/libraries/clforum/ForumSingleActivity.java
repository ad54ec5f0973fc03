/*
 * Opens one forum thread in a ForumSingleTopicFragment, either by topic id through startByTiezi or
 * by activity id through startByActivity. initData reads the extras, prefers the topic id when
 * both are present and finishes at once when neither is. The activity also forwards activity
 * results to ShareConfig and calls cancelWithDelay on every resume.
 */
package com.dratetia.libraries.clforum;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.libraries.clforum.base.BaseForumActivity;

public class ForumSingleActivity extends BaseForumActivity {

    private String tieziId;
    private String activityId;
    private String forumId;

    private boolean isPosition;

    private String lcId;
    private String replyId;

    @Override
    public int getLayoutId() {
        return R.layout.clforum_activity_forum_single;
    }

    public static void startByTiezi(Context context, String tieziId, String forumId) {
        Intent intent = new Intent(context, ForumSingleActivity.class);
        intent.putExtra("tag_tiezi_id", tieziId);
        intent.putExtra("tag_forum_id", forumId);
        context.startActivity(intent);
    }

    public static void startByActivity(Context context, String activityId, String forumId, String lcId, String replyId) {
        Intent intent = new Intent(context, ForumSingleActivity.class);
        intent.putExtra("tag_activity_id", activityId);
        intent.putExtra("tag_forum_id", forumId);
        // The keys must match those read in initData exactly, including this upper-case one.
        intent.putExtra("TAG_LC_ID", lcId);
        intent.putExtra("tag_reply_id", replyId);
        context.startActivity(intent);
    }


    @Override
    public void initData() {
        tieziId = getIntent().getStringExtra("tag_tiezi_id");
        activityId = getIntent().getStringExtra("tag_activity_id");
        forumId = getIntent().getStringExtra("tag_forum_id");
        lcId = getIntent().getStringExtra("TAG_LC_ID");
        replyId = getIntent().getStringExtra("tag_reply_id");
        // Neither start method sets this flag, so it is false unless a caller adds the extra
        // itself.
        isPosition = getIntent().getBooleanExtra("tag_is_position", false);
        ForumSingleTopicFragment fragment = null;
        if (tieziId != null) {
            fragment = ForumSingleTopicFragment.newTopicInstance(tieziId, forumId, lcId, replyId, isPosition);
        } else if (activityId != null) {
            fragment = ForumSingleTopicFragment.newActivityInstance(activityId, forumId, lcId, replyId);
        } else {
            // With no id there is nothing to show; fragment stays null, so no transaction is made.
            finish();
        }
        if (fragment != null) {
            // Copies the caller's optional "from" extra into the fragment arguments; it is null
            // when absent.
            fragment.getArguments().putString("from", getIntent().getStringExtra("from"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return from another activity.
        ShareConfig.getInstance().cancelWithDelay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to ShareConfig after the default handling.
        ShareConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
