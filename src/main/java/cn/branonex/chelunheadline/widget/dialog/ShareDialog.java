/*
 * Dialog that shows the widget_dialog_share layout at the bottom of the screen at full width.
 */
package cn.branonex.chelunheadline.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.branonex.chelunheadline.R;

public class ShareDialog extends Dialog  {


    public ShareDialog(Context context) {
        super(context, R.style.dialogUpdateTheme);
        // The layout is set in the constructor, so its views exist before show is called.
        initWindow();
    }

    private void initWindow() {
        this.setContentView(R.layout.widget_dialog_share);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity and width are applied after setContentView, through the window attributes.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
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
