/*
 * Prompt that shows the server's title, HTML content and button labels for an update and reports
 * the user's choice to an UpdateCallback. The constructor only stores the info, and the views are
 * bound and filled in onCreate. The listener may be set any time before a button is tapped, since
 * it is read at click time.
 */
package com.dratetia.support.clupdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 更新提示对话框
 */
class UpdateDialog extends Dialog {

    private UpdateInfo info;
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private UpdateCallback listener;

    public UpdateDialog(Context context, UpdateInfo info) {
        super(context, R.style.clui_update_dialogUpdateTheme);
        this.info = info;
        this.context = context;
    }

    /**
     * This must run after setContentView, because the views come from the inflated layout.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.clui_update_dialog_title);
        contentView = (TextView) findViewById(R.id.clui_update_dialog_content);
        confirmButton = (TextView) findViewById(R.id.clui_update_dialog_confirm_btn);
        cancelButton = (TextView) findViewById(R.id.clui_update_dialog_cancel_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clupdate_dialog);
        // Stretches the dialog to full width, while the height follows its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();

        // A forced upgrade hides cancel and blocks the back key and outside taps, leaving confirm
        // as the only way to close the dialog.
        if (info.forceUpgrade) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        }
        titleView.setText(info.promptTitle);
        // Empty content leaves whatever text the layout supplies.
        if (!TextUtils.isEmpty(info.promptContent)) {
            contentView.setText(Html.fromHtml(info.promptContent));
        }
        confirmButton.setText(info.promptConfirmButtonText);
        cancelButton.setText(info.promptCancelButtonText);

        // Lets long release notes scroll inside the text view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Confirm reports the choice before asking for the download, and the dialog
                    // closes even when no listener is set.
                    listener.onConfirm(info);
                    listener.startDownload(context, info);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(info);
                }
                dismiss();
            }
        });
    }

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

}
