/*
 * Binds one reply row of a forum thread inside a RecyclerView. It inflates a row layout, keeps its
 * child views in ReplyViewHolder, and fills them from a ReplyToMeModel plus state held by the
 * provider. That state is user profiles keyed by uid, quoted replies keyed by pid, the current
 * topic, a display mode, the current uid and a latest-reply position. It must be supplied through
 * the setters and cache methods before rows bind, because bindReply only reads it. Taps go to an
 * optional ReplyActionListener, which also gets onBindItem at the end of each bind when set.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.libraries.clui.text.span.UserSpan;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ItemBinder hooks: bind and createViewHolder just delegate to bindReply and createViewHolder4, so
 * per-row logic lives in those two.
 */
public class ReplyProvider extends ItemBinder {

    private ReplyActionListener listener;
    /**
     * Profiles keyed by uid, read for avatars, quoted author names and listener callbacks; no
     * method here adds to it, so callers fill it through the live map from getUserCache.
     */
    private Map<String, UserInfo> userCache;
    public VoicePlayerManager voiceManager;
    private String imageTag;
    /**
     * Quoted replies keyed by pid, filled by addQuotedReplies and putReply; a row shows its quote
     * block only when its quote_pid is found here.
     */
    private Map<String, ReplyToMeModel> replyCache;
    /**
     * Compared only with 111; that value changes the row tags, the quote prefix and which of the
     * reply, manage and delete buttons appear. Defaults to 0.
     */
    private int mode;
    /**
     * Starts as an empty model so bindReply can read topic fields before setTopic is called;
     * setTopic ignores null, so this is never null.
     */
    private ForumTopicModel topic = new ForumTopicModel();
    /**
     * Width handed to every voice view: screen width minus 65dp, e.g. a 1080px screen where
     * dp2px(65) returns 195 gives 885px.
     */
    public int voiceWidth;
    /**
     * Compared with the logged-in user id from UserPrefs to decide whether a row shows the
     * acceptance label; while null that label never shows.
     */
    private String currentUid;
    /**
     * Created once per provider and used only to open a user's profile when an avatar is tapped.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    /**
     * Adapter position that gets the second tag in mode 111; 0 by default.
     */
    private int latestPosition;
    /**
     * Read only in mode 111, where true offers the delete button on rows the user cannot manage.
     */
    private boolean canDelete;

    /**
     * The casts require the adapter to pass a holder made by createViewHolder4 and a
     * ReplyToMeModel item; anything else throws ClassCastException.
     */
    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        bindReply((ReplyViewHolder) holder, (ReplyToMeModel) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder4(inflater, parent);
    }

    /**
     * Both caches are created here, so they are non-null for the provider's lifetime.
     */
    public ReplyProvider(Context context) {
        voiceManager = VoicePlayerManager.getInstance(context);
        replyCache = new HashMap<>();
        userCache = new HashMap<>();
        voiceWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(65);
    }

    protected ReplyViewHolder createViewHolder4(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(R.layout.clforum_row_forum_single_item, parent, false);
        return new ReplyViewHolder(layout);
    }

