/*
 * Binds "replied to me" messages into RecyclerView rows. Each row shows the replier's avatar and
 * user info, what was replied to (the quote, else the topic title or content), the reply's own
 * text, images and voice, a relative time, the forum name and a reply or answer button. User and
 * forum details come from two maps the caller fills through addUserInfos and addForums; a row
 * whose ids are missing from them gets no avatar or forum name. Tapping a row opens the topic
 * screen, while the button checks login and the topic's state bits before opening the compose
 * dialog.
 */
package com.dratetia.libraries.clforum.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.utils.TimeFormatUtils;

import com.dratetia.libraries.clforum.ForumSingleActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.ReplyMeMsgModel;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.util.LoginHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.widget.ImageGridView;
import com.dratetia.libraries.clforum.widget.PersonHeadImageView;
import com.dratetia.libraries.clforum.widget.ShowGridImgView;
import com.dratetia.libraries.clforum.widget.TopicUserView;
import com.dratetia.libraries.clforum.widget.voice.ForumVoiceView;
import com.dratetia.libraries.clforum.widget.voice.VoicePlayerManager;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyMeAdapter2 extends ItemBinder {

    /**
     * Merges by uid, the key bindReplyMe looks up; an entry with an existing key replaces the old
     * one, and nothing here rebinds rows already shown.
     */
    public void addUserInfos(HashMap<String, UserInfo> map) {
        userInfoMap.putAll(map);
    }

    /**
     * Keyed by forum id, matched against the topic's fid when a row is bound.
     */
    public void addForums(HashMap<String, ForumModel> map) {
        forumMap.putAll(map);
    }

    protected ReplyMeViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.clforum_row_reply_me_item, parent, false);

        ReplyMeViewHolder holder = new ReplyMeViewHolder(view);
        return holder;
    }

    protected void bindReplyMe(final ReplyMeViewHolder holder, final ReplyMeMsgModel reply) {

        final ReplyToMeModel post = reply.getPost();
        final ForumTopicModel topic = reply.getTopic();

        // With no post there is no uid to look up, so the user view is bound with null and the
        // avatar below is left as it was.
        final UserInfo userInfo = post == null ? null : userInfoMap.get(post.getUid());
        holder.userInfoView.bindUser(userInfo);

        holder.userInfoView.lcLayout.setVisibility(View.GONE);
        if (holder.otherVoiceView != null) {
            holder.otherVoiceView.setViewId(String.valueOf(holder.getAdapterPosition()));
        }

        if (userInfo != null) {
            // An auth value of exactly 1 is passed as the avatar's flag; any other value passes
            // false.
            holder.headImageView.setAvatar(userInfo.getAvatar(), userInfo.getAuth() == 1);
        }

        holder.headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createClient may return null, so the tap is ignored when either the client or
                // the user info is missing.
                if (userInfo != null && courierClient != null) {
                    courierClient.enterPersonCenter(context, userInfo.getUid());
                }
            }
        });

        // The quote takes precedence over the topic; only when there is no quote is the topic
        // title shown, falling back to its content when the title is empty.
        if (reply.getQuote() != null) {
            if (!TextUtils.isEmpty(reply.getQuote().getContent())) {
                holder.replyOtherView.setText("回复我的：" + reply.getQuote().getContent());
            } else {
                // Integer.parseInt throws on a null or non-numeric string; with "0" the text is
                // not set at all.
                if (Integer.parseInt(reply.getQuote().getImgs()) > 0) {
                    holder.replyOtherView.setText("回复我的：[图片]");
                }
            }
            playVoice(reply.getQuote().getMedia(), holder.otherVoiceView);
        } else if (topic != null) {

            String topicTitle = topic.getTitle();
            if (TextUtils.isEmpty(topicTitle)) {
                topicTitle = topic.getContent();
            }
            holder.replyOtherView.setText("回复我的：" + topicTitle);
            playVoice(topic.getMedia(), holder.otherVoiceView);
        }

        // Without a post, neither the image grid nor the replier's voice view is bound for this
        // row.
        if (post != null) {
            showImages(post.getImg(), reply, holder);
            playVoice(post.getMedia(), holder.myVoiceView);
        }

        // Long.parseLong throws on a null or non-numeric ctime.
        holder.timeView.setText(TimeFormatUtils.formatRelativeTime(Long.parseLong(reply.getCtime())));
        ForumModel forNode = null;
        boolean answer = false;
        if (topic != null) {
            forNode = forumMap.get(topic.getFid());
            if (forNode != null) {
                forumName = forNode.getName();
            } else {
                forumName = "";
            }
            // Because 2 & 2 is 2, this is true when bit 2 of topic_status is set: a status of 6
            // (binary 110) gives the answer label, a status of 5 gives the reply label. With no
            // topic the button's visibility and text are not set here.
            answer = (2 & topic.getTopic_status()) == (2 & 2);//是否是提问
            if (answer) {
                holder.replyButton.setVisibility(View.VISIBLE);
                holder.replyButton.setText("回答");
            } else {
                holder.replyButton.setVisibility(View.VISIBLE);
                holder.replyButton.setText("回复");
            }
        }
        if (forNode != null) {
            holder.forumNameView.setText(forNode.getName());
        } else {
            holder.forumNameView.setText("");
        }
        // The icon, padding and colour are applied on every bind, whether or not a topic exists.
        holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_generic_reply_btnblue_icon, 0, 0, 0);
        holder.replyButton.setCompoundDrawablePadding(DensityUtils.dpToPx(2.0F));
        holder.replyButton.setTextColor(context.getResources().getColor(R.color.clforum_dan_blue));
        // A per-row copy, so a click uses this row's forum name rather than the shared field,
        // which each later bind overwrites.
        final String rowForumName = forNode != null ? forNode.getName() : "";
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post == null) {
                    ToastUtils.showToastNearTop(view.getContext(), "此回复已被删");
                    return;
                }
                sendReply(context, topic, post, rowForumName, post.getPid());
            }
        });

        if (post != null) {
            // A post of type "1" shows the deleted notice in place of its content.
            if ("1".equals(post.getType())) {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText("此回复已被删除");
            } else {
                if (!TextUtils.isEmpty(post.getContent())) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    Map<String, String> atFirends = null;
                    try {
                        // at_friend is parsed as a JSON object of string pairs; any parse failure
                        // is swallowed, leaving the map null when it is passed on.
                        atFirends = new Gson().fromJson(post.getAt_friend(), new TypeToken<Map<String, String>>() {
                        }.getType());
                    } catch (Throwable ignored) {
                    }
                    holder.contentView.setAtSpan(atFirends);
                    holder.contentView.setText(post.getContent());
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }
            }
        }

        // The whole row opens the topic; the avatar and reply button have their own listeners.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTopic(reply);
            }
        });
    }

    private void showImages(final List<ImageModel> imgs, final ReplyMeMsgModel reply, ReplyMeViewHolder holder) {

        // itemWidth is passed so the grid fits the same width the voice views use.
        holder.imageGridView.show(imgs, itemWidth, new ImageGridView.OnImageClickListener() {

        });

    }

    /**
     * Checks run in order. A topic with status bit 8 but no auth_id shows the card-missing toast.
     * A missing topic, or a type with bit 4 set (for example "5"), shows the deleted toast. Only a
     * topic with an empty auth_id then opens the topic screen; otherwise nothing happens.
     */
    private void openTopic(ReplyMeMsgModel reply) {
        if (reply.getTopic() != null && (reply.getTopic().getTopic_status() & 8) == (8) &&
                TextUtils.isEmpty(reply.getTopic().getAuth_id())) {
            ToastUtils.showToastNearTop(context, "此汽车名片不存在");
            return;
        }
        if (reply.getTopic() == null || (NumberUtils.parseIntSafe(reply.getTopic().getType()) & 4) == 4) {
            ToastUtils.showToastNearTop(context, "该话题已被删除");
            return;
        }
        if (TextUtils.isEmpty(reply.getTopic().getAuth_id())) {
            Intent intent = new Intent(context, ForumSingleActivity.class);
            intent.putExtra("tag_tiezi_id", reply.getTid());
            // The floor and reply ids are added only when the post exists; the topic id alone is
            // always sent.
            if (reply.getPost() != null) {
                intent.putExtra("TAG_LC_ID", reply.getPost().getOid());
                intent.putExtra("tag_reply_id", reply.getPost().getPid());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Work happens in the login callback. When status bit 8 is set, only an empty auth_id produces
     * a toast and no dialog is opened. Otherwise the lock bit 32 is checked before the delete bit
     * 4, so a type of 36 reports locked. The dialog's hint names the post's floor, built from its
     * oid. Toasts use the adapter's own context rather than the context argument.
     */
    public void sendReply(final Context context, final ForumTopicModel topic, final ReplyToMeModel post, final String forumName, final String replyId) {
        if (LoginHelper.loginThen(context, true, new LoginHelper.LoginCallback() {

            @Override
            public void onLoggedIn() {
                if (topic != null && post != null) {
                    if ((topic.getTopic_status() & 8) == (8)) {
                        if (TextUtils.isEmpty(topic.getAuth_id())) {
                            ToastUtils.showToastNearTop(ReplyMeAdapter2.this.context, "不存在此汽车名片");
                            return;
                        }
                    } else {
                        // 话题被锁定
                        int topicType = NumberUtils.parseIntSafe(topic.getType());
                        if ((topicType & 32) == 32) {
                            ToastUtils.showToastNearTop(ReplyMeAdapter2.this.context, "该话题已被锁定");
                            return;
                        }

                        if ((topicType & 4) == 4) {
                            ToastUtils.showToastNearTop(ReplyMeAdapter2.this.context, "该话题已被删除");
                            return;
                        }
                        SendTopicDialogActivity.startFromContext(ReplyMeAdapter2.this.context, topic.getFid(), topic.getTid(), forumName, replyId, "回复" + post.getOid() + "楼");
                    }

                } else {
                    ToastUtils.showToastNearTop(ReplyMeAdapter2.this.context, "该话题已被删除");
                }
            }
        })) {

        }

    }

    public void playVoice(Media media, ForumVoiceView voiceView) {
        // The manager is fetched with the view's own context and binds the media at itemWidth.
        VoicePlayerManager.getInstance(voiceView.getContext()).bindView(itemWidth, media, voiceView);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // Items must be ReplyMeMsgModel and holders must come from createViewHolder, or these
        // casts throw ClassCastException.
        bindReplyMe((ReplyMeViewHolder) holder, (ReplyMeMsgModel) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return inflateHolder(layoutInflater, viewGroup);
    }

    /**
     * Used for toasts, resources and starting activities, so it must be able to start an Activity.
     */
    private Context context;
    private int itemWidth;
    /**
     * Written on each bind that has a topic, so it holds the value from the last row bound.
     */
    private String forumName;
    /**
     * Keyed by uid, filled only through addUserInfos.
     */
    private HashMap<String, UserInfo> userInfoMap = new HashMap<>();
    private HashMap<String, ForumModel> forumMap = new HashMap<>();

    /**
     * Created once per adapter when it is constructed.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    public ReplyMeAdapter2(Context context) {
        super();
        // Screen width minus 126dp: a 1080px screen at density 3 loses 378px, giving 702px.
        itemWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(126.0F);
        this.context = context;
    }

    static class ReplyMeViewHolder extends RecyclerView.ViewHolder {

        public View mainView;
        public PersonHeadImageView headImageView;
        public TopicUserView userInfoView;
        public TextView replyOtherView;
        public RichTextView contentView;
        public ShowGridImgView imageGridView;
        public TextView timeView;
        public TextView forumNameView;
        public TextView replyButton;
        public ForumVoiceView myVoiceView;
        public ForumVoiceView otherVoiceView;

        /**
         * Each view is looked up once and kept for reuse; the casts assume the layout's views have
         * these types.
         */
        ReplyMeViewHolder(View itemView) {
            super(itemView);
            this.mainView = itemView.findViewById(R.id.mainView);
            this.headImageView = (PersonHeadImageView) itemView.findViewById(R.id.uimg);
            this.userInfoView = (TopicUserView) itemView.findViewById(R.id.user_info);
            this.replyOtherView = (TextView) itemView.findViewById(R.id.reply_other);
            this.contentView = (RichTextView) itemView.findViewById(R.id.my_content);
            this.imageGridView = (ShowGridImgView) itemView.findViewById(R.id.show_img);
            this.timeView = (TextView) itemView.findViewById(R.id.left_one_tv);
            this.forumNameView = (TextView) itemView.findViewById(R.id.left_tv);
            this.replyButton = (TextView) itemView.findViewById(R.id.right_one_tv);
            this.myVoiceView = (ForumVoiceView) itemView.findViewById(R.id.my_voice_view);
            this.otherVoiceView = (ForumVoiceView) itemView.findViewById(R.id.other_voice_view);

        }
    }
}
