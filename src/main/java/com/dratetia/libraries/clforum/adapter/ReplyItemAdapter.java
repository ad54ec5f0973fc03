/*
 * Binds a forum reply row: avatar and user line, text with @ spans, an optional quoted reply,
 * images, voice clips, and the reply, manage/delete and like buttons. What a row shows depends on
 * shared state set before binding: the topic and its author id, the mode, and the user and
 * quoted-reply maps. Clicks are passed out through ReplyActionListener and ReplyLongClickListener.
 * onBindExtra runs last so a caller can change the finished row.
 */
package com.dratetia.libraries.clforum.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.utils.TimeFormatUtils;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.util.ForumPermissionUtils;
import com.dratetia.libraries.clforum.util.GsonProvider;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ReplyValidator;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.PersonHeadImageView;
import com.dratetia.libraries.clforum.widget.SpanClickHandlers;
import com.dratetia.libraries.clforum.widget.TopicUserView;
import com.dratetia.libraries.clforum.widget.ZanPersonView;
import com.dratetia.libraries.clforum.widget.voice.ForumVoiceView;
import com.dratetia.libraries.clforum.widget.voice.VoicePlayerManager;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.libraries.clui.text.span.UserSpan;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.display.DensityUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds one reply row. Users and quoted replies are looked up by uid and pid in the two maps
 * below, so they must be filled before the rows are bound.
 */
public class ReplyItemAdapter extends ItemBinder {
    /**
     * Width in pixels left for content; it is handed to the voice player for every clip.
     */
    public  int                             contentWidth;
    /**
     * Receives all row clicks and may stay null, in which case every click handler and onBindExtra
     * do nothing.
     */
    public  ReplyActionListener             replyListener;
    /**
     * Created once per adapter, and may be null. Clicks on the avatar do nothing when it is.
     */
    AppCourierClient     courier = Courier.getInstance().createClient(AppCourierClient.class);
    /**
     * Shared player for the activity, obtained once; both voice views of every row are bound
     * through it.
     */
    public  VoicePlayerManager      voicePlayer;
    /**
     * Used for resources, the current user id and the image adapter's context, and kept for the
     * adapter's lifetime.
     */
    private Activity                activity;
    /**
     * Supplies the type, status, manager flags and good_answer to every bind; it starts as an
     * empty model and is replaced by setTopic or setTopicInfo.
     */
    private ForumTopicModel         topic;
    /**
     * Passed untouched to TopicUserView.bindReplyUser; this class gives it no meaning of its own.
     */
    private int                     mode;
    private ReplyLongClickListener  longClickListener;
    /**
     * Read only in the constructor, to derive contentWidth.
     */
    private int                     screenWidth;
    /**
     * Passed to loadImages together with each reply's pictures.
     */
    private String                  topicId;
    /**
     * Uid of the topic author: it is forwarded to the user line and compared with the viewer for
     * the accept option.
     */
    private String                  topicAuthorId;

    /**
     * Keyed by uid. The map is handed out by getUserMap so callers can fill it in place, and
     * clear() empties it.
     */
    private Map<String, UserInfo>        userMap;
    /**
     * Keyed by pid and used only to find the reply that a row quotes.
     */
    private Map<String, ReplyToMeModel> replyMap;

    /**
     * Every callback is an empty method, so callers override only the ones they need.
     */
    public static class ReplyActionListener {
        public void onBindExtra(ReplyToMeModel replyModel, ReplyViewHolder replyViewHolder) {

        }

        public void onReplyClick(View v, ReplyToMeModel replyModel) {

        }

        public void onAdmireClick(View v, ReplyToMeModel replyModel) {

        }

        /**
         * index is the position of the tapped picture in the reply's image list, which has just
         * been written back to the model.
         */
        public void onImageClick(int index, ReplyViewHolder replyViewHolder, ReplyToMeModel replyModel) {

        }

        /**
         * Here and in onManagerClick, userInfo is the reply author's entry from the user map and
         * may be null.
         */
        public void onDeleteClick(View v, ReplyToMeModel replyModel, UserInfo userInfo) {

        }

        public void onManagerClick(View v, ReplyToMeModel replyModel, UserInfo userInfo) {

        }
    }

    public static class ReplyLongClickListener {
        public void onReplyLongClick(ReplyToMeModel replyModel) {

        }
    }