    protected void bindReply(final ReplyViewHolder holder, final ReplyToMeModel model) {

        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a bind is pending, which
        // then becomes the id "-1".
        if (holder.otherVoice != null)
            holder.otherVoice.setViewId(String.valueOf(holder.getAdapterPosition()));

        // With latestPosition 5, row 0 gets the red tag, row 5 the blue tag and the rest none;
        // with latestPosition 0, row 0 gets only the blue tag because the first branch needs a
        // positive value.
        if (mode == 111) {
            if (latestPosition > 0 && holder.getAdapterPosition() == 0) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundColor(0xFFFF4D4D);
                holder.tagView.setText("热门留言");
            } else if (holder.getAdapterPosition() == latestPosition) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundColor(0xFF5AC3F4);
                holder.tagView.setText("最新留言");
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        // Looked up once and captured by the click listeners below; when the uid is not cached the
        // avatar is left untouched, taps on it do nothing, and null userInfo is passed on to
        // bindReplyUser and the listeners.
        final UserInfo userInfo;
        if ((userInfo = userCache.get(model.getUid())) != null) {
            holder.headImage.setAvatar(userInfo.getAvatar(), (userInfo.getAuth() == 1));
        }
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null && courierClient != null) {
                    courierClient.enterPersonCenter(v.getContext(), userInfo.getUid());
                }
            }
        });

        holder.userInfoView.bindReplyUser(model, userInfo, this.currentUid, this.mode);
        // The list is hidden for null or empty images; otherwise bindImages fills it, reusing the
        // row's existing adapter.
        if (model.getImg() == null || model.getImg().size() == 0) {
            holder.imageList.setVisibility(View.GONE);
        } else {
            holder.imageList.setVisibility(View.VISIBLE);
            bindImages(model.getImg(), imageTag, holder.imageList, holder.itemView.getContext());
        }

        // The adapter exists only once this row's list has shown images; the listener is replaced
        // on every bind so it refers to the current model, and it writes the clicked list back
        // into the model before calling onImageClick.
        ZanPersonView.ZanImageAdapter adapter = (ZanPersonView.ZanImageAdapter) holder.imageList.getAdapter();
        if (adapter != null) {
            adapter.setOnImageClickListener(new ZanPersonView.ZanImageAdapter.OnZanImageClickListener() {
                @Override
                public void onItemClick(List<ImageModel> imageModels, int position) {
                    if (listener != null) {
                        model.setImg(imageModels);
                        listener.onImageClick(position, holder, model);
                    }
                }
            });
        }

        // at_friend is JSON for a string-to-string map; Gson returns null for a null string, and
        // any parse failure is swallowed, so the mention map may be null.
        if (TextUtils.isEmpty(model.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            Map<String, String> atFriends = null;
            try {
                atFriends = GsonProvider.getPlainGson().fromJson(model.getAt_friend(), new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Throwable ignored) {
            }
            holder.contentText.setAtSpan(atFriends);
            holder.contentText.setText(model.getContent());
        }

        // A null quote_pid or an uncached pid both yield null, which hides the quote block.
        final ReplyToMeModel quoted = getReply(model.getQuote_pid());

        if (quoted == null) {
            holder.quoteLayout.setVisibility(View.GONE);
        } else {
            holder.quoteLayout.setVisibility(View.VISIBLE);
            holder.quoteText.setVisibility(View.VISIBLE);
            // The quoted author comes from userCache by quote_uid; when missing or without a
            // display name, name stays empty, so the user span covers zero characters.
            UserInfo quotedUser = userCache.get(model.getQuote_uid());
            String name = "";
            if (quotedUser != null && !TextUtils.isEmpty(quotedUser.getBeizName())) {
                name = quotedUser.getBeizName();
            }
            UserSpan userSpan = new UserSpan();
            userSpan.setNickname(name);
            userSpan.setDisplayText(name);
            userSpan.setUid(quotedUser == null ? "" : quotedUser.getUid());
            userSpan.setClickHandler(new SpanClickHandlers.UserSpanClickHandler());
            SpannableStringBuilder builder = new SpannableStringBuilder();

            // Prefix choice: mode 111 uses a plain prefix, oid "1" uses a special word, and any
            // other oid becomes a floor number, e.g. oid "3" gives 回复3楼 followed by the name, ": "
            // and the quoted text.
            if (this.mode == 111) {
                builder.append("回复 ");
            } else if (TextUtils.equals(quoted.getOid(), "1")) {
                builder.append("回复沙发 ");
            } else {
                builder.append("回复" + quoted.getOid() + "楼 ");
            }
            int start = builder.length();
            builder.append(name);
            // EXCLUSIVE_EXCLUSIVE keeps the span on the name alone, so the ": " and content
            // appended after it are not clickable.
            builder.setSpan(userSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(": ");
            // Fallback order for the quote body: its text, else an image placeholder when it has
            // images, else nothing; a voice-only quote is shown through otherVoice instead.
            if (!TextUtils.isEmpty(quoted.getContent())) {
                builder.append(quoted.getContent());
            } else if (quoted.getImg() != null && quoted.getImg().size() != 0) {
                builder.append("[图片]");
            } else if (quoted.getMedia() != null) {
                builder.append("");
            }

            Map<String, String> atFriends = null;

            try {
                atFriends = GsonProvider.getPlainGson().fromJson(model.getAt_friend(), new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Throwable ignored) {
            }
            holder.quoteText.setAtSpan(atFriends);
            holder.quoteText.setText(builder);

            // The quoted voice is bound only when a quote exists, while the row's own voice below
            // is bound on every pass.
            bindVoice(quoted.getMedia(), holder.otherVoice);
        }

        bindVoice(model.getMedia(), holder.myVoice);

        // Icon and padding are set again on each bind because holders are recycled between rows.
        holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_generic_reply_btnblue_icon, 0, 0, 0);
        holder.replyButton.setCompoundDrawablePadding(DensityUtils.dp2px(2));

        holder.timeText.setVisibility(View.VISIBLE);
        holder.timeText.setText(TimeFormatUtils.formatRelativeTime(NumberUtils.parseLongSafe(model.getCtime())));
        holder.cityText.setText(model.getCity_name() == null ? "" : model.getCity_name());
        holder.cityText.setSingleLine();
        holder.cityText.setEllipsize(TextUtils.TruncateAt.END);
        // Single line, end ellipsis and at most 7 ems keep a long city name from pushing the other
        // footer views.
        holder.cityText.setMaxEms(7);
        // Type "1" hides both buttons; outside mode 111 they are also hidden when the topic type
        // passes isValidTitle. Otherwise, in mode 111 the reply button is hidden on the logged-in
        // user's own reply.
        if ("1".equals(model.getType()) || (this.mode != 111 && ReplyValidator.isValidTitle(topic.getType()))) {
            holder.replyButton.setVisibility(View.GONE);
            holder.manageButton.setVisibility(View.GONE);
        } else {
            //回复按钮
            if (this.mode == 111 && model.getUid() != null &&
                    model.getUid().equals(UserPrefs.getUserId(holder.itemView.getContext()))) {
                holder.replyButton.setVisibility(View.GONE);
            } else {
                holder.replyButton.setVisibility(View.VISIBLE);
            }

            //权限用户显示管理按钮，可删除时显示删除按钮
            if ((this.mode == 111 && ForumPermissionUtils.isAdmin(holder.itemView.getContext()))
                    || ForumPermissionUtils.canManage(holder.itemView.getContext(), topic.getIs_manager())
                    || ForumPermissionUtils.hasManagePower(topic.getIs_son_manager(), topic.getSon_manager_power())) {
                holder.manageButton.setVisibility(View.VISIBLE);
                holder.manageButton.setText("管理");
                holder.manageButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.clforum_dan_blue));
                holder.manageButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_single_manager_reply, 0, 0, 0);
                holder.manageButton.setCompoundDrawablePadding(DensityUtils.dp2px(2));
                holder.manageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onManageClick(v, model, userInfo);
                        }
                    }
                });
            } else if ((this.mode == 111 && canDelete) ||
                    (model.getUid() != null && model.getUid().equals(UserPrefs.getUserId(holder.itemView.getContext())))) {
                holder.manageButton.setVisibility(View.VISIBLE);
                holder.manageButton.setText("删除");
                holder.manageButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.clforum_dan_blue));
                holder.manageButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_single_delete_reply, 0, 0, 0);
                holder.manageButton.setCompoundDrawablePadding(DensityUtils.dp2px(2));
                holder.manageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteClick(v, model, userInfo);
                        }
                    }
                });
            } else {
                holder.manageButton.setVisibility(View.GONE);
            }
        }

        // Only an admired reply gets its count here; for the other case the text is set further
        // down, since both branches of the topic_status check assign admireText.
        if ("1".equals(model.getType())) {
            holder.admireText.setVisibility(View.GONE);
        } else {
            holder.admireText.setVisibility(View.VISIBLE);
            int padding = DensityUtils.dp2px(1);
            holder.admireText.setCompoundDrawablePadding(padding * 3);
            if (model.getAdmired() == 1) {
                holder.admireText.setText(model.getAdmires());
                holder.admireText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_main_area_good, 0, 0, 0);
                holder.admireText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.clforum_dan_green));
            } else {
                holder.admireText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clforum_main_area_no_good, 0, 0, 0);
                holder.admireText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.clforum_818181_black));
            }
            holder.admireText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdmireClick(v, model);
                    }
                }
            });
        }
        // 此回复是否可以被采纳
        if ((this.topic.getTopic_status() & 0x00000002) == 0x00000002) {
            holder.replyButton.setText("回答");
            String type = topic.getType();
            int tInt = type == null ? 0 : NumberUtils.parseIntSafe(type);
            // 题主没有进行采纳
            if ((tInt & 0x00000100) > 0 && topic.getGood_answer() == 0 && currentUid != null && currentUid.equals(UserPrefs.getUserId(holder.itemView.getContext())) && !currentUid.equals(model.getUid())) {
                String admires = model.getAdmires();
                int i = NumberUtils.parseIntSafe(admires);
                // An admire count of "3" gives "3 采纳", while a count parsed as 0 drops the number
                // and leaves just "采纳".
                holder.admireText.setText(String.format("%s采纳", i == 0 ? "" : i + " "));
            } else {
                // 无其他情况 保持默认点赞
                holder.admireText.setText(model.getAdmires());
            }

            // The best-answer icon needs the same 0x100 bit and good_answer 1 on this reply, and
            // is hidden otherwise so recycled rows do not keep it.
            if ((tInt & 0x00000100) > 0 && model.getGood_answer() == 1) {
                holder.bestAnswerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.bestAnswerIcon.setVisibility(View.GONE);
            }
        } else {
            holder.replyButton.setText("回复");
            holder.bestAnswerIcon.setVisibility(View.GONE);
            holder.admireText.setText(model.getAdmires());
        }

        // Called last, so the listener sees and can override everything set above.
        if (listener != null) {
            listener.onBindItem(model, holder);
        }
    }

    /**
     * Every voice view, own or quoted, goes through the shared manager with the same precomputed
     * width.
     */
    public void bindVoice(Media media, ForumVoiceView voiceView) {
        voiceManager.bindView(voiceWidth, media, voiceView);
    }

    public UserInfo getUserInfo(String uid) {
        return userCache.get(uid);
    }

    /**
     * Returns the live map, so entries callers add are seen by later binds and removed by clear.
     */
    public Map<String, UserInfo> getUserCache() {
        return userCache;
    }

    /**
     * Null or empty input is ignored; entries whose pid is already cached are overwritten.
     */
    public void addQuotedReplies(Map<String, ReplyToMeModel> quotes) {
        if (quotes == null || quotes.size() == 0) {
            return;
        }
        replyCache.putAll(quotes);
    }

    /**
     * A null model is skipped, so an earlier entry for that pid stays in place.
     */
    public void putReply(String pid, ReplyToMeModel model) {
        if (model != null) {
            replyCache.put(pid, model);
        }
    }

    public ReplyToMeModel getReply(String pid) {
        return pid == null ? null : replyCache.get(pid);
    }

    /**
     * Empties both caches but keeps topic, mode, uid and listener; rows already on screen change
     * only when they are bound again.
     */
    public void clear() {
        if (userCache != null) {
            userCache.clear();
        }
        if (replyCache != null) {
            replyCache.clear();
        }
    }

    /**
     * A null topic is ignored, keeping the previous one.
     */
    public void setTopic(ForumTopicModel topic) {
        if (topic != null) {
            this.topic = topic;
        }
    }

    /**
     * Looks up every child view once per inflated row; bindReply assumes the layout contains all
     * of these ids and only null-checks otherVoice.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public PersonHeadImageView headImage;
        public TopicUserView userInfoView;
        public RichTextView contentText;
        public RecyclerView imageList;
        public ForumVoiceView myVoice;
        public ForumVoiceView otherVoice;
        public TextView timeText;
        public TextView cityText;
        public TextView extraText;
        public TextView replyButton;
        public TextView manageButton;
        public TextView admireText;
        public View quoteLayout;
        public RichTextView quoteText;
        public TextView tagView;
        public View bestAnswerIcon;

        ReplyViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(0xFFFFFFFF);
            tagView = (TextView) itemView.findViewById(R.id.top_tag_img);
            mainView = itemView.findViewById(R.id.mainView);
            headImage = (PersonHeadImageView) itemView.findViewById(R.id.uimg);
            userInfoView = (TopicUserView) itemView.findViewById(R.id.user_info);
            quoteLayout = itemView.findViewById(R.id.reply_other_layout);
            quoteText = (RichTextView) itemView.findViewById(R.id.reply_other);
            contentText = (RichTextView) itemView.findViewById(R.id.my_content);
            imageList = (RecyclerView) itemView.findViewById(R.id.my_img_view);
            replyButton = (TextView) itemView.findViewById(R.id.right_tv);
            timeText = (TextView) itemView.findViewById(R.id.left_one_tv);
            cityText = (TextView) itemView.findViewById(R.id.left_tv);
            extraText = (TextView) itemView.findViewById(R.id.left_two_tv);
            manageButton = (TextView) itemView.findViewById(R.id.right_zero_tv);
            admireText = (TextView) itemView.findViewById(R.id.right_one_tv);
            myVoice = (ForumVoiceView) itemView.findViewById(R.id.my_voice_view);
            otherVoice = (ForumVoiceView) itemView.findViewById(R.id.other_voice_view);
            bestAnswerIcon = itemView.findViewById(R.id.best_answer_iv);
        }
    }

    /**
     * The first call on a list creates the image adapter and a vertical LinearLayoutManager, later
     * calls reuse it; an existing adapter of any other type would fail the cast.
     */
    public void bindImages(List<ImageModel> images, String tag, RecyclerView recyclerView, Context context) {
        if (images == null || images.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        if (recyclerView.getAdapter() == null) {
            ZanPersonView.ZanImageAdapter adapter = new ZanPersonView.ZanImageAdapter(context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter.setImages(images);
        } else {
            ZanPersonView.ZanImageAdapter adapter = (ZanPersonView.ZanImageAdapter) recyclerView.getAdapter();
            adapter.setImages(images);
        }
    }

    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }


    /**
     * Every callback has an empty body, so a caller overrides only the events it needs.
     */
    public static class ReplyActionListener {
        public void onImageClick(int i, ReplyViewHolder holder, ReplyToMeModel model) {
        }

        public void onContentClick(View v, ReplyToMeModel model) {
        }

        public void onDeleteClick(View v, ReplyToMeModel reply, UserInfo userInfo) {
        }

        public void onAdmireClick(View v, ReplyToMeModel reply) {
        }

        public void onBindItem(ReplyToMeModel reply, ReplyViewHolder holder) {

        }

        public void onManageClick(View view, ReplyToMeModel reply, UserInfo userInfo) {

        }
    }

    /**
     * Takes effect on the next bind; rows already shown keep their old tags and buttons until
     * rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    /**
     * Read by bindReply only in mode 111 to choose which row gets the second tag.
     */
    public void setLatestPosition(int latestPosition) {
        this.latestPosition = latestPosition;
    }
}
