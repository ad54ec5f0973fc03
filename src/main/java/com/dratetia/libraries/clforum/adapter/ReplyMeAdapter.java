/*
 * Binds ReplyMeMsgModel items into rows that show a day label, a line naming what was replied to,
 * and the reply's own text, images and voice. Forum names and quoted user names come from lookup
 * maps the caller fills through addForums and addUsers, which must happen before binding for names
 * to appear. The replies list lets each row compare its time with the previous row's. A row click
 * either opens the topic detail page or shows a toast when the topic is gone.
 */
package com.dratetia.libraries.clforum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.utils.TimeFormatUtils;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.ReplyMeMsgModel;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.widget.ImageGridView;
import com.dratetia.libraries.clforum.widget.MutilTextViewContainer;
import com.dratetia.libraries.clforum.widget.ShowGridImgView;
import com.dratetia.libraries.clforum.widget.voice.ForumVoiceView;
import com.dratetia.libraries.clforum.widget.voice.VoicePlayerManager;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReplyMeAdapter extends ItemBinder {
    /**
     * Keyed by forum id; bindReply looks up a topic's fid here to get the forum name. putAll
     * replaces entries with the same key, and nothing clears the map.
     */
    private HashMap<String, ForumModel> forumMap = new HashMap<>();
    /**
     * Keyed by user id; only the quoted reply's uid is looked up, to get the name shown after 回复.
     */
    private HashMap<String, UserInfo> userMap = new HashMap<>();
    /**
     * Used only to find the previous item's ctime for day labels, so it must hold the same items,
     * in the same order, as the rows being shown.
     */
    private List<ReplyMeMsgModel> replies = new ArrayList<>();
    private Context context;
    private int imageWidth;

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createHolder(layoutInflater, parent);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindReply((ReplyMeHolder) holder, (ReplyMeMsgModel) item);
    }

    public ReplyMeAdapter(Context context) {
        this.context = context;
        // Four fifths of the screen width minus 15dp in pixels. On a 1080px-wide screen where 15dp
        // is 45px, 1080 * 4 / 5 = 864 and 864 - 45 = 819; this width is shared by the image grid
        // and all voice views.
        imageWidth = ScreenUtils.getScreenWidth(context) * 4 / 5 - DensityUtils.dip2px(15f);
    }

    public void addForums(HashMap<String, ForumModel> forums) {
        forumMap.putAll(forums);
    }

    public void addUsers(HashMap<String, UserInfo> users) {
        userMap.putAll(users);
    }

    public void setReplies(List<ReplyMeMsgModel> items) {
        // The caller's list is stored as is, not copied, so addReplies appends into that same
        // list; a null argument makes addReplies throw, while bindReply only skips the date
        // comparison.
        replies = items;
    }

    public void addReplies(List<ReplyMeMsgModel> newItems) {
        replies.addAll(newItems);
    }

    protected ReplyMeHolder createHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.clforum_row_person_center_my_reply, parent, false);
        return new ReplyMeHolder(view);
    }

    protected void bindReply(ReplyMeHolder holder, final ReplyMeMsgModel replyMeModel) {

        // The voice view's id is the row's adapter position as a string, so it changes when the
        // holder is rebound at another position.
        if (holder.otherVoice != null)
            holder.otherVoice.setViewId(String.valueOf(holder.getAdapterPosition()));

        // Stays empty when there is no topic or its fid is not in forumMap; the value goes to the
        // tag container further down.
        String forumName = "";
        if (replyMeModel.getTopic() != null) {
            ForumModel forumModel = forumMap.get(replyMeModel.getTopic().getFid());
            if (forumModel != null) {
                forumName = forumModel.getName();
            }
        }

        // 如果是第一个，那么取时间
        if (holder.getAdapterPosition() == 0) {
            // The first row always gets a label, and formatDayLabel receives null as its previous
            // time.
            holder.dateView.setText(TimeFormatUtils.formatDayLabel(replyMeModel.getCtime(), null));
        } else if (replies != null && replies.size() >= holder.getAdapterPosition()) {
            ReplyMeMsgModel lastReplyMeModel = replies.get(holder.getAdapterPosition() - 1);
            holder.dateView.setText(TimeFormatUtils.formatDayLabel(
                    replyMeModel.getCtime(), lastReplyMeModel.getCtime()));
        }

        if (replyMeModel.getQuote() != null) {
            String quoteUid = replyMeModel.getQuote().getUid();
            UserInfo user = userMap.get(quoteUid);
            String text;
            if (user != null) {
                // Builds 回复, the quoted user's name and ：, then the quoted content, then [图片] when
                // the quote has images. A known user with content hi and imgs 2 gives
                // 回复<name>：hi[图片], and an unknown uid drops the name but keeps the colon.
                text = "回复" + user.getBeizName() + "：";
            } else {
                text = "回复" + "：";
            }
            if (!TextUtils.isEmpty(replyMeModel.getQuote().getContent())) {
                text += replyMeModel.getQuote().getContent();
            }

            // imgs arrives as a string; Integer.parseInt throws NumberFormatException when it is
            // null or not a number.
            int imgSize = Integer.parseInt(replyMeModel.getQuote().getImgs());
            if (imgSize > 0) {
                text += "[图片]";
            }
            holder.otherText.setText(text);
            VoicePlayerManager.getInstance(context).bindView(imageWidth, replyMeModel.getQuote().getMedia(), holder.otherVoice);
        } else {
            if (replyMeModel.getTopic() != null) {
                ForumTopicModel topic = replyMeModel.getTopic();
                String topicText;
                // The topic title wins over its content; content goes through nullToEmpty, so a
                // topic with an empty title and no content shows only the 回复话题： prefix.
                if (!topic.getTitle().isEmpty()) {
                    topicText = "回复话题：" + topic.getTitle();
                } else {
                    topicText = "回复话题：" + NumberUtils.nullToEmpty(topic.getContent());
                }

                if (topic.getImg() != null && topic.getImg().size() > 0) {
                    topicText += "[图片]";
                }
                if (!TextUtils.isEmpty(topicText))
                    holder.otherText.setText(topicText);
                VoicePlayerManager.getInstance(context).bindView(imageWidth, replyMeModel.getTopic().getMedia(), holder.otherVoice);
            } else {
                holder.otherVoice.setVisibility(View.GONE);
            }
        }

        ReplyToMeModel post = replyMeModel.getPost();
        if (post != null) {
            // Images and the post's own voice are bound before the type check, so they are set for
            // posts of every type.
            bindImages(post.getImg(), holder, replyMeModel);
            VoicePlayerManager.getInstance(context).bindView(imageWidth, post.getMedia(), holder.myVoice);
            // Type "1" shows the fixed deleted-reply text and hides the time and forum tags; any
            // other type shows the content only when it is non-empty.
            if ("1".equals(post.getType())) {
                holder.myContent.setVisibility(View.VISIBLE);
                holder.myContent.setText("此回复已被删除");
                holder.tagContainer.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(post.getContent())) {
                    holder.myContent.setVisibility(View.VISIBLE);
                    holder.myContent.setText(post.getContent());
                } else {
                    holder.myContent.setVisibility(View.GONE);
                }

                holder.tagContainer.setTimeAndForum(replyMeModel.getCtime(), forumName);
            }
        } else {
            // A missing post hides the voice view and tags and shows the same deleted-reply text.
            holder.myVoice.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.GONE);
            holder.myContent.setText("此回复已被删除");
        }

        // A new listener on each bind captures the current model, so a recycled row opens its own
        // topic.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(replyMeModel);
            }
        });
    }

    /**
     * Bit 4 of the parsed topic type decides the case. Type 6 gives 6 & 4 = 4 and shows the toast,
     * while type 3 gives 0 and opens the detail page with the item's tid; a null topic also shows
     * the toast.
     */
    private void openTopic(ReplyMeMsgModel item) {
        // 类型中含 4 时按话题已删除处理
        if (item.getTopic() == null
                || (NumberUtils.parseIntSafe(item.getTopic().getType()) & 4) == 4
                ) {
            ToastUtils.showToastNearTop(context, "该话题已被删除");
        } else {
            InformationDetailActivity.start(context, null, item.getTid());
        }

    }

    /**
     * 回复图片
     */
    private void bindImages(List<ImageModel> images, final ReplyMeHolder holder, ReplyMeMsgModel replyMeModel) {
        // The grid gets the same imageWidth that is used for the voice views.
        holder.imageGrid.show(images, imageWidth, new ImageGridView.OnImageClickListener() {
        });
    }

    static class ReplyMeHolder extends RecyclerView.ViewHolder {
        public ShowGridImgView imageGrid;
        public MutilTextViewContainer tagContainer;
        public View replyLayout;
        public TextView dateView;
        public TextView otherText;
        public ForumVoiceView otherVoice;
        public RichTextView myContent;
        public ForumVoiceView myVoice;

        ReplyMeHolder(View itemView) {
            super(itemView);
            imageGrid = (ShowGridImgView) itemView.findViewById(R.id.show_img);
            tagContainer = (MutilTextViewContainer) itemView.findViewById(R.id.textview_container);
            replyLayout = itemView.findViewById(R.id.reply_other_layout);
            dateView = (TextView) itemView.findViewById(R.id.row_profile_timeline_date);
            otherText = (TextView) itemView.findViewById(R.id.reply_other);
            otherVoice = (ForumVoiceView) itemView.findViewById(R.id.other_voice_view);
            myContent = (RichTextView) itemView.findViewById(R.id.my_content);
            myVoice = (ForumVoiceView) itemView.findViewById(R.id.my_voice_view);
        }
    }
}
