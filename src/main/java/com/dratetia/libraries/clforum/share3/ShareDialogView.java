/*
 * Builds the share picker as a four-column grid RecyclerView inflated from a layout and filled by
 * a ShareAdapter. Taps are relayed to the listener set on this object, together with the scene
 * given to createView.
 */
package com.dratetia.libraries.clforum.share3;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.share.ShareScene;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.content.ShareParams;

import java.util.List;

public class ShareDialogView {
    private ShareAdapter      adapter;
    private RecyclerView      recyclerView;
    private Context           context;
    private OnShareClickListener listener;

    public void setListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public ShareDialogView(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new view and a new adapter and replaces the fields; only the returned
     * view is wired to the scene passed here.
     */
    public View createView(final ShareScene scene, List<ShareParams> items) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.clforum_share_dialog_content, null);
        adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter.setItems(items);
        adapter.setOnShareClickListener(new OnShareClickListener() {
            @Override
            public void onShare(Context context, ShareType shareType, ShareScene clickedScene) {
                // 点击时统一使用创建视图时传入的场景
                if (listener != null) {
                    // The listener field is read at tap time, so setListener can be called before
                    // or after createView.
                    listener.onShare(context, shareType, scene);
                }
            }
        });
        return recyclerView;
    }

    public interface OnShareClickListener {
        void onShare(Context context, ShareType shareType, ShareScene scene);
    }

}
