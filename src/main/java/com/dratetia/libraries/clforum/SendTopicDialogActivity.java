/*
 * Reply composer shown as a dialog-style activity, holding rich text, photos and a voice clip,
 * backed by a local draft row. The static start helpers pack the caller's values into extras.
 * initData reads them, looks up an existing draft by topic and quote id, binds views, mirrors
 * photo changes into draft image rows and then loads the draft into the editor. Sending goes
 * through LoginHelper and ReplyValidator, saves the draft with state 1 and starts
 * ServiceSubmitTopic. Every other exit runs finish, which saves the draft with state 32 and
 * reports counts and text back to the caller. The submitted flag is what lets finish tell these
 * two exits apart.
 */
package com.dratetia.libraries.clforum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.model.forum.ForumDraftModel;
import com.dratetia.libraries.clforum.service.ServiceSubmitTopic;
import com.dratetia.libraries.clforum.util.LoginHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ReplyValidator;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.widget.sendMsg.sendMsg.ReplyMsgView;
import com.dratetia.libraries.clforum.widget.sendMsg.sendMsg.TakePhotoView;
import com.dratetia.libraries.clui.text.AtRichEditText;
import com.dratetia.libraries.clui.text.span.RichSpan;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

import java.util.List;

/**
 * 回复帖子
 */
public class SendTopicDialogActivity extends BaseActivity {

