/*
 * Shows one image-atlas topic in a full-screen viewer. launch puts the topic id in the intent, and
 * initData reads it, builds the presenter and views, asks the presenter to load the topic and
 * starts the ad banner. The presenter drives the screen back through the ReplyListView callbacks,
 * which fill the title, comment count and like icon, fade or hide the overlay views and open the
 * share sheet. Broadcasts and activity results bring reply and like changes back in. The
 * waitingForReply flag pairs a tap on the reply input with the reply-end broadcast that follows.
 */
package com.dratetia.libraries.clforum.information;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.base.BaseForumActivity;
import com.dratetia.libraries.clforum.information.mvp.view.ReplyListView;
import com.dratetia.libraries.clforum.information.data.loader.InfoLoader;
import com.dratetia.libraries.clforum.information.data.loader.ReplyLoader;
import com.dratetia.libraries.clforum.information.data.loader.TopicLoader;
import com.dratetia.libraries.clforum.information.presenter.InformationPresenter;
import com.dratetia.libraries.clforum.information.widget.Altas.ImageAtlasView;
import com.dratetia.libraries.clforum.information.widget.Altas.ViewFadeUtils;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.libraries.clforum.share.strategy.ArticleShareStrategy;
import com.dratetia.libraries.clforum.share.strategy.PhotoShareStrategy;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clforum.widget.ad.AdBannerSingleView;

public class InformationAtlasActivity extends BaseForumActivity implements ReplyListView<InformationPresenter> {
    private String topicId;
    private InformationPresenter presenter;
    private ImageAtlasView atlasView;
    private TipsDialog tipsDialog2;
    private TextView countText, contentText, commentText, sendInput, titleText;
    private ImageView closeIcon, zanIcon, shareIcon;
    private View commentIconLayout, sendView;
    private SharePresenter shareHelper;
    private AdBannerSingleView adView;

