/*
 * Wraps a share dialog. A ShareMenu supplies the items and the content for each target, a grid
 * view draws the items, and tapping one builds a channel through ShareChannelFactory and passes it
 * the menu's content. setShareMenu must be called, with a menu whose items are non-null, before
 * show, because only fillMenu creates the dialog and grid that show uses. The latest channel is
 * kept so release can detach the caller's listener.
 */
package cn.branonex.chelunheadline.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.share.channel.ShareChannel;

public class ShareDialog {
    private Activity activity;
    private cn.branonex.chelunheadline.widget.dialog.ShareDialog dialog;
    private ShareChannel.ShareListener shareListener;
    private ShareMenu shareMenu;
    private ShareScene scene;
    private LinearLayout dialogContent;
    private TextView titleView;
    /**
     * Holds only the most recent channel; each share replaces it.
     */
    private ShareChannel channel;
    private OnShareListener listener;
    private cn.branonex.chelunheadline.share.sharedialog.ShareDialog gridView;

    public interface OnShareListener {
        void onShare(Context context, ShareType shareType, ShareScene shareScene);
    }

    public void setShareListener(ShareChannel.ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing both listeners stops late callbacks from the current channel reaching the caller.
     * Later shares from this dialog also get a null listener.
     */
    public void release() {
        if (this.channel != null) {
            this.channel.clearListener();
        }
        this.shareListener = null;
    }

    public void setShareMenu(ShareMenu shareMenu) {
        this.shareMenu = shareMenu;
        // buildItems runs here and again inside fillMenu. Each call clears and refills the menu's
        // list, so both calls see the same items. A null result leaves the dialog unbuilt.
        if (shareMenu.buildItems() != null) {
            fillMenu(shareMenu);
        }
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the layout and wires the cancel button. This runs on every fillMenu, so each new
     * menu gets a new dialog.
     */
    private void createDialog(Activity context) {
        this.dialog = new cn.branonex.chelunheadline.widget.dialog.ShareDialog(context);
        this.dialog.setContentView(R.layout.widget_dialog_share);
        this.dialogContent = (LinearLayout) this.dialog.findViewById(R.id.dialog_content);
        this.titleView = (TextView) this.dialog.findViewById(R.id.share_title);
        this.dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareDialog.this.dialog.dismiss();
            }
        });
    }

    private void fillMenu(ShareMenu menu) {
        if (this.activity != null) {
            createDialog(this.activity);
            this.titleView.setText(menu.getTitle());
            this.gridView = new cn.branonex.chelunheadline.share.sharedialog.ShareDialog(this.activity);
            if (this.dialogContent != null) {
                // Old content is removed so the grid is the only child.
                this.dialogContent.removeAllViews();
                this.dialogContent.addView(this.gridView.createView(this.scene, menu.buildItems()));
            }
        }
    }

    public void show() {
        if (this.activity != null) {
            if (!this.activity.isFinishing()) {
                // The grid listener is set again on each show. A tap starts the share, then tells
                // the outside listener, then closes the dialog.
                this.gridView.setListener(new cn.branonex.chelunheadline.share.sharedialog.ShareDialog.OnShareListener() {
                    public void onShare(Context context, ShareType type, ShareScene scene) {
                        ShareDialog.this.startShare(type);
                        if (ShareDialog.this.listener != null) {
                            ShareDialog.this.listener.onShare(context, type, scene);
                        }
                        ShareDialog.this.dialog.dismiss();
                    }
                });
                this.dialog.show();
            }
        }
    }

    /**
     * Shares to one target without showing the dialog. A menu must still be set, because
     * startShare asks it for content.
     */
    public void shareTo(ShareType type) {
        if (this.activity != null) {
            startShare(type);
        }
    }

    private void startShare(ShareType type) {
        if (this.activity != null) {
            this.channel = ShareChannelFactory.createChannel(this.activity, type);
            if (this.channel != null) {
                this.channel.setListener(this.shareListener);
                this.channel.share(this.shareMenu.createContent(type));
            }
        }
    }
}