    /**
     * The authId argument goes into the tag_send_dialog_topics extra, which initData reads as
     * topicId. The topicId argument goes into tag_forum_id, which becomes forumId. The result
     * reaches the fragment's onActivityResult with requestCode.
     */
    public static void startFromFragment(Fragment activity, String topicId, String authId,
                                         String forumName, String quoteId,
                                         String tipsMsg, int clickType, int requestCode) {
        Intent intent = new Intent(activity.getActivity(), SendTopicDialogActivity.class);
        intent.putExtra("tag_send_dialog_topics", authId);
        intent.putExtra("tag_send_dialog_forum_name", forumName);
        intent.putExtra("tag_send_dialog_quote_id", quoteId);
        intent.putExtra("tag_send_dialog_tips_msg", tipsMsg);
        intent.putExtra("tag_send_dialog_click_type", clickType);
        intent.putExtra("tag_forum_id", topicId);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Uses the same extras as startFromFragment, with siteId in the topics slot, and is started
     * for a result from an activity.
     */
    public static void startFromActivity(Activity activity, String topicId, String siteId,
                                         String forumName, String quoteId, String tipsMsg,
                                         int clickType, int requestCode) {
        Intent intent = new Intent(activity, SendTopicDialogActivity.class);
        intent.putExtra("tag_send_dialog_topics", siteId);
        intent.putExtra("tag_send_dialog_forum_name", forumName);
        intent.putExtra("tag_send_dialog_quote_id", quoteId);
        intent.putExtra("tag_send_dialog_tips_msg", tipsMsg);
        intent.putExtra("tag_send_dialog_click_type", clickType);
        intent.putExtra("tag_forum_id", topicId);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Leaves out tag_forum_id, so forumId stays null and drafts are saved with a null fid.
     */
    public static void startFromActivityNoForum(Activity activity,
                                                String siteId, String forumName,
                                                String quoteId, String tipsMsg, int clickType,
                                                int requestCode) {
        Intent intent = new Intent(activity, SendTopicDialogActivity.class);
        intent.putExtra("tag_send_dialog_topics", siteId);
        intent.putExtra("tag_send_dialog_forum_name", forumName);
        intent.putExtra("tag_send_dialog_quote_id", quoteId);
        intent.putExtra("tag_send_dialog_tips_msg", tipsMsg);
        intent.putExtra("tag_send_dialog_click_type", clickType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started without a result and without a click type, so clickType falls back to 0 and no voice
     * or picture panel opens on entry.
     */
    public static void startFromContext(Context context, String topicId, String authId,
                                         String forumName, String quoteId, String tipsMsg) {
        Intent intent = new Intent(context, SendTopicDialogActivity.class);
        intent.putExtra("tag_send_dialog_topics", authId);
        intent.putExtra("tag_send_dialog_forum_name", forumName);
        intent.putExtra("tag_send_dialog_quote_id", quoteId);
        intent.putExtra("tag_send_dialog_tips_msg", tipsMsg);
        intent.putExtra("tag_forum_id", topicId);
        context.startActivity(intent);
    }

    private String topicId; // 回复的主题ID
    private String authId;
    private String quoteId; // 引用ID
    private String tipsMsg; //提示语
    private String forumName; //论坛标题

    private View cancelButton;
    private View sureButton;
    private TextView titleView;

    private AtRichEditText contentEdit;

    private View tagsView;

    private TextView photoCountView;

    private ViewFlipper photoFlipper;
    private TakePhotoView photoView;
    private ReplyMsgView replyMsgView;

    private List<ForumDraftModel.DraftImage> draftImages;
    private ForumDraftModel draft;
    private int sendTopicType;
    private String forumId;
    private int clickType;
    private boolean submitted;

    AppCourierClient courierClient = Courier.getInstance()
        .createClient(AppCourierClient.class);

    @Override
    public int getLayoutId() {
        return R.layout.clforum_activit_dialog_reply;
    }

    @Override
    public void initData() {
        // authId stays null unless the launching Intent carries tag_send_dialog_auth_id, which the
        // start helpers above do not add. It is stored on the draft and used for the type 6 lookup
        // in finish.
        authId = getIntent().getStringExtra("tag_send_dialog_auth_id");
        topicId = getIntent().getStringExtra("tag_send_dialog_topics");
        quoteId = getIntent().getStringExtra("tag_send_dialog_quote_id");
        tipsMsg = getIntent().getStringExtra("tag_send_dialog_tips_msg");
        forumName = getIntent().getStringExtra("tag_send_dialog_forum_name");
        forumId = getIntent().getStringExtra("tag_forum_id");
        clickType = getIntent().getIntExtra("tag_send_dialog_click_type", 0);
        // When the extra is absent, sendTopicType defaults to 2. finish adds extra result data
        // only for type 6.
        sendTopicType = getIntent().getIntExtra("tag_send_dialog_send_topic_type", 2);
        // An existing draft for this topic and quote is reused. When none is found, draft stays
        // null: the photo listener then skips its database work, and the first save inserts a new
        // row.
        draft = ForumDraftHelper.getDraftStore().findDraftByTid(topicId, quoteId);

        cancelButton = findViewById(R.id.cance_btn);
        sureButton = findViewById(R.id.sure_btn);
        titleView = (TextView) findViewById(R.id.lc_tv);
        contentEdit = (AtRichEditText) findViewById(R.id.reply_content_tv);
        replyMsgView = (ReplyMsgView) findViewById(R.id.reply_msg_view);

        initEditor();
        // Tapping the text makes it focusable again after a clickType of 1 or 2 turned that off
        // below, closes the flipper panel and brings up the keyboard.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentEdit.setFocusable(true);
                replyMsgView.hideFlipper(view);
                showSoftKeyboard();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the event log and the nickname check run on every tap, before login or
                // validation decide whether anything is sent.
                EventTracker.logEvent(SendTopicDialogActivity.this, "101_cln_detail", "发表");
                UserPrefs.checkDefaultNick(SendTopicDialogActivity.this);
                sendTopic(topicId);
            }
        });


        replyMsgView.photoView.setChangeListener(new TakePhotoView.OnPhotoChangeListener() {
            @Override
            public void onPhotoAdded(int count, PhotoItem item) {
                // Image rows are written only when a draft row exists. The in-memory draftImages
                // list gets the image only if the insert succeeds, and each new image starts with
                // state 0.
                if (draft != null) {
                    ForumDraftModel.DraftImage image = new ForumDraftModel.DraftImage();
                    image.setImageUrl(item.getUrl());
                    image.setImageDraftId(draft.getDid());
                    image.setImageState(0);
                    image.setImageDescribe(item.getDescribe());
                    if (ForumDraftHelper.getDraftStore().insertDraftImage(image, null)) {
                        draftImages.add(image);
                    }
                }
                // The badge hides at zero; otherwise it shows the count the photo view reports,
                // for example 3.
                if (count == 0) {
                    photoCountView.setVisibility(View.GONE);
                } else {
                    photoCountView.setText(String.valueOf(count));
                    photoCountView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPhotoRemoved(int count, int position) {
                if (draft != null) {
                    if (draftImages == null) {
                        return;
                    }
                    // The position from the photo view is used as an index into draftImages, so
                    // both lists must stay in the same order; loadDraft sets this up by adding
                    // items in draftImages order. An out-of-range position only updates the badge.
                    if (position < draftImages.size()) {
                        ForumDraftModel.DraftImage image = draftImages.get(position);
                        // An image without an id has no row to delete but is still removed from
                        // the list.
                        if (image.getImageId() != null) {
                            ForumDraftHelper.getDraftStore().deleteImage(image.getImageId());
                        }
                        draftImages.remove(position);
                    }
                }
                if (count == 0) {
                    photoCountView.setVisibility(View.GONE);
                } else {
                    photoCountView.setText(String.valueOf(count));
                    photoCountView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPhotosReplaced(int count, List<PhotoItem> items) {
                // A null or empty replacement leaves the stored images untouched. Otherwise every
                // row for the draft is deleted and re-inserted from items, and draftImages is
                // rebuilt from the returned list.
                if (items != null && items.size() != 0 && draft != null) {
                    ForumDraftHelper.getDraftStore().deleteDraftImages(draft.getDid());
                    draftImages.clear();
                    List<ForumDraftModel.DraftImage> imageList = ForumDraftHelper.getDraftStore().insertDraftImages(items, draft.getDid());
                    draftImages.addAll(imageList);
                }
                if (count == 0) {
                    photoCountView.setVisibility(View.GONE);
                } else {
                    photoCountView.setText(String.valueOf(count));
                    photoCountView.setVisibility(View.VISIBLE);
                }
            }
        });

        // clickType 1 opens the voice panel and 2 opens the picture panel, by simulating a tap.
        // The editor is made non-focusable until the user taps it.
        switch (clickType) {
            case 1:
                replyMsgView.voiceLayout.performClick();
                contentEdit.setFocusable(false);
                break;
            case 2:
                replyMsgView.pictureLayout.performClick();
                contentEdit.setFocusable(false);
                break;
            default:
                break;
        }

        // This runs last, so the draft's text and photos are filled into views whose listeners and
        // panels are already set up.
        loadDraft();
    }

    //初始化编辑控件
    private void initEditor() {
        // The photo view gets this activity as its start object, and onActivityResult below
        // forwards every result back to it.
        replyMsgView.activity = this;
        tagsView = replyMsgView.emotionLayout;
        photoCountView = replyMsgView.pictureNumView;
        photoFlipper = replyMsgView.flipper;
        photoView = replyMsgView.photoView;
        photoView.setStartObject(this);
        replyMsgView.setEditTextForEmotion(contentEdit);
        // The Handler binds to the calling thread's looper. The keyboard request runs 500 ms later
        // instead of during setup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEdit, 0);
            }
        }, 500);
        // Only null falls back to 回复; an empty tipsMsg gives an empty title.
        if (tipsMsg != null) {
            titleView.setText(tipsMsg);
        } else {
            titleView.setText("回复");
        }
    }

    private void loadDraft() {
        if (draft == null) {
            return;
        }
        // A null stored content is shown as empty text through NumberUtils.nullToEmpty.
        contentEdit.setText(NumberUtils.nullToEmpty(draft.getContent()));
        String voicePath = draft.getVoicePath();
        if (!TextUtils.isEmpty(voicePath)) {
            replyMsgView.voiceView.setVoice(draft.getVoiceSec(), voicePath);
        }
        // draftImages is assigned only here, so it stays null when there is no draft;
        // onPhotoRemoved checks for that.
        draftImages = ForumDraftHelper.getDraftStore().findDraftImages(draft.getDid());
        if (draftImages != null && draftImages.size() != 0) {
            photoCountView.setVisibility(View.VISIBLE);
            photoCountView.setText(String.valueOf(draftImages.size()));
            // Each stored image becomes a PhotoItem in the same order, which keeps positions lined
            // up with draftImages.
            for (int i = 0; i < draftImages.size(); i++) {
                ForumDraftModel.DraftImage image = draftImages.get(i);
                PhotoItem item = new PhotoItem(image.getImageUrl(), image.getImageDescribe());
                replyMsgView.photoView.getItems().add(item);
            }
        }
    }

    //发帖回复
    public void sendTopic(final String token) {
        // The token is the topicId passed by the sure button. Everything below runs only once
        // LoginHelper reports a logged-in user.
        LoginHelper.loginThen(this, true, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                // A null token shows a failure toast, and nothing is saved or sent.
                if (token == null) {
                    ToastUtils.showToastNearTop(SendTopicDialogActivity.this,
                        "发送失败,请稍后重试");
                    return;
                }
                // The validator sees the original text, the photo URIs and the voice data. When it
                // returns false, the send stops and submitted stays false.
                String content = contentEdit.getOriginalText().toString();
                if (!ReplyValidator.validateReply(getBaseContext(), content, photoView.getImgUris(),
                    replyMsgView.voiceView.getMediaData())) {
                    return;
                }
                // Set once the reply is valid, so finish does not save it again as an unsent
                // draft with state 32; a refused or cancelled send keeps the draft on leaving.
                submitted = true;
                // The reply is stored as a draft with state 1 before ServiceSubmitTopic is
                // started. The service Intent itself carries no extras.
                if (draft == null) {
                    saveNewDraft(1);
                } else {
                    updateDraft(draft, 1);
                }
                Intent intent = new Intent(SendTopicDialogActivity.this, ServiceSubmitTopic.class);
                startService(intent);
                // The editor, flipper, badge and photo list are reset before finish. Because
                // submitted is already true, finish does not save this cleared state.
                contentEdit.setText("");
                tagsView.setSelected(false);
                photoFlipper.setVisibility(View.GONE);
                hideSoftKeyboard();
                photoCountView.setVisibility(View.GONE);
                photoView.clearPhotos();
                finish();
            }
        });
    }