    /**
     * Holds every view of the reply layout, looked up once. The fields are public so listeners and
     * onBindExtra can change them.
     */
    public static class ReplyViewHolder extends AnnotatedViewHolder {
        public View                             mainView;
        public PersonHeadImageView              headView;
        public TopicUserView                    userInfoView;
        public RichTextView                     contentView;
        public RecyclerView                     imageListView;
        public TextView                         leftOneView;
        public TextView                         rightView;
        public TextView                         leftView;
        public TextView                         rightOneView;
        public TextView                         topTagImg;
        public TextView                         rightZeroView;
        public TextView                         leftTwoView;
        public View                             replyOtherLayout;
        public RichTextView                     replyOtherView;
        public ForumVoiceView myVoiceView;
        public ForumVoiceView otherVoiceView;
        public View bestAnswerView;
        public View officialAnswerView;
        public View publishAnswerView;

        ReplyViewHolder(View itemView) {
            super(itemView);

            topTagImg = ((TextView) itemView.findViewById(R.id.top_tag_img));
            mainView = itemView.findViewById(R.id.mainView);
            headView = ((PersonHeadImageView) itemView.findViewById(R.id.uimg));
            userInfoView = ((TopicUserView) itemView.findViewById(R.id.user_info));
            replyOtherLayout = itemView.findViewById(R.id.reply_other_layout);
            replyOtherView = ((RichTextView) itemView.findViewById(R.id.reply_other));

            contentView = ((RichTextView) itemView.findViewById(R.id.my_content));
            imageListView = ((RecyclerView) itemView.findViewById(R.id.my_img_view));

            rightView = ((TextView) itemView.findViewById(R.id.right_tv));
            leftOneView = ((TextView) itemView.findViewById(R.id.left_one_tv));

            leftView = ((TextView) itemView.findViewById(R.id.left_tv));
            leftTwoView = ((TextView) itemView.findViewById(R.id.left_two_tv));
            rightZeroView = ((TextView) itemView.findViewById(R.id.right_zero_tv));
            rightOneView = ((TextView) itemView.findViewById(R.id.right_one_tv));
            myVoiceView = ((ForumVoiceView) itemView.findViewById(R.id.my_voice_view));
            otherVoiceView = ((ForumVoiceView) itemView.findViewById(R.id.other_voice_view));
            bestAnswerView = itemView.findViewById(R.id.best_answer_iv);
            officialAnswerView = itemView.findViewById(R.id.official_answer_iv);
            publishAnswerView = itemView.findViewById(R.id.publish_answer_iv);
        }
    }

    /**
     * The content width is the screen width less 65dp of row padding and avatar. It is computed
     * once, so it does not follow a later rotation.
     */
    public ReplyItemAdapter(Activity activity) {
        this.activity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        // For example, on a 1080-pixel-wide screen where 65dp is 195 pixels, the content width is
        // 885.
        this.contentWidth = this.screenWidth - DensityUtils.dpToPx(65.0F);
        userMap = new HashMap<>();
        replyMap = new HashMap<>();
        voicePlayer = VoicePlayerManager.getInstance(activity);
        // An empty topic keeps the topic.getX() calls in bindReply from ever seeing a null topic.
        topic = new ForumTopicModel();
    }

    /**
     * A null topic is ignored, so the last non-null topic stays in place.
     */
    public void setTopic(ForumTopicModel topic) {
        if (topic != null) {
            this.topic = topic;
        }
    }

    /**
     * The ids are set every time, null included, while the topic, as in setTopic, is replaced only
     * when non-null.
     */
    public void setTopicInfo(String topicId, String authorId, ForumTopicModel topic) {
        this.topicId = topicId;
        this.topicAuthorId = authorId;
        if (topic != null) {
            this.topic = topic;
        }
    }


    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        // Casts without checks, so only ReplyToMeModel items and holders from inflateItem may be
        // routed here.
        bindReply((ReplyViewHolder) holder, (ReplyToMeModel) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateItem(inflater, parent);
    }

