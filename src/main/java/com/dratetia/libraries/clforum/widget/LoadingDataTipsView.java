/*
 * Adds a spinner to PageAlertView. showLoading shows the base view with no text or icon and then
 * the spinner; every tip method hides the spinner before passing its text and icon to the base.
 * The empty, error and network variants differ only in the text and icon they pass.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clui.tips.PageAlertView;

/**
 * A screen's load state over its content: a spinner while loading, else an icon and a message
 * (empty, error, no network); hidden once the content is there.
 */
public class LoadingDataTipsView extends PageAlertView {

    private final ProgressBar progressBar;

    public LoadingDataTipsView(Context context) {
        this(context, null);
    }

    public LoadingDataTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        // Inserted as the first child and kept hidden until a load starts.
        addView(progressBar, 0);
        progressBar.setVisibility(GONE);
    }

    /** Shows the spinner. */
    public void show() {
        showLoading();
    }

    public void showLoading() {
        super.show("", 0);
        progressBar.setVisibility(VISIBLE);
    }

    public void showTip(String text, int iconRes) {
        progressBar.setVisibility(GONE);
        super.show(text, iconRes);
    }

    public void showEmpty(String text, int iconRes) {
        showTip(text, iconRes);
    }

    public void showEmpty() {
        showTip("暂无内容", R.drawable.clforum_alert_history);
    }

    public void showText(String text) {
        showTip(text, 0);
    }

    public void showError() {
        showTip("加载失败", 0);
    }

    public void showNetError() {
        showTip("网络不给力，请稍后再试", 0);
    }

    public void hideTips() {
        // Hides the whole view through PageAlertView.hide; the spinner's own visibility is left as
        // it was.
        hide();
    }
}