    private void saveNewDraft(int state) {
        // With no topic id nothing is stored. So when draft is null, a reply opened without a
        // topic id shows this toast on every exit, including a plain cancel through finish.
        if (topicId == null) {
            ToastUtils.showToastNearTop(this, "发送失败,请稍后重试");
            return;
        }
        ForumDraftModel entity = new ForumDraftModel();
        fillDraft(entity, state);
        ForumDraftHelper.getDraftStore().insertDraft(entity);
    }

    private void updateDraft(ForumDraftModel entity, int state) {
        fillDraft(entity, state);
        ForumDraftHelper.getDraftStore().updateDraft(entity);
    }

    /**
     * Fills the fields from the current screen state, overwriting what an existing draft held, and
     * does nothing for a null entity.
     */
    private void fillDraft(ForumDraftModel entity, int state) {
        if (entity != null) {
            String content = contentEdit.getOriginalText().toString();
            // Non-empty text is trimmed. Then one space is added back when the last RichSpan ends
            // exactly at editable.length(). A span that ends earlier, or no span at all, leaves
            // the text trimmed.
            if (!TextUtils.isEmpty(content)) {
                content = content.trim();
                Editable editable = contentEdit.getText();
                RichSpan[] spans = editable.getSpans(0, editable.length(), RichSpan.class);
                if (spans.length != 0) {
                    if (editable.getSpanEnd(spans[spans.length - 1]) == editable.length()) {
                        content = content + " ";
                    }
                }
            }
            entity.setContent(content);
            entity.setCtime(System.currentTimeMillis());
            entity.setAuthId(authId);
            entity.setTid(topicId);
            entity.setFid(forumId);
            // Photo items are stored as the photo view holds them, separate from the image rows
            // kept in step by the listener.
            entity.setImgPath(photoView.getItems());
            // quote is set only when a quote id was passed, so otherwise a reused draft keeps its
            // earlier quote value.
            if (quoteId != null) {
                entity.setQuote(NumberUtils.parseIntSafe(quoteId));
            }
            Media md = replyMsgView.voiceView.getMediaData();
            // Voice fields are written only when a clip exists, so a reused draft keeps its old
            // voice path and length if the clip was removed.
            if (md != null) {
                entity.setVoicePath(md.getUrl());
                entity.setVoiceSec(NumberUtils.toCeilKilo(md.getSound_time()));
            }
            entity.setBname(forumName);
            entity.setState(state);
            entity.setStype(sendTopicType);
            entity.setUid(UserPrefs.getUserId(this));
        }
    }

