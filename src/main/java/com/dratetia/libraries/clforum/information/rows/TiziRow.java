/*
 * Binds an atlas-style thread card. bindTizi sizes a wide cover from the screen width, loads the
 * first image, and shows the title (or the content when there is no title), the formatted post
 * count and the image count. A tap notifies the listener, logs an event and opens
 * InformationAtlasActivity with the thread id. A "last" marker appears only on the row whose tid
 * equals currentTid, and its text can be replaced from stored read data. Tapping the marker hides
 * it and forwards to clickListener, so setClickListener must be called before such a row can be
 * tapped.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.libraries.clui.adapter.ItemBinder;

public class TiziRow extends ItemBinder {

    /**
     * Called only from the marker's click handler; it is dereferenced without a null check there.
     */
    protected BaseInfoAdapter.ItemClickListener clickListener;
    /**
     * A null value makes row clicks log the search event instead of the newsfeed event.
     */
    private String fromPage;
    private InfoListAdapter.OnItemSelectedListener listener;
    /**
     * The tid of the row that shows the marker. When null or empty, no row shows it.
     */
    private String currentTid;

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        TiziHolder vh = (TiziHolder) viewHolder;
        ThreadCard card = (ThreadCard) item;
        bindTizi(vh, card);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public TiziRow(String fromPage, InfoListAdapter.OnItemSelectedListener listener) {
        this.fromPage = fromPage;
        this.listener = listener;
    }

    protected TiziHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_row_tizi_list_model, parent, false);
        return new TiziHolder(view);
    }

    public void setClickListener(BaseInfoAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCurrentTid(String tid) {
        this.currentTid = tid;
    }

    protected void bindTizi(final TiziHolder holder, final ThreadCard card) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        // The cover height is half of (screen width − 22 dp). For example, a 1080 px screen at 3×
        // density gives (1080 − 66) × 320 / 640 = 507 px. The cast requires the image's parent to
        // be a RelativeLayout.
        params.height = (int) ((ScreenUtils.getScreenWidth(holder.itemView.getContext()) - DensityUtils.dipToPx(22f)) * 320f / 640f);
        holder.imageView.setLayoutParams(params);

        // With no images the view is cleared.
        if (card.getImgs() != null && !card.getImgs().isEmpty()) {
            String url = card.getImgs().get(0);

            ImageRequest imageRequest = new ImageRequest.ImageRequestBuilder()
                    .url(url)
                    .into(holder.imageView)
                    .build();
            ImageLoader.display(holder.itemView.getContext(), imageRequest);
        } else {
            holder.imageView.setImageDrawable(null);
        }

        // When the title is empty, the content is used instead. If both are empty, the title view
        // is hidden.
        String title = card.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = card.getContent();
        }
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        int posts = card.getPosts();
        holder.commentView.setText(CountFormatter.formatCount(posts));
        // Appending "" turns the count into text; passing a bare int to setText would treat it as
        // a string resource id.
        holder.countView.setText(card.getImgs_count() + "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first, then the event is logged, then the atlas screen
                // is opened with the card's tid.
                if (listener != null) {
                    listener.onItemSelected(card);
                }
                if (fromPage != null) {
                    EventTracker.logEvent(holder.itemView.getContext(), "101_cln_newsfeed", fromPage);
                } else {
                    EventTracker.logEvent(holder.itemView.getContext(), "101_cln_search", "结果页信息流点击");
                }
                InformationAtlasActivity.launch(v.getContext(), card.getTid());
            }
        });

        // The marker is never shown at position 0 or when currentTid is empty. Otherwise it shows
        // only on a tid match. For example, with currentTid "42", a card at position 3 with tid
        // "42" shows it, while the same card at position 0 does not.
        holder.lastView.setVisibility(holder.getAdapterPosition() == 0 ? View.GONE : TextUtils.isEmpty(currentTid) ? View.GONE :
                TextUtils.equals(currentTid, card.getTid()) ? View.VISIBLE : View.GONE);

        holder.lastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker hides itself before forwarding the click, so it disappears even if
                // the handler opens something else.
                holder.lastView.setVisibility(View.GONE);
                clickListener.onClick(v);
            }
        });
        // Stored read data is loaded only for a visible marker. The first list entry is cast to
        // InfoTextItem, and its text replaces the marker's text only when it is non-empty;
        // otherwise the current text stays.
        if (holder.lastView.getVisibility() == View.VISIBLE) {
            InfoListResponse infoListResponse = OperationPrefs.getRead(holder.itemView.getContext());
            if (infoListResponse != null && infoListResponse.getList() != null && !infoListResponse.getList().isEmpty()) {
                InfoListResponse.InfoTextItem item = (InfoListResponse.InfoTextItem) infoListResponse.getList().get(0);
                if (!TextUtils.isEmpty(item.getText())) {
                    holder.lastView.setText(item.getText());
                }
            }
        }
    }


    /**
     * Holds the views that bindTizi updates; the marker is the only one that changes visibility
     * for reasons other than content.
     */
    static class TiziHolder extends RecyclerView.ViewHolder {
        TextView commentView;
        TextView countView;
        TextView titleView;
        ImageView imageView;
        TextView lastView;

        TiziHolder(View itemView) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.tvComment);
            countView = (TextView) itemView.findViewById(R.id.tvCount);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            imageView = (ImageView) itemView.findViewById(R.id.ivContent);
            lastView = (TextView) itemView.findViewById(R.id.main_info_last);
        }
    }
}
