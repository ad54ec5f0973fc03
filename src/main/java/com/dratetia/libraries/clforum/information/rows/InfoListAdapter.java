/*
 * Binds a ThreadCard to one list row. The row shows the title (or the content when there is no
 * title), read or unread colouring, the source and counters, a "last read" marker on the row whose
 * tid matches selectedTid, and an optional author avatar. Tapping the row notifies the selection
 * listener, logs an analytics event, then raises the view count and sets the read flag both in
 * memory and in the TopicDao store. Depending on displayMode, it then either calls
 * clickListener.onItemClick or opens the source URL through the courier client.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.db.TopicDao;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.widget.video.player.PlayerUtils;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

import java.util.List;

public abstract class InfoListAdapter<V extends InfoListAdapter.InfoViewHolder> extends BaseInfoAdapter<V> {
    /**
     * Local store that saves view counts and read status, so those values are still there the next
     * time the row is bound.
     */
    TopicDao readStore;
    AppCourierClient courierClient =
            Courier.getInstance().createClient(AppCourierClient.class);
    private String appName = Courier.getInstance().getAppConfig().getAppName();
    private OnItemSelectedListener selectListener;
    private String sourceTag;

    public InfoListAdapter(Context context, String sourceTag, OnItemSelectedListener selectListener) {
        super(context);
        readStore = new TopicDao(context);
        this.sourceTag = sourceTag;
        this.selectListener = selectListener;
    }

    protected void bindItem(
            final ThreadCard item,
            final InfoViewHolder holder,
            final int position) {


        // The title is preferred and the content is the fallback. If both are empty, INVISIBLE
        // hides the text but keeps the row height.
        String contentStr = item.getTitle();

        if (TextUtils.isEmpty(contentStr)) {
            contentStr = item.getContent();
        }

        if (!TextUtils.isEmpty(contentStr)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(contentStr);
        } else {
            holder.title.setVisibility(View.INVISIBLE);
        }

        // Read rows use a lighter grey so visited items stand apart from unread ones.
        int textColor = item.isRead() ? Color.parseColor("#999999") : Color.parseColor("#444444");
        holder.title.setTextColor(textColor);
        holder.sourceText.setText(item.getSrc_name() == null ? "" : item.getSrc_name());

        int pvNum = NumberUtils.parseIntOrDefault(item.getPv(), 0);
        holder.replyText.setText(CountFormatter.formatCount(pvNum));

        // When the configured app name equals this fixed string, the views count is hidden with
        // INVISIBLE, which keeps its space so the other counters don't shift.
        if (appName.equals("Dratetia")) {
            holder.viewsText.setVisibility(View.INVISIBLE);
        } else {
            holder.viewsText.setVisibility(View.VISIBLE);
        }

        holder.viewsText.setText(TextUtils.isEmpty(item.getPv()) ? "0" : item.getPv());

        int postNum = item.getPosts();
        holder.replyText.setText(CountFormatter.formatCount(postNum));

        // Every branch sets the marker's visibility explicitly, because a reused holder would
        // otherwise keep the marker shown for an earlier row.
        if (position == 0) {// 列表第一条不显示
            holder.lastText.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(selectedTid)) {// 还未记录选中的条目
            holder.lastText.setVisibility(View.GONE);
        } else {
            holder.lastText.setVisibility(
                    !TextUtils.equals(selectedTid, item.getTid()) ?
                            View.GONE : View.VISIBLE);
        }
        // Tapping the marker hides it and passes the click on to clickListener. Since the marker's
        // id is main_info_last, ItemClickListener.onClick routes the click to onLastClick.
        holder.lastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.lastText.setVisibility(View.GONE);
                clickListener.onClick(v);
            }
        });
        // A shown marker takes the text of the first stored item when that text is present.
        // Otherwise the view keeps whatever text it already had.
        if (holder.lastText.getVisibility() == View.VISIBLE) {
            InfoListResponse userLastAdWords = OperationPrefs.getRead(holder.itemView.getContext());
            if (userLastAdWords != null) {
                List<InfoListResponse.InfoTextItem> list = userLastAdWords.getList();
                if (list != null && !list.isEmpty()) {
                    InfoListResponse.InfoTextItem wordsItem = list.get(0);
                    if (!TextUtils.isEmpty(wordsItem.getText())) {
                        holder.lastText.setText(wordsItem.getText());
                    }
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onItemSelected(item);
                }
                // A non-null sourceTag logs a newsfeed click labelled with that tag. Without a
                // tag, the click is logged as a search-results click.
                if (sourceTag != null) {
                    EventTracker.logEvent(holder.itemView.getContext(), "101_cln_newsfeed", sourceTag);
                } else {
                    EventTracker.logEvent(holder.itemView.getContext(), "101_cln_search", "结果页信息流点击");
                }

                // The count only rises when pv parses as an integer; for example, "41" becomes
                // "42" in both the item and the store. An empty or non-numeric pv throws, the
                // error is swallowed, and the count and store stay unchanged.
                try {
                    Integer newPv = Integer.parseInt(item.getPv()) + 1;
                    item.setPv(String.valueOf(newPv));
                    readStore.updatePv(newPv, item.getTid());
                } catch (Throwable t) {
                    // pass
                }

                // Read status is written to the store once. Later taps on an already-read item
                // skip the write.
                if (!item.isRead()) {
                    item.setRead(true);
                    readStore.saveReadStatus(item);
                }
                holder.viewsText.setText(TextUtils.isEmpty(item.getPv()) ? "0" : item.getPv());
                // 判断列表的样式
                if (displayMode == 1 || displayMode == 2) {
                    PlayerUtils.initWithContext(holder.itemView.getContext());
                    if (displayMode == 1) {
                        if (clickListener != null) {
                            clickListener.onItemClick(view, position);
                        } else {
                            openUrl(holder.itemView.getContext(), item.getSrc_url());
                        }
                    } else {
                        openUrl(holder.itemView.getContext(), item.getSrc_url());
                    }
                } else {
                    openUrl(holder.itemView.getContext(), item.getSrc_url());
                }
            }
        });

        // 如果底部有图标，处理
        if (holder.sourceIcon != null) {
            holder.sourceIcon.setVisibility(View.GONE);
            holder.title.setMaxLines(3);
            holder.title.setEllipsize(null);
            holder.sourceText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.clforum_999_black));

            UserInfo userInfo = item.getUser();
            if (userInfo != null) {
                holder.title.setMaxLines(2);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
                holder.sourceIcon.setVisibility(View.VISIBLE);
                holder.sourceText.setText(userInfo.getBeizName());
                int temp = item.isRead() ? Color.parseColor("#999999") : Color.parseColor("#333333");
                holder.sourceText.setTextColor(temp);
                holder.sourceIcon.setAvatar(userInfo.getAvatar(), userInfo.getAuth() == 1);
            }
        }
    }

    /**
     * Does nothing when no courier client was created.
     */
    private void openUrl(Context context, String url) {
        if (courierClient != null) {
            courierClient.openUrl(context, url, "");
        }
    }

    /**
     * Adds the "last read" marker view, found by main_info_last, which is the same id that
     * ItemClickListener.onClick checks.
     */
    public static class InfoViewHolder extends BaseInfoViewHolder {
        public TextView lastText;

        public InfoViewHolder(final View view) {
            super(view);
            lastText = (TextView) view.findViewById(R.id.main_info_last);
        }
    }

    /**
     * 用于选中
     */
    public interface OnItemSelectedListener {
        void onItemSelected(ThreadCard item);
    }
}