    /**
     * Starts the viewer for one topic; the id travels under the "tid" extra, which
     * readIntentExtras reads back.
     */
    public static void launch(Context context, String topicId) {
        Intent intent = new Intent(context, InformationAtlasActivity.class);
        intent.putExtra("tid", topicId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_information_atlas;
    }

    @Override
    protected void initData() {
        // Order matters: topicId must be read before loadData passes it on, and initViews must
        // create the presenter before loadData calls it.
        readIntentExtras();
        initViews();
        loadData();
    }

    private void readIntentExtras() {
        // With no intent, topicId stays null and loadTopic receives null.
        if (getIntent() != null) {
            topicId = getIntent().getStringExtra("tid");
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("receiver_type_reply");
        filter.addAction("receiver_login_success");
        filter.addAction("action_send_reply_end");
        filter.addAction("action_topic_remove");
        filter.addAction("action_update_topic");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if (TextUtils.equals(intent.getAction(), "action_send_reply_end")) {
            ReplyToMeModel replyToMeModel = intent.getParcelableExtra("topics_model");
            ForumTopicModel topicModel = intent.getParcelableExtra("reply_topic_model");
            // Only a reply started from this screen's input is forwarded, and the flag is cleared
            // so a later reply-end broadcast is not applied again.
            if (waitingForReply) {
                presenter.onReplyPosted(replyToMeModel, topicModel);
                waitingForReply = false;
            }
        } else if (TextUtils.equals(intent.getAction(), "action_topic_remove")) {
            // The shown topic was removed, so the viewer closes.
            finish();
        }
    }

    /**
     * Set when the reply input is tapped and cleared when the next reply-end broadcast is handled.
     */
    private boolean waitingForReply;

    private void loadData() {
        presenter.loadTopic(topicId);
        showAd();
    }

    /**
     * Lets showAd configure and start the banner at most once, however often it is called.
     */
    private boolean adShown;

    public void showAd() {
        // Skips silently when the banner view was not found.
        if (!adShown && adView != null) {
            adView.setIds("3014");
            adView.setScale(0.15625f);

            adView.onStart();
            adShown = true;
        }
    }

    /**
     * Request code handed to the presenter's onReplyClick when the reply input is tapped.
     */
    private int requestCode = 101;

    private void initViews() {
        presenter = createPresenter();
        tipsDialog2 = new TipsDialog(this);
        // The loading dialog stays up until showTopic dismisses it, or until showTitleState or
        // showEmpty change its content.
        tipsDialog2.showLoading("正在加载中");

        countText = (TextView) findViewById(R.id.tvCount);
        closeIcon = (ImageView) activity.findViewById(R.id.ivClose);
        titleText = (TextView) findViewById(R.id.tvTitle);
        atlasView = (ImageAtlasView) findViewById(R.id.altasView);

        sendView = findViewById(R.id.send_view);
        sendInput = (TextView) findViewById(R.id.send_input_et);
        commentIconLayout = findViewById(R.id.comment_icon_layout);
        zanIcon = (ImageView) findViewById(R.id.zan_icon_iv);
        shareIcon = (ImageView) findViewById(R.id.share_icon_iv);
        commentText = (TextView) findViewById(R.id.comment_text);

        contentText = (TextView) findViewById(R.id.tvContent);
        adView = (AdBannerSingleView) activity.findViewById(R.id.adFirst);
        // 可以滚动
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // All five views route to onClick; any id it does not match, here only the close icon,
        // finishes the screen.
        sendInput.setOnClickListener(this);
        commentIconLayout.setOnClickListener(this);
        zanIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_input_et) {  // 发表评论
            waitingForReply = true;
            presenter.onReplyClick(requestCode, v);
        } else if (id == R.id.comment_icon_layout) {    // 评论列表
            presenter.openReplyPage();
        } else if (id == R.id.zan_icon_iv) {    // 赞
            presenter.onLikeClick(v);
        } else if (id == R.id.share_icon_iv) {  // 分享
            share();
        } else {
            // The close icon is the only other registered view, so this fallback closes the
            // viewer.
            finish();
        }
    }

    private void share() {
        // Only asks the presenter; the share sheet itself is built and shown in addTopic and
        // showTopicAt.
        presenter.showTopicInfo();
    }

    public InformationPresenter createPresenter() {
        // The activity is passed twice, once as the context and once as the view the presenter
        // calls back.
        return new InformationPresenter(this, this, new InfoLoader(), new TopicLoader(), new ReplyLoader());
    }

    @Override
    public void showTopic(final AtlasModel.AtlasData atlasData) {
        // The dialog is dismissed even when atlasData is null, and atlasView still receives that
        // null in bindData.
        tipsDialog2.dismiss();
        if (atlasData != null && atlasData.getTopic() != null) {
            // is_admire 1 shows the liked icon (_s); any other value shows the unliked one (_v).
            if (atlasData.getTopic().getIs_admire() == 1) {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
            } else {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
            }
            commentText.setText(CountFormatter.formatCount(atlasData.getTopic().getPosts()));
            titleText.setText(atlasData.getTopic().getTitle());

        }
        atlasView.bindData(presenter, atlasData);
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showTitleState(String title, boolean showAnim) {
        tipsDialog2.showResult(title, showAnim);
    }

    @Override
    public void showEmpty() {
        tipsDialog2.showEmptyTip();
    }


    @Override
    public void showTitle(String text) {
        countText.setText(text);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The like icon is enabled while isRefreshing is true and disabled otherwise.
        zanIcon.setEnabled(isRefreshing);
    }

    @Override
    public void setPageState(int state) {
        // 0 shows the unliked icon and any other value the liked one; onActivityResult feeds
        // comment_admire here, which defaults to 0.
        if (state == 0) {
            zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
        } else {
            zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
        }
    }

    @Override
    public void setFontScale(float scale) {
        // Applies scale as alpha to the five overlay views, from 0 (transparent) to 1 (opaque).
        // The ad banner is not given the alpha; it only toggles its fade.
        sendView.setAlpha(scale);
        closeIcon.setAlpha(scale);
        countText.setAlpha(scale);
        contentText.setAlpha(scale);
        titleText.setAlpha(scale);
        // The ad only fades when its clforum_flkey tag is set and true. A missing tag leaves it
        // alone.
        if (adView != null && adView.getTag(R.id.clforum_flkey) != null) {
            if ((boolean) adView.getTag(R.id.clforum_flkey)) {
                ViewFadeUtils.toggleFade(adView);
            }
        }
    }

    @Override
    public void showLoadMore() {
        // The overlay toggles only if the title, content or count text has something in it, so a
        // screen still empty keeps its controls as they are.
        if (!TextUtils.isEmpty(titleText.getText())
                || !TextUtils.isEmpty(contentText.getText())
                || !TextUtils.isEmpty(countText.getText())) {
            ViewFadeUtils.toggleFade(sendView);
            ViewFadeUtils.toggleFade(closeIcon);
            ViewFadeUtils.toggleFade(countText);
            ViewFadeUtils.toggleFade(contentText);
            ViewFadeUtils.toggleFade(titleText);
        }
    }

    @Override
    public void addTopic(final AtlasModel.AtlasData atlasData) {
        if (atlasData != null && atlasData.getTopic() != null) {
            AtlasModel.TopicInfo topicInfo = atlasData.getTopic();
            if (shareHelper == null) {
                // Created once and reused by both share paths; onDestroy releases it.
                shareHelper = new SharePresenter(this);
            }
            // Stays null when the topic has no usable first image, and PhotoShareStrategy then
            // receives null.
            String url = null;
            if (topicInfo != null) {
                // getImg().get(0) is read only when the image list is non-null and not empty.
                if (topicInfo.getImg() != null && !topicInfo.getImg().isEmpty() && topicInfo.getImg().get(0) != null) {
                    if (topicInfo.getImg().get(0).getUrl() != null) {
                        url = topicInfo.getImg().get(0).getUrl();
                    }
                }
            }

            shareHelper.setItemProvider(new PhotoShareStrategy(url, topicInfo.getTid(), topicInfo.getTitle()));
            // For TYPE_CHEYOU only success gives feedback, an icon tip; other types show loading
            // on start and a result on success, failure or cancel. All of it goes through the
            // inherited tipsDialog, not tipsDialog2.
            shareHelper.setActionListener(new ShareHandler.ShareActionListener() {
                @Override
                public void onSuccess(ShareType shareType) {
                    if (shareType == ShareType.TYPE_CHEYOU) {
                        tipsDialog.showWithIcon("分享成功", R.drawable.clforum_widget_tips_dialog_success_icon);
                    } else {
                        tipsDialog.showSuccess("分享成功");
                    }
                }

                @Override
                public void onFailure(ShareType shareType) {
                    if (shareType != ShareType.TYPE_CHEYOU) {
                        // Failure is the only callback that posts its tip through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipsDialog.showFailure("分享失败");
                            }
                        });
                    }
                }

                @Override
                public void onStart(ShareType shareType) {
                    if (shareType != ShareType.TYPE_CHEYOU) {
                        tipsDialog.showLoading("准备分享..");
                    }
                }

                @Override
                public void onCancel(ShareType shareType) {
                    if (shareType != ShareType.TYPE_CHEYOU) {
                        tipsDialog.cancel();
                    }
                }
            });
            shareHelper.show();
        }

    }

    @Override
    public void showTopicAt(final AtlasModel.AtlasData atlasData, final int i) {
        if (atlasData != null && atlasData.getTopic() != null) {
            AtlasModel.TopicInfo topicInfo = atlasData.getTopic();
            if (shareHelper == null) {
                shareHelper = new SharePresenter(this);
            }
            shareHelper.setItemProvider(new ArticleShareStrategy(topicInfo.getImg().get(i).getUrl(), topicInfo.getTid(), topicInfo.getTitle()));
            // Same feedback rules as the listener in addTopic.
            shareHelper.setActionListener(new ShareHandler.ShareActionListener() {
                @Override
                public void onSuccess(ShareType shareType) {
                    if (shareType == ShareType.TYPE_CHEYOU) {
                        tipsDialog.showWithIcon("分享成功", R.drawable.clforum_widget_tips_dialog_success_icon);
                    } else {
                        tipsDialog.showSuccess("分享成功");
                    }
                }

                @Override
                public void onFailure(ShareType shareType) {
                    if (shareType != ShareType.TYPE_CHEYOU) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipsDialog.showFailure("分享失败");
                            }
                        });
                    }
                }

                @Override
                public void onStart(ShareType shareType) {
                    if (shareType != ShareType.TYPE_CHEYOU) {
                        tipsDialog.showLoading("准备分享..");
                    }
                }

                @Override
                public void onCancel(ShareType shareType) {
                    if (shareType != ShareType.TYPE_CHEYOU) {
                        tipsDialog.cancel();
                    }
                }
            });
            shareHelper.show();
        }
    }

    @Override
    public void showError(String error) {
        contentText.setText(error);
    }

    @Override
    public void showAuthor(String text) {
        titleText.setText(text);
    }

    @Override
    public void setPraised(boolean praised, int position) {
        contentText.setVisibility(praised ? View.VISIBLE : View.INVISIBLE);
        sendView.setVisibility(praised ? View.VISIBLE : View.INVISIBLE);
        titleText.setVisibility(praised ? View.VISIBLE : View.INVISIBLE);
        if (position == 0) {
            adView.setTag(R.id.clforum_flkey, true);
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setTag(R.id.clforum_flkey, false);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDate(String text) {
        commentText.setText(text);
    }


    @Override
    protected void onDestroy() {
        // Releases the share helper and stops the banner when the screen goes away.
        super.onDestroy();

        if (shareHelper != null) {
            shareHelper.release();
        }
        if (adView != null) {
            adView.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result code 102 carries the comment count as a string and the like state; when the
            // like state is missing it defaults to 0, which shows the unliked icon.
            case 102:
                if (data != null) {

                    String comment_num = data.getStringExtra("comment_num");
                    //点赞状态
                    int state=data.getIntExtra("comment_admire",0);
                    setPageState(state);
                    commentText.setText(comment_num);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the banner each time the screen becomes visible.
        if (adView != null) {
            adView.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // The banner is stopped when the screen pauses and started again in onStart.
            adView.onStop();
        }
    }

}
