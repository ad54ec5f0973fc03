/*
 * Entry screen for feedback: a button opens FillFeedbackActivity, and a toolbar item opens
 * FeedbackRecordsActivity and carries a badge for unread replies. addRecordsItem and checkUnread
 * are static so that FillFeedbackActivity adds the same item and refreshes it the same way. The
 * badge is checked again in every onResume, so it clears once the user comes back from reading the
 * records.
 */
package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.model.UnreadCheckModel;
import com.dratetia.module.feedback.widget.badge.MenuBadges;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈首页：进入填写反馈；右上角为反馈记录，有未读的回复时带角标
 */
public class FeedbackActivity extends BaseFeedbackActivity {

    /**
     * Kept from onCreate so that onResume, which always runs after it, can update the item's
     * badge.
     */
    private MenuItem recordsItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_feedback));
        recordsItem = addRecordsItem(this, toolbar);
        findViewById(R.id.fb_feedback_fill_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three are null: no existing image, target or extra data goes with this
                // feedback.
                FillFeedbackActivity.start(FeedbackActivity.this, null, null, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUnread(recordsItem);
    }

    /**
     * 在页面的标题栏加上带角标的“反馈记录”，点击打开反馈记录
     */
    static MenuItem addRecordsItem(final Activity activity, ClToolbar toolbar) {
        MenuItem item = MenuBadges.addBadgeItem(toolbar.getMenu(), activity, 0, R.id.clfb_menu_records, 0,
                activity.getString(R.string.clfb_records));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                activity.startActivity(new Intent(activity, FeedbackRecordsActivity.class));
                // Returning true marks the click as handled.
                return true;
            }
        });
        return item;
    }

    /**
     * 客服有未读的回复时显示角标
     */
    static void checkUnread(final MenuItem recordsItem) {
        ApiFactory.create(FeedbackApi.class).checkReadStatus().enqueue(new Callback<UnreadCheckModel>() {
            @Override
            public void onResponse(Call<UnreadCheckModel> call, Response<UnreadCheckModel> response) {
                UnreadCheckModel result = response.body();
                // The badge shows only when the body exists, its code is 1 and it reports unread
                // replies; a null body or any other code hides it.
                MenuBadges.setBadgeVisible(recordsItem, result != null && result.getCode() == 1 && result.hasUnread());
            }

            // On failure the badge keeps whatever state it had.
            @Override
            public void onFailure(Call<UnreadCheckModel> call, Throwable t) {
            }
        });
    }
}
