/*
 * A centered menu of three text items (copy, share and report) that passes each tap to
 * OnMenuItemClickListener with a number for the item. initViews sets the layout, routes all three
 * clicks to this dialog's onClick, and sets the window width to two thirds of the screen width.
 */
package com.dratetia.libraries.clforum.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;

/**
 * 菜单对话框：复制、分享、举报
 */
public class ShareMenuDialog extends Dialog implements View.OnClickListener {

    private TextView copyView;
    private TextView shareView;
    private TextView reportView;

    private OnMenuItemClickListener listener;

    public ShareMenuDialog(Context context) {
        super(context, R.style.clforum_dialogTipsTheme);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.clforum_widget_panel_crop_dialog);
        copyView = (TextView) findViewById(R.id.copy);
        shareView = (TextView) findViewById(R.id.share);
        reportView = (TextView) findViewById(R.id.jubao);

        copyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        reportView.setOnClickListener(this);

        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        int w = d.widthPixels;
        Window wrapper = this.getWindow();
        WindowManager.LayoutParams params = wrapper.getAttributes();
        wrapper.setGravity(Gravity.CENTER);
        // Integer math on the screen width, so a 1080 px screen gives 1080 * 2 / 3 = 720 px; the
        // height comes from the window's own settings.
        params.width = w * 2 / 3;
        wrapper.setAttributes(params);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (copyView == v) {
            if (listener != null) {
                listener.onMenuItemClick(v, 1);
            }
        } else if (shareView == v) {
            if (listener != null) {
                listener.onMenuItemClick(v, 2);
            }
        } else if (reportView == v) {
            if (listener != null) {
                listener.onMenuItemClick(v, 3);
            }
        }
    }


    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v, int menuItem);
    }
}