    /**
     * Protected so a subclass can inflate another layout, provided it has the same view ids the
     * holder looks up.
     */
    protected ReplyViewHolder inflateItem(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.clforum_row_forum_single_item, parent, false);
        return new ReplyViewHolder(itemView);
    }

    /**
     * Rows are recycled, so every view whose visibility or text changes in some branch must be set
     * on every path. Otherwise one reply's state shows up on another row.
     */
    protected void bindReply(final ReplyViewHolder holder, final ReplyToMeModel model) {
        // Tags the quote voice view with this reply's pid, even when the row has no quote.
        if (holder.otherVoiceView != null) {
            holder.otherVoiceView.setViewId(model.getPid());
        }
        // When the user is missing, the avatar is not reset, so a recycled row can keep an earlier
        // user's avatar.
        holder.topTagImg.setVisibility(View.GONE);
        // Author lookup in the map. It is null when the caller did not fill the map for this uid,
        // and that null is passed on to the user line and to the delete and manage callbacks.
        final UserInfo user = this.userMap.get(model.getUid());
        if (user != null) {
            // The second argument is true only for an auth value of 1.
            holder.headView.setAvatar(user.getAvatar(), user.getAuth() == 1);
        }
        // A new listener is set on every bind, so a recycled avatar never opens an earlier row's
        // user.
        holder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the person center for the uid in the user entry, not the reply's
                // own uid.
                if (null != user && null != ReplyItemAdapter.this.courier) {
                    ReplyItemAdapter.this.courier.enterPersonCenter(v.getContext(), user.getUid());
                }
            }
        });
        holder.userInfoView.bindReplyUser(model, user, this.topicAuthorId, this.mode);

        // Visibility is set here, and loadImages repeats the same empty check, so the list is
        // hidden whenever the reply has no images.
        if ((model.getImg() == null) || (model.getImg().size() == 0)) {
            holder.imageListView.setVisibility(View.GONE);
        } else {
            holder.imageListView.setVisibility(View.VISIBLE);
            loadImages(model.getImg(), this.topicId, holder.imageListView, activity);
        }
        // The adapter is read back from the view even when the list is hidden, so a recycled row's
        // image adapter still gets a fresh listener for this model.
        ZanPersonView.ZanImageAdapter adapter = (ZanPersonView.ZanImageAdapter) holder.imageListView.getAdapter();
        if (adapter != null) {
            // The listener is replaced on every bind, so a tap reports this row's model and
            // holder, not those of the row the adapter was first built for.
            adapter.setOnImageClickListener(new ZanPersonView.ZanImageAdapter.OnZanImageClickListener() {
                @Override
                public void onItemClick(List<ImageModel> images, int index) {
                    if (replyListener != null) {
                        // The clicked image list is written back to the model before the listener
                        // is called, so the callback sees the images as the adapter holds them.
                        model.setImg(images);
                        replyListener.onImageClick(index, holder, model);
                    }
                }
            });
        }
        String content = model.getContent();
        // Empty or null content hides the text view, so a reply with only pictures or voice shows
        // no blank line.
        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);

            // at_friend is a JSON object of strings. Bad or empty JSON leaves atfriend null, and
            // the text is still shown without @ spans.
            Map<String, String> atfriend = null;
            try {
                atfriend = GsonProvider.getPlainGson().fromJson(model.getAt_friend(), new TypeToken<Map<String, String>>() {

                }.getType());
            } catch (Throwable e) {
                // ignore
            }
            holder.contentView.setAtSpan(atfriend);
            holder.contentView.setText(content);
        }

        // When the quoted reply is not in replyMap, the quote block is hidden even if the reply
        // has a quote_pid.
        ReplyToMeModel quoteModel = getReply(model.getQuote_pid());

        if (quoteModel == null) {
            holder.replyOtherLayout.setVisibility(View.GONE);
        } else {
            holder.replyOtherLayout.setVisibility(View.VISIBLE);
            holder.replyOtherView.setVisibility(View.VISIBLE);

            // The quoted author is looked up by the reply's quote_uid, not by the quoted model's
            // own uid.
            final UserInfo quoteUser = this.userMap.get(model.getQuote_uid());
            // An unknown quoted user gives an empty name and empty uid. The span then covers zero
            // characters.
            String uname = "";
            if (quoteUser != null) {
                uname = quoteUser.getBeizName();
            }
            final UserSpan unameSpan = new UserSpan();
            unameSpan.setDisplayText(uname);
            unameSpan.setNickname(uname);
            unameSpan.setUid(quoteUser != null ? quoteUser.getUid() : "");
            // Each bind makes a new span and handler, so the span never points at an earlier row's
            // user.
            unameSpan.setClickHandler(new SpanClickHandlers.UserSpanClickHandler());

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Floor "1" reads "回复沙发 ", and any other floor n reads "回复n楼 ".
            ssb.append(TextUtils.equals(quoteModel.getOid(), "1") ? "回复沙发 " : "回复" + quoteModel.getOid() + "楼 ");
            int start = ssb.length();
            // Only getBeizName can make uname null, and in that case nothing is appended.
            if (uname != null) {
                ssb.append(uname);
            }
            // The span covers only the name text appended since start, so a click hits the name
            // and not the "回复…" prefix.
            ssb.setSpan(unameSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // With floor 5, name A and text ok, the line reads "回复5楼 A: ok".
            ssb.append(": ");

            // The quote text falls back to "[图片]" when the quote has only pictures; content wins
            // when both exist.
            if (!TextUtils.isEmpty(quoteModel.getContent())) {
                ssb.append(quoteModel.getContent());
            } else if (quoteModel.getImg() != null && quoteModel.getImg().size() != 0) {
                ssb.append("[图片]");
            } else if (quoteModel.getMedia() != null) {
                // Appending "" changes nothing. A voice-only quote is shown only through
                // otherVoiceView, bound below.
                ssb.append("");
            }

            // The quote's own at_friend is parsed in the same lenient way, so its @ names get
            // spans too.
            Map<String, String> atfriend = null;
            try {
                atfriend = GsonProvider.getPlainGson().fromJson(quoteModel.getAt_friend(), new TypeToken<Map<String, String>>() {

                }.getType());
            } catch (Throwable e) {
                // ignore
            }
            // The builder, not a plain String, is passed, so the name span reaches the view.
            holder.replyOtherView.setAtSpan(atfriend);
            holder.replyOtherView.setText(ssb);
            // The quote's voice is bound only when a quote exists, so a recycled row can keep
            // otherVoiceView bound to an earlier quote.
            setVoice(quoteModel.getMedia(), holder.otherVoiceView);
        }
        // The reply's own voice is bound on every path, and a null media is handed to the player
        // as is.
        setVoice(model.getMedia(), holder.myVoiceView);

        // The reply button keeps the reply icon here. Its text is chosen later, after the question
        // check.
        holder.rightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_generic_reply_btnblue_icon, 0, 0, 0);
        // The drawable padding is 2dp, the same as on the manage and delete button.
        holder.rightView.setCompoundDrawablePadding(DensityUtils.dpToPx(2.0F));
        holder.leftOneView.setVisibility(View.VISIBLE);
        // A ctime that cannot be parsed goes through parseLongSafe, and its result is formatted as
        // given.
        holder.leftOneView.setText(TimeFormatUtils.formatRelativeTime(Long.valueOf(NumberUtils.parseLongSafe(model.getCtime()))));

        // A null city shows as an empty string, and long names are cut to 7 ems with a trailing
        // ellipsis.
        holder.leftView.setText(model.getCity_name() == null ? "" : model.getCity_name());
        holder.leftView.setSingleLine();
        holder.leftView.setEllipsize(TextUtils.TruncateAt.END);
        holder.leftView.setMaxEms(7);

        // Type "1" replies, and topics whose type passes isValidTitle, get no reply or
        // manage/delete button.
        if (!"1".equals(model.getType()) && !ReplyValidator.isValidTitle(this.topic.getType())) {
            holder.rightView.setVisibility(View.VISIBLE);

            // Managers, or sub-managers who hold the right power, see "管理". Otherwise the author
            // of the reply sees "删除".
            if (ForumPermissionUtils.canManage(activity, this.topic.getIs_manager()) || ForumPermissionUtils.hasManagePower(this.topic.getIs_son_manager(), this.topic.getSon_manager_power())) {
                // Each branch installs its own listener, so the manager and author cases send
                // different callbacks with the same model and user.
                holder.rightZeroView.setVisibility(View.VISIBLE);
                holder.rightZeroView.setText("管理");
                holder.rightZeroView.setTextColor(activity.getResources().getColor(R.color.clforum_dan_blue));
                holder.rightZeroView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_single_manager_reply, 0, 0, 0);
                holder.rightZeroView.setCompoundDrawablePadding(DensityUtils.dpToPx(2.0F));
                holder.rightZeroView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onManagerClick(v, model, user);
                        }
                    }
                });
            } else if ((model.getUid() != null) && (model.getUid().equals(UserPrefs.getUserId(activity)))) {
                // Reached only by non-managers. The uid must match the signed-in id from UserPrefs
                // exactly, and a null reply uid never matches.
                holder.rightZeroView.setVisibility(View.VISIBLE);
                holder.rightZeroView.setText("删除");
                holder.rightZeroView.setTextColor(activity.getResources().getColor(R.color.clforum_dan_blue));
                holder.rightZeroView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_single_delete_reply, 0, 0, 0);
                holder.rightZeroView.setCompoundDrawablePadding(DensityUtils.dpToPx(2.0F));
                holder.rightZeroView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onDeleteClick(v, model, user);
                        }
                    }
                });
            } else {
                holder.rightZeroView.setVisibility(View.GONE);
            }
        } else {
            // Both buttons are hidden together, so the manage/delete button cannot outlive the
            // reply button on a recycled row.
            holder.rightView.setVisibility(View.GONE);
            holder.rightZeroView.setVisibility(View.GONE);
        }
        // The like button depends on the reply type alone: every reply except type "1" gets it,
        // even on topics whose type hides the reply button.
        if (!"1".equals(model.getType())) {
            holder.rightOneView.setVisibility(View.VISIBLE);
            // The padding is three times the rounded pixel size of 1dp; at a density of 3 that is
            // 9 pixels.
            int paddingValue = DensityUtils.dpToPx(1.0F);
            holder.rightOneView.setCompoundDrawablePadding(paddingValue * 3);
            // Green is the default text color, and an un-admired reply switches it to gray just
            // below.
            holder.rightOneView.setTextColor(activity.getResources().getColor(R.color.clforum_dan_green));
            // Only an admired reply shows its count here. A count set on an un-admired, recycled
            // row stays until the text is reset below.
            if (model.getAdmired() == 1) {
                holder.rightOneView.setText(model.getAdmires());
                holder.rightOneView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_main_area_good, 0, 0, 0);
            } else {
                holder.rightOneView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_main_area_no_good, 0, 0, 0);
                holder.rightOneView.setTextColor(activity.getResources().getColor(R.color.clforum_818181_black));
            }
            // The same click callback serves the bare count and the "有用" and "采纳" labels, and the
            // listener gets only the model.
            holder.rightOneView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (replyListener != null) replyListener.onAdmireClick(v, model);
                }
            });
        } else {
            holder.rightOneView.setVisibility(View.GONE);
        }
        // All three answer badges are hidden first and switched on only in the question branch, so
        // a recycled row never keeps one.
        holder.bestAnswerView.setVisibility(View.GONE);
        holder.officialAnswerView.setVisibility(View.GONE);
        holder.publishAnswerView.setVisibility(View.GONE);

        // Bit 0x2 of topic_status marks a question topic. Its buttons read "回答" and "有用"/"采纳"
        // instead of "回复" and the bare count.
        if ((this.topic.getTopic_status() & 0x2) == 2) {
            // For example, a topic_status of 3 has bit 0x2 set and takes this branch, while 4 does
            // not.
            holder.rightView.setText("回答");
            // A missing type counts as 0, which clears every flag bit, 0x100 included.
            int type = this.topic.getType() == null ? 0 : NumberUtils.parseIntSafe(this.topic.getType());
            // "采纳" is offered only when the topic has bit 0x100, no answer has been accepted yet,
            // the viewer is the topic author, and the reply is by someone else.
            if (((type & 0x100) > 0) && (this.topic.getGood_answer() == 0) &&
                    (this.topicAuthorId != null) && (this.topicAuthorId.equals(UserPrefs.getUserId(this.activity))) && (!this.topicAuthorId.equals(model.getUid()))) {
                int admires = NumberUtils.parseIntSafe(model.getAdmires());
                // With admires 5 the text is "5 采纳". With 0 it is just "采纳".
                holder.rightOneView.setText(String.format("%s采纳", new Object[]{admires == 0 ? "" : admires + " "}));
            } else {
                // Otherwise the count is shown inside the label; for example, admires "3" gives
                // "有用(3)".
                holder.rightOneView.setText(String.format("有用(%s)", new Object[]{model.getAdmires()}));
            }
            // Badges appear only when the type has bit 0x100; for example, 256 and 257 have it,
            // and 255 does not.
            if ((type & 0x100) > 0) {
                // Each badge follows its own flag, so a reply can show several at once.
                if (model.getGood_answer() == 1) {
                    holder.bestAnswerView.setVisibility(View.VISIBLE);
                }
                if (model.getOfficial_answer() == 1) {
                    holder.officialAnswerView.setVisibility(View.VISIBLE);
                }
                if (model.getPublic_answer() == 1) {
                    holder.publishAnswerView.setVisibility(View.VISIBLE);
                }
                if ((model.getGood_answer() == 1) || (model.getOfficial_answer() == 1) || (model.getPublic_answer() == 1)) {
                    // Answer badges replace the user's badge. A recycled row is not set back to
                    // VISIBLE here, so bindUser must restore it.
                    holder.userInfoView.honorLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-question topics show "回复" and the raw admires string, so an un-admired row also
            // shows its count here.
            holder.rightView.setText("回复");
            holder.rightOneView.setText(model.getAdmires());
        }
        // Called last, so the listener can override anything set above.
        if (this.replyListener != null) this.replyListener.onBindExtra(model, holder);
        // Set on every bind so the long press reports this row's model. The listener field is read
        // at press time, so setLongClickListener takes effect without rebinding.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onReplyLongClick(model);
                }
                // Returning false leaves the long click unconsumed, so other long-click handling
                // still runs after the callback.
                return false;
            }
        });
    }

    /**
     * Every clip is laid out against the same contentWidth, whether it belongs to the reply or to
     * its quote.
     */
    public void setVoice(Media media, ForumVoiceView voiceView) {
        this.voicePlayer.bindView(this.contentWidth, media, voiceView);
    }

    /**
     * An existing adapter is reused with updateImages instead of being replaced, so a recycled row
     * keeps its image adapter and click listener.
     */
    private void loadImages(List<ImageModel> images, String topicId, RecyclerView imageList, Context context) {
        // Repeats the empty check made by bindReply, so a direct call also hides the list for null
        // or empty images.
        if ((images == null) || (images.size() == 0)) {
            imageList.setVisibility(View.GONE);
        } else {
            imageList.setVisibility(View.VISIBLE);
            // Casts whatever adapter is present, so this list must only ever hold a
            // ZanImageAdapter.
            if (imageList.getAdapter() != null) {
                ((ZanPersonView.ZanImageAdapter) imageList.getAdapter()).setImages(images);
            } else {
                // The first bind of a row builds the adapter with the activity as its context, and
                // later binds reuse it.
                ZanPersonView.ZanImageAdapter adapter = new ZanPersonView.ZanImageAdapter(context);
                imageList.setAdapter(adapter);
                adapter.setImages(images);
            }
        }
    }

    /**
     * A plain lookup that returns null for a uid the map does not hold.
     */
    public UserInfo getUser(String uid) {
        return this.userMap.get(uid);
    }

    /**
     * Returns the live map, not a copy, so entries a caller puts in are seen by the next bind.
     */
    public Map<String, UserInfo> getUserMap() {
        return this.userMap;
    }

    /**
     * Entries add to what is already held. A pid that is already present is overwritten, and null
     * or empty input is ignored.
     */
    public void addReplies(Map<String, ReplyToMeModel> replies) {
        if ((replies == null) || (replies.size() == 0)) {
            return;
        }
        this.replyMap.putAll(replies);
    }

    /**
     * A null model is ignored, so it cannot hide an entry already stored under the same pid.
     */
    public void addReply(String pid, ReplyToMeModel meModel) {
        if (meModel != null) {
            this.replyMap.put(pid, meModel);
        }
    }

    /**
     * A null quote_pid gives null at once, and so does a pid the map does not hold.
     */
    public ReplyToMeModel getReply(String pid) {
        if (pid == null) {
            return null;
        }
        return this.replyMap.get(pid);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Empties both lookups in place, so a map obtained earlier from getUserMap, being the same
     * object, is emptied too; the topic, ids and listeners are kept.
     */
    public void clear() {
        if (this.userMap != null) {
            this.userMap.clear();
        }
        if (this.replyMap != null)
            this.replyMap.clear();
    }

    /**
     * Affects rows already bound, since their click handlers read the field when clicked;
     * onBindExtra takes effect only on the next bind.
     */
    public void setReplyListener(ReplyActionListener listener) {
        this.replyListener = listener;
    }

    public void setLongClickListener(ReplyLongClickListener listener) {
        this.longClickListener = listener;
    }
}
