/*
 * Builds the share grid. createView inflates a RecyclerView, lays it out four columns wide, fills
 * a fresh ShareAdapter with the items and returns the view for the caller to place. Taps flow from
 * the adapter through an inner listener that swaps in the scene given to createView and then on to
 * the listener set here.
 */
package cn.branonex.chelunheadline.share.sharedialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.share.sharemodel.ShareItem;
import cn.branonex.chelunheadline.share.ShareScene;
import cn.branonex.chelunheadline.share.ShareType;

import java.util.List;

public class ShareDialog {

    private Context context;
    private ShareAdapter adapter;
    private RecyclerView recyclerView;
    private OnShareListener listener;

    public ShareDialog(Context context) {
        this.context = context;
    }

    public View createView(final ShareScene scene, List<ShareItem> items) {
        // Inflated without a parent, so the root's layout params are not applied; the layout's
        // root must be a RecyclerView or the cast fails.
        this.recyclerView = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.share_dialog_content, null);
        adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter.setItems(items);
        adapter.setListener(new OnShareListener() {
            @Override
            public void onShare(Context context, ShareType shareType, ShareScene shareScene) {
                // Read at tap time, so setListener may be called before or after createView; taps
                // are dropped while it is null.
                if (ShareDialog.this.listener != null) {
                    ShareDialog.this.listener.onShare(context, shareType, scene);
                }
            }
        });
        return recyclerView;
    }

    public interface OnShareListener {
        void onShare(Context context, ShareType shareType, ShareScene shareScene);
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }
}
