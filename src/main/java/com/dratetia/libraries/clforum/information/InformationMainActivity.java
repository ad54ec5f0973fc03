/*
 * Shows the news headline OperationView with the toolbar hidden and forwards pause and resume to
 * it. Back first returns a landscape screen to portrait, and only a back press in any other
 * orientation closes the activity.
 */
package com.dratetia.libraries.clforum.information;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.dratetia.libraries.clforum.BaseActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.support.cloperationview.OperationView;

/**
 * 资讯
 *
 * @see OperationView
 */
public class InformationMainActivity extends BaseActivity {

    private OperationView headlineView;
    @Override
    public int getLayoutId() {
        return R.layout.clforum_activity_information_main;
    }

    @Override
    public void initData() {
        headlineView = (OperationView) findViewById(R.id.operationHeadline);
        getToolbar().hide();
    }


    @Override
    public void onClick(View v) {

    }
    @Override
    protected void onPause() {
        super.onPause();
        if (headlineView != null) {
            headlineView.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (headlineView != null) {
            headlineView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Only SCREEN_ORIENTATION_LANDSCAPE is caught here, so a first back press turns the screen
        // to portrait and a second one leaves.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }
}