    @Override
    public void finish() {
        // Any finish() call that does not follow a validated send lands here, including the cancel
        // button. It saves the draft with state 32 and reports what the editor holds.
        if (!submitted) {
            if (draft != null) {
                updateDraft(draft, 32);
            } else {
                saveNewDraft(32);
            }
            Intent intent = new Intent();
            // The voice count is only ever 0 or 1, depending on whether a clip is present. The
            // camera count is the photo view's item count.
            if (replyMsgView.voiceView.getMediaData() != null) {
                intent.putExtra("result_tag_voice_num", 1);
            } else {
                intent.putExtra("result_tag_voice_num", 0);
            }
            intent.putExtra("result_tag_camera_num", photoView.getItems().
                size());
            intent.putExtra("result_tag_content", contentEdit.getOriginalText().
                toString());
            // Only type 6 adds a draft id, and only when findDraftIdByAuthId returns something
            // other than -1.
            if (sendTopicType == 6) {
                int draftId = ForumDraftHelper.getDraftStore().findDraftIdByAuthId(authId);
                if (-1 != draftId) {
                    intent.putExtra("result_tag_car_card_draft_id", draftId);
                }
            }
            // RESULT_OK is returned here even on cancel, so callers read the extras to see what
            // was left.
            setResult(RESULT_OK, intent);
        } else {
            // After a send, a result is set only for type 6; other types keep the activity's
            // default result.
            if (sendTopicType == 6) {
                Intent intent = new Intent();
                intent.putExtra("result_tag_car_card_reply_start", true);
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
        // Called after super.finish so the slide-out-bottom animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.clforum_activity_nothing, R.anim.clforum_slide_out_bottom);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to the photo view's handleResult.
        replyMsgView.photoView.handleResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // replyMsgView is assigned only in initData, so it is checked before release.
        if (replyMsgView != null) {
            replyMsgView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }
}
