/*
 * Wraps ShareDialog for a given Activity. Calls must come in order: setItemProvider binds the
 * items, creating the dialog, its title and the ShareDialogView grid, and show then attaches the
 * click listener and displays it. A click dispatches through ShareHandlerFactory to a handler that
 * receives the action listener and the provider's content for that type, and then the dialog
 * closes.
 */
package com.dratetia.libraries.clforum.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.share3.ShareDialogView;

/**
 * <p>对{@link com.dratetia.libraries.clforum.share.ShareDialog}的包装
 */
public class SharePresenter {

    private Activity activity;
    private ShareDialog dialog;
    private ShareDialogView gridView;

    private TextView titleView;
    private LinearLayout contentLayout;

    private ShareScene scene;
    private ShareItemProvider itemProvider;

    private ShareHandler.ShareActionListener actionListener;
    /**
     * Only the handler from the latest click is kept, so release reaches that one alone.
     */
    private ShareHandler handler;

    private OnShareListener shareCallback;

    /**
     * 设置分享结果的监听
     */
    public void setActionListener(ShareHandler.ShareActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (handler != null) {
            handler.release();
        }
        actionListener = null;
    }

    public void setItemProvider(ShareItemProvider itemProvider) {
        this.itemProvider = itemProvider;
        // getShareItems rebuilds the provider's list here and again in bindShareItems; a null
        // result skips binding, leaving dialog and gridView unset.
        if (itemProvider.getShareItems() != null) {
            bindShareItems(itemProvider);
        }
    }

    public SharePresenter(Activity activity) {
        this.activity = activity;
    }

    public SharePresenter(Activity activity, ShareScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    private void initDialog(Activity a) {
        // A new dialog is built on every bind, replacing any earlier one.
        dialog = new ShareDialog(a);
        dialog.setContentView(R.layout.clforum_widget_dialog_share);
        contentLayout = (LinearLayout) dialog.findViewById(R.id.dialog_content);
        titleView = (TextView) dialog.findViewById(R.id.share_title);

        dialog.findViewById(R.id.share_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    public void setScene(ShareScene scene) {
        this.scene = scene;
    }


    private void bindShareItems(ShareItemProvider provider) {
        if (activity == null) {
            return;
        }

        initDialog(activity);
        titleView.setText(provider.getShareTitle());

        gridView = new ShareDialogView(activity);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            // Uses the scene set at this point; a later setScene does not rebuild this view.
            View shareView = gridView.createView(scene, provider.getShareItems());
            contentLayout.addView(shareView);
        }
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The listener is set again on every show, replacing the previous one.
        gridView.setListener(new ShareDialogView.OnShareClickListener() {
            @Override
            public void onShare(Context context, ShareType type, ShareScene scene) {
                dispatchShare(type);
                if (shareCallback != null) {
                    shareCallback.onShare(context, type, scene);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 根据点击的ShareType分发到具体的分享实现
     */
    private void dispatchShare(ShareType type) {
        if (activity == null) {
            return;
        }

        handler = ShareHandlerFactory.create(activity, type);
        if (handler != null) {
            // The listener is read at dispatch time, so setActionListener must come before the
            // click for it to be forwarded; release nulls it for later clicks.
            handler.setListener(actionListener);
            // The provider builds the content for the clicked type only now, once per click.
            handler.share(itemProvider.createContent(type));
        }
    }

    public interface OnShareListener {
        void onShare(Context context, ShareType type, ShareScene scene);
    }
}
