/*
 * Builds a dialog in the clforum dialog style that holds the share layout, with its window at the
 * bottom centre spanning the full width; show and dismiss only delegate to Dialog.
 */
package com.dratetia.libraries.clforum.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dratetia.libraries.clforum.R;

/**
 * <p>自定义分享面板，展示分享数据给用户
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context, R.style.clforum_dialogUpdateTheme);
        setupWindow();
    }

    private void setupWindow() {
        setContentView(R.layout.clforum_widget_dialog_share);

        Window window = this.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The width edit reaches the window only through this setAttributes call.
        window.setAttributes(param);

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
