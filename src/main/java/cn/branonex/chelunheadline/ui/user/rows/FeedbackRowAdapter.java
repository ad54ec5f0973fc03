/*
 * Binds ItemInfo menu rows, each with an icon, a title and an update tip, and routes clicks by
 * item type. Types 1 and 2 open the forum client's reply screens, type 3 opens the feedback form,
 * and type 4 is the version row. The adapter keeps the tip view of the last version row bound.
 * showUpdateTip sets hasUpdate and shows that tip if its holder still shows the version row;
 * version rows bound afterwards take their tip state from hasUpdate. Each click is logged under
 * event 101_i with the row's label.
 */
package cn.branonex.chelunheadline.ui.user.rows;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.app.EventLogger;
import cn.branonex.chelunheadline.model.ItemInfo;

import com.dratetia.libraries.clui.annotation.ViewId;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.ClfeedbackCourierClient;
import com.dratetia.support.courier.Courier;

public class FeedbackRowAdapter extends ItemBinder {

    /**
     * The tip view of the row last bound as the version row; hasUpdate tells whether an update
     * was found, so that a version row bound later shows its tip too.
     */
    private TextView updateTipsView;
    private boolean hasUpdate;
    /**
     * Both clients are created once per adapter, and each click handler checks its client for null
     * before use.
     */
    ClForumCourierClient forumClient = Courier.getInstance().createClient(ClForumCourierClient.class);
    ClfeedbackCourierClient feedbackClient = Courier.getInstance().createClient(ClfeedbackCourierClient.class);

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindItem((FeedbackViewHolder) holder, (ItemInfo) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createFeedbackViewHolder(inflater, parent);
    }

    protected FeedbackViewHolder createFeedbackViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View pv = inflater.inflate(R.layout.row_user_item, parent, false);
        return new FeedbackViewHolder(pv);
    }

    protected void bindItem(final FeedbackViewHolder holder, final ItemInfo data) {
        // A source of zero or less, or an empty info string, leaves the icon or title as the
        // holder last showed it.
        if (data.getImageSource() > 0) {
            holder.icon.setImageResource(data.getImageSource());
        }
        if (!TextUtils.isEmpty(data.getInfo())) {
            holder.title.setText(data.getInfo());
        }

        final int type = data.getType();
        // The tag records whether this holder's tip view is bound to the version row;
        // showUpdateTip reads it.
        if (type == 4) {// 当前版本
            updateTipsView = holder.updateTipsView;
        }
        holder.updateTipsView.setTag(type == 4);
        // Only a version row bound after showUpdateTip gets a VISIBLE tip; every other type gets
        // GONE.
        holder.updateTipsView.setVisibility(type == 4 && hasUpdate ? View.VISIBLE : View.GONE);
        // type is captured as final, so the listener acts on the row type at bind time; rebinding
        // the holder replaces the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    if (forumClient != null) {
                        EventLogger.logEvent(holder.itemView.getContext(), "101_i", "我的回复");
                        forumClient.enterMyReplyActivity(holder.itemView.getContext());
                    }
                } else if (type == 3) {  // 意见反馈
                    if (feedbackClient != null) {
                        EventLogger.logEvent(holder.itemView.getContext(), "101_i", "意见反馈");
                        feedbackClient.enterFillFeedbackActivity(holder.itemView.getContext(), null, null, null);
                    }
                } else if (type == 2) {
                    if (forumClient != null) {
                        EventLogger.logEvent(holder.itemView.getContext(), "101_i", "回复我的");
                        forumClient.enterReplyMeActivity(holder.itemView.getContext());
                    }
                } else if (type == 4) { // 当前版本
                    EventLogger.logEvent(holder.itemView.getContext(), "101_i", "当前版本");
                    // The market opens only when this row's tip is visible; otherwise the user is
                    // told the app is up to date.
                    if (holder.updateTipsView.getVisibility() == View.VISIBLE) {
                        openMarket(view.getContext());//跳转到应用市场
                    } else {
                        Toast.makeText(view.getContext(), "已经是最新版啦！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void openMarket(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        // resolveActivity checks for a handler first, and the catch covers a start that still
        // fails. Both failure paths show the same toast.
        if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works in either order. If called before the version row is bound, hasUpdate makes the next
     * bind show the tip; if called after, the stored view is shown directly.
     */
    public void showUpdateTip() {
        // The view's tag is false once its holder is bound to another row.
        hasUpdate = true;
        // A null view means no version row has been bound yet. bindItem always sets the tag before
        // storing the view, so the cast never sees a missing tag.
        if (null != updateTipsView && (Boolean) updateTipsView.getTag()) {
            updateTipsView.setVisibility(View.VISIBLE);
        }
    }

    class FeedbackViewHolder extends AnnotatedViewHolder {

        @ViewId(resId = R.id.ivLogo)
        ImageView icon;

        @ViewId(resId = R.id.tvTitle)
        TextView title;

        @ViewId(resId = R.id.updateTipsView)
        TextView updateTipsView;

        FeedbackViewHolder(View itemView) {
            super(itemView);
        }

    }

}
