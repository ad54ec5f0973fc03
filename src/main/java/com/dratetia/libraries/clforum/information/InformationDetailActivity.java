/*
 * Shows one information item and the forum topic behind it: it loads the item by id, or first
 * resolves that id from a topic tid, then shows its content, an optional video, related cars and
 * topics, the admirers row and a paged, sortable reply list with admire, reply, delete, ban,
 * report and share actions. The load chain runs loadData, loadInformation or loadInformationTid,
 * showInformation, the content loader, onContentLoaded, loadTopicDetail and then loadReplies,
 * while loadRelevant runs in parallel. All rows live in one adapter list split into sections kept
 * in ItemLists. Insert and remove positions are built by adding up section sizes in the order
 * header, content, middle, related, tail, reply title, replies. Replies and most actions need
 * topic, which loadTopicDetail sets first.
 */
package com.dratetia.libraries.clforum.information;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.ForumSingleActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.ad.FeedAdProvider;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.base.BaseForumActivity;
import com.dratetia.libraries.clforum.db.TopicDao;
import com.dratetia.libraries.clforum.param.ParamHolder;
import com.dratetia.libraries.clforum.information.adapter.InformationAdapter;
import com.dratetia.libraries.clforum.information.provider.AdmireUsersProvider;
import com.dratetia.libraries.clforum.information.provider.ContentAdProvider;
import com.dratetia.libraries.clforum.information.provider.InformationContentProvider;
import com.dratetia.libraries.clforum.information.provider.MoreCarProvider;
import com.dratetia.libraries.clforum.information.provider.RelevantCarProvider;
import com.dratetia.libraries.clforum.information.provider.RelevantTitleProvider;
import com.dratetia.libraries.clforum.information.provider.RelevantTopicProvider;
import com.dratetia.libraries.clforum.information.provider.ReplyProvider;
import com.dratetia.libraries.clforum.information.provider.ReplyTitleProvider;
import com.dratetia.libraries.clforum.information.provider.ad.HeaderAdProvider;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.libraries.clforum.model.TopicVideo;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.ad.AdBanner;
import com.dratetia.libraries.clforum.model.ad.InformationDetailModel;
import com.dratetia.libraries.clforum.model.ad.AdFeedSlot;
import com.dratetia.libraries.clforum.model.ad.InfoModel;
import com.dratetia.libraries.clforum.model.ad.AdResponse;
import com.dratetia.libraries.clforum.model.ad.TidResponse;
import com.dratetia.libraries.clforum.model.ad.ClickState;
import com.dratetia.libraries.clforum.model.ad.InformationRecommendModel;
import com.dratetia.libraries.clforum.model.ad.AdItem;
import com.dratetia.libraries.clforum.model.ad.AdDetail;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.ForumShowPhotoActivity;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.strategy.InformationShareStrategy;
import cn.branonex.stats.StatsAgent;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.AdViewHelper;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clforum.util.ForumMenus;
import com.dratetia.libraries.clforum.util.TopicContentLoader;
import com.dratetia.libraries.clforum.util.LoginHelper;
import com.dratetia.libraries.clforum.util.ForumPermissionUtils;
import com.dratetia.libraries.clforum.util.TopicActionHelper;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.content.prefs.SettingPrefs;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.LoadingDataTipsView;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceDialog;
import com.dratetia.libraries.clforum.widget.dialog.PagingDialog;
import com.dratetia.libraries.clforum.widget.video.ClVideoPlayerView;
import com.dratetia.libraries.clforum.widget.video.agent.VideoAgentListener;
import com.dratetia.libraries.clforum.widget.video.agent.VideoScreenHelper;
import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.multitype.loadmore.model.LoadMoreModel;
import com.dratetia.libraries.clui.multitype.loadmore.provider.LoadMoreProvider;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.util.helper.CollectionUtils;
import com.dratetia.support.common.utils.DipUtils;
import com.dratetia.support.common.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 资讯详情
 */
public class InformationDetailActivity extends BaseForumActivity {

    /**
     * Value 1 matches the replyMode meaning of "all replies" given in the replyMode comment below.
     */
    public static int MODE_ALL = 1;
    /**
     * Request code that onImageClick uses to open the photo viewer. onActivityResult matches it to
     * write the returned image list back into currentReply.
     */
    public static int PHOTO_REQUEST_CODE = 2;
    /**
     * The loader for the item's body. showInformation releases the previous one before replacing
     * it, hands it to contentProvider once loading succeeds, and onDestroy releases it.
     */
    private TopicContentLoader infoLoader;
    private ImageView shareIcon;
    private RecyclerView replyRecyclerView;
    // bottomLayout
    private TextView commentCountText;
    private View commentIconLayout;
    /**
     * Sized to screen width at a 16:9 ratio in initData and kept GONE until showInformation finds
     * a video URL.
     */
    private ClVideoPlayerView videoPlayer;
    /**
     * Shown in place of sendView by updateTopic when the topic's type carries the locked bit.
     */
    private View lockLayout;
    /**
     * One multi-type list holding every section. The ItemLists below only record how many rows
     * each section owns, so positions can be computed.
     */
    private InformationAdapter adapter;
    private SharePresenter shareHelper;
    private LoadMoreView loadMoreView;
    private LoadingDataTipsView loadingTips;
    /**
     * 资讯id
     */
    private String infoId;
    /**
     * Passed as-is to both reply-list requests in loadReplies.
     */
    private String replyKey;
    /**
     * Topic tid from the launching intent. When infoId is missing it is resolved into an infoId by
     * loadInformationTid, and loadRelevant uses it when infoId is empty.
     */
    private String tid;
    /**
     * The reply last acted on. The photo result, acceptAnswer, the admire animation and the
     * login-success broadcast all read it, so each entry point sets it before starting async work.
     */
    private ReplyToMeModel currentReply;
    /**
     * 本页发出的回复
     */
    private List<ReplyToMeModel> replyList;
    private View sendView;
    private ForumApi forumApi;
    /**
     * Whole detail response stored by updateTopic. openReplyDialog, onManageClick, unbanUser and
     * the admire callbacks read its topic, forum and admirer list.
     */
    private TopicDetailModel.TopicDetailData topicDetail;
    private ImageView zanIcon;
    private ChoiceDialog optionDialog;
    private InfoModel infoModel;
    /**
     * Null until the first loadTopicDetail success. loadReplies, report and the admire paths
     * depend on it, and later updateTopic calls replace it with the refreshed topic.
     */
    private ForumTopicModel topic;
    /**
     * Start position handed to the video player, read from the optional "video_time" extra with a
     * default of 0.
     */
    private int videoTime;
    private LinearLayoutManager replyLayoutManager;
    private InformationContentProvider contentProvider;
    private ReplyProvider replyProvider;
    private HeaderAdProvider headerAdProvider;
    private AdmireUsersProvider admireProvider;
    private ContentAdProvider contentAdProvider;
    private LoadMoreProvider loadMoreProvider;
    /**
     * Section sizes used for position math. contentItems holds the body and banner, middleItems
     * the admirers row and relatedItems the related block. Any change to one list must match what
     * was inserted into or removed from the adapter, or later inserts land in the wrong place.
     */
    private ItemList contentItems;
    private ItemList middleItems;
    private ItemList tailItems;
    private ItemList relatedItems;
    private ItemList headerItems;
    /**
     * 折叠起来的相关车型
     */
    private List<InformationRecommendModel.RecommendSection.RelevantCar> moreCars;
    /**
     * Placeholder row drawn by MoreCarProvider. It is added only when more than one related car
     * arrives, and setClickPerform(true) marks it after the hidden cars are expanded.
     */
    private ClickState moreCarItem;
    /**
     * Header row marking where replies start. It is drawn by ReplyTitleProvider and re-appended at
     * the end of the list before a fresh first page or sort reload, so replies follow it.
     */
    private AdDetail replyTitleItem;
    /**
     * Jump-to-page dialog. updatePageCount sets its page count, and its selection reloads replies
     * with loadType 6.
     */
    private PagingDialog pageJumpDialog;
    private TopicActionHelper reportHelper;
    /**
     * Related topics collected by loadRelevant. A click is matched here by tid to get the 1-based
     * position logged with the click event.
     */
    private List<InformationRecommendModel.RecommendSection.RelevantTopic> relevantTopics;
    /**
     * Server cursor taken from the last reply response's pos. It is cleared on every reset or page
     * jump, and while it is null with sortMode 0 the cached list request is used.
     */
    private String nextPosition;
    /**
     * 1-based reply page. It is reset to 1 on fresh loads, set directly by the jump dialog and
     * incremented after each full page.
     */
    private int currentPage;
    /**
     * 排序方式：0 按最新，1 按楼层
     */
    private int sortMode;
    private TextView sendInputText;
    /**
     * Local topic store. It receives the updated post count when a reply is sent from this screen.
     */
    TopicDao topicCache;
    /**
     * Request code for SendTopicDialogActivity. A RESULT_OK result copies "result_tag_content"
     * back into the input box.
     */
    private int REPLY_REQUEST_CODE = 101;
    private final int TYPE_BY_IMAGE = 3;
    private final int TYPE_BY_ME = 4;
    private final int TYPE_REFRESH_SORT = 5;
    /**
     * 登录成功后要继续执行的操作
     */
    private int loginAction = 0;
    private final int TYPE_ADMIRE = 4;
    /**
     * 查看方式：1 全部，2 只看楼主
     */
    private int replyMode = 1;
    /**
     * True when the last reply dialog targeted the topic itself rather than a floor. The
     * login-success broadcast uses it to reopen the right dialog.
     */
    private boolean replyToHost = false;
    /**
     * Created once when the activity instance is built. showInformation uses it to open
     * external-link items.
     */
    AppCourierClient courierClient2 = Courier.getInstance().createClient(AppCourierClient.class);
    /**
     * Page size of 20. loadReplies, updatePageCount and the page-jump offset write the same 20 as
     * a literal, so changing the size means changing those as well.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Handles every per-reply action raised by ReplyProvider. Each handler records the reply in
     * currentReply where later callbacks or the login broadcast must find it again.
     */
    ReplyProvider.ReplyActionListener replyCallback = new ReplyProvider.ReplyActionListener() {
        @Override
        public void onBindItem(ReplyToMeModel model, ReplyProvider.ReplyViewHolder holder) {
            if (InformationDetailActivity.this.replyProvider != null) {
                // Gives the provider the uid of the row being bound and hides its tag view for
                // every reply on this screen.
                InformationDetailActivity.this.replyProvider.setCurrentUid(model.getUid());
                holder.tagView.setVisibility(View.GONE);
                // The reply button reuses onContentClick, so tapping it and tapping the body open
                // the same reply dialog.
                if (holder.replyButton != null) {
                    holder.replyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InformationDetailActivity.this.replyCallback.onContentClick(view, model);
                        }
                    });
                }
                if (InformationDetailActivity.this.topic != null) {}
            }
        }

        @Override
        public void onContentClick(View view, ReplyToMeModel model) {
            // A floor reply, not a host reply: clears replyToHost and opens the dialog with the
            // floor name built from the current replyMode.
            InformationDetailActivity.this.replyToHost = false;
            InformationDetailActivity.this.currentReply = model;
            InformationDetailActivity.this.openReplyDialog(model.getPid(),
                    InformationDetailActivity.this.getFloorName(model, InformationDetailActivity.this.replyMode), 0);
        }

        @Override
        public void onAdmireClick(View view, ReplyToMeModel model) {
            // Set before the login check, so if checkLogin sends the user to log in, the
            // login-success broadcast can resume by admiring currentReply.
            InformationDetailActivity.this.loginAction = 4;
            InformationDetailActivity.this.currentReply = model;
            if (InformationDetailActivity.this.checkLogin() && InformationDetailActivity.this.topic != null) {
                String type = InformationDetailActivity.this.topic.getType();
                // 问答帖：楼主点赞他人回复即为采纳
                if (((type == null ? 0 : Integer.valueOf(type).intValue()) & 0x100) > 0
                        && InformationDetailActivity.this.topic.getGood_answer() == 0
                        && InformationDetailActivity.this.topic.getUid() != null
                        && InformationDetailActivity.this.topic.getUid()
                        .equals(UserPrefs.getUserId(InformationDetailActivity.this))
                        && !InformationDetailActivity.this.topic.getUid().equals(model.getUid())) {
                    InformationDetailActivity.this.acceptAnswer(model.getPid(), InformationDetailActivity.this.topic.getTid());
                } else {
                    // Otherwise this is a plain like or unlike. The scale-fade animation plays,
                    // and the local flag and count change only when it ends.
                    Animation animation = AnimationUtils.loadAnimation(InformationDetailActivity.this,
                            R.anim.clforum_forum_zan_scale_fade_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation1) {
                            // The getAnimation check makes the local update run only while this
                            // animation is still attached. After the update it is cleared, so the
                            // change is applied once.
                            if (view.getAnimation() != null) {
                                if (model.getAdmired() == 1) {
                                    InformationDetailActivity.this.currentReply.setAdmired(0);
                                    int parseInt = Integer.parseInt(InformationDetailActivity.this.currentReply.getAdmires());
                                    // Unliking never takes the count below zero: "3" becomes "2"
                                    // but "0" stays "0". Integer.parseInt expects a numeric admire
                                    // string here.
                                    if (parseInt != 0) {
                                        ReplyToMeModel reply = InformationDetailActivity.this.currentReply;
                                        parseInt--;
                                        reply.setAdmires(String.valueOf(parseInt));
                                    }
                                    InformationDetailActivity.this.adapter.notifyDataSetChanged();
                                } else {
                                    InformationDetailActivity.this.currentReply.setAdmired(1);
                                    int parseInt = Integer.parseInt(InformationDetailActivity.this.currentReply.getAdmires());
                                    InformationDetailActivity.this.currentReply.setAdmires(String.valueOf(parseInt + 1));
                                    InformationDetailActivity.this.adapter.notifyDataSetChanged();
                                }
                                view.clearAnimation();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    view.startAnimation(animation);
                    // The request is chosen from the admired state before the animation ends,
                    // because the local flip happens later in onAnimationEnd.
                    if (model.getAdmired() == 1) {
                        InformationDetailActivity.this.cancelAdmireReply(model.getPid(), InformationDetailActivity.this.topic.getTid());
                    } else {
                        InformationDetailActivity.this.admireReply(model.getPid(), InformationDetailActivity.this.topic.getTid());
                    }
                }
            }
        }

        @Override
        public void onDeleteClick(View view, ReplyToMeModel model, UserInfo info) {
            // Deletes the viewer's own reply after a confirm dialog whose positive button calls
            // deleteOwnReply. Without a login nothing happens.
            if (InformationDetailActivity.this.checkLogin()) {
                DialogFactory.create(InformationDetailActivity.this)
                        .setMessage("\u786e\u5b9a\u5220\u9664\u5417\uff1f").setNegativeButton("\u53d6\u6d88", null)
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        InformationDetailActivity.this.deleteOwnReply(model);
                    }
                }).show();
            }
        }

        @Override
        public void onImageClick(int index, ReplyProvider.ReplyViewHolder holder, ReplyToMeModel model) {
            InformationDetailActivity.this.currentReply = model;
            // Opens the photo viewer on a new list built from the reply's images at the tapped
            // index. The result comes back through PHOTO_REQUEST_CODE into currentReply.
            Intent intent = new Intent(InformationDetailActivity.this, ForumShowPhotoActivity.class);
            intent.putParcelableArrayListExtra("tag_need_photo_model_list", new ArrayList<>(model.getImg()));
            intent.putExtra("tag_need_photo_current_index", index);
            InformationDetailActivity.this.startActivityForResult(intent, InformationDetailActivity.PHOTO_REQUEST_CODE);
        }

        @Override
        public void onManageClick(View view, ReplyToMeModel model, UserInfo user) {
            if (InformationDetailActivity.this.checkLogin() && InformationDetailActivity.this.topicDetail.getTopic() != null) {
                // A viewer who is neither topic manager (is_manager 1) nor admin gets a menu
                // limited by the topic's son_manager_power. Managers and admins get the menu built
                // with 0.
                if (InformationDetailActivity.this.topicDetail.getTopic().getIs_manager() != 1
                        && !ForumPermissionUtils.isAdmin(InformationDetailActivity.this)) {
                    InformationDetailActivity.this.optionDialog = ForumMenus.createReplyMenu(view.getContext(),
                            user.getIs_ban(), InformationDetailActivity.this.topicDetail.getTopic().getSon_manager_power());
                } else {
                    InformationDetailActivity.this.optionDialog = ForumMenus.createReplyMenu(view.getContext(),
                            user.getIs_ban(), 0);
                }
                InformationDetailActivity.this.optionDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Menu values: 1 deletes the reply and 2 deletes and bans. Each branch
                        // asks for confirmation on the viewer's own reply and for a reason
                        // otherwise.
                        switch (InformationDetailActivity.this.optionDialog.getItemValue(position)) {
                            case 1:
                                {
                                    // 删除回复
                                    if (model.getUid()
                                            .equals(UserPrefs.getUserId(InformationDetailActivity.this))) {
                                        DialogFactory.create(InformationDetailActivity.this)
                                                .setMessage("\u786e\u5b9a\u5220\u9664\u5417\uff1f").setNegativeButton("\u53d6\u6d88", null)
                                                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                InformationDetailActivity.this.deleteReply(model, 0, user, null);
                                            }
                                        }).show();
                                        break;
                                    }
                                    // For other users' replies the chosen reason text goes to
                                    // deleteReply with ban 0.
                                    ChoiceDialog reasonDialog = ForumMenus.createDeleteReasonDialog(InformationDetailActivity.this);
                                    reasonDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int reasonPosition) {
                                            String reason = reasonDialog.getItemText(reasonPosition);
                                            InformationDetailActivity.this.deleteReply(model, 0, user, reason);
                                            reasonDialog.dismiss();
                                        }
                                    });
                                    reasonDialog.setTitle("\u8bf7\u9009\u62e9\u5220\u9664\u7684\u539f\u56e0");
                                    reasonDialog.show();
                                    break;
                                }
                            case 2:
                                {
                                    // 删除并关小黑屋
                                    if (model.getUid()
                                            .equals(UserPrefs.getUserId(InformationDetailActivity.this))) {
                                        // The message and the action both depend on the author's
                                        // ban state: a banned author is unbanned, otherwise the
                                        // reply is deleted with ban 1.
                                        String message = user.getIs_ban() == 1 ? "\u53d6\u6d88\u5173\u95ed\u5c0f\u9ed1\u5c4b"
                                                : "\u786e\u5b9a\u5220\u9664\u4e14\u5173\u5c0f\u9ed1\u5c4b\uff1f";
                                        DialogFactory.create(InformationDetailActivity.this).setMessage(message)
                                                .setNegativeButton("\u53d6\u6d88", null)
                                                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                if (user.getIs_ban() == 1) {
                                                    InformationDetailActivity.this.unbanUser(model, user);
                                                } else {
                                                    InformationDetailActivity.this.deleteReply(model, 1, user, null);
                                                }
                                            }
                                        }).show();
                                        break;
                                    }
                                    // An already-banned author of someone else's reply is unbanned
                                    // at once, with no reason dialog.
                                    if (user.getIs_ban() == 1) {
                                        InformationDetailActivity.this.unbanUser(model, user);
                                        break;
                                    }
                                    ChoiceDialog reasonDialog = ForumMenus.createDeleteReasonDialog(InformationDetailActivity.this);
                                    reasonDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int reasonPosition) {
                                            String reason = reasonDialog.getItemText(reasonPosition);
                                            InformationDetailActivity.this.deleteReply(model, 1, user, reason);
                                            reasonDialog.dismiss();
                                        }
                                    });
                                    reasonDialog.setTitle("\u8bf7\u9009\u62e9\u5173\u5c0f\u9ed1\u5c4b\u539f\u56e0");
                                    reasonDialog.show();
                                    break;
                                }
                            default:
                                break;
                        }
                        // Runs after every menu choice, including unknown values, so the option
                        // menu always closes once an item is tapped.
                        InformationDetailActivity.this.optionDialog.dismiss();
                    }
                });
                InformationDetailActivity.this.optionDialog.show();
            }
        }
    };

    /**
     * Opens the screen for an item id or a topic tid. At least one must be non-null or getLayoutId
     * finishes the activity.
     */
    public static void start(Context context, String infoId, String tid) {
        Intent intent = new Intent(context, InformationDetailActivity.class);
        intent.putExtra("info_id", infoId);
        intent.putExtra("info_tid", tid);
        context.startActivity(intent);
    }

    /**
     * Same as start(Context, String, String), but adds the video start position read back into
     * videoTime.
     */
    public static void start(Context context, String infoId, String tid, int videoTime) {
        Intent intent = new Intent(context, InformationDetailActivity.class);
        intent.putExtra("info_id", infoId);
        intent.putExtra("info_tid", tid);
        intent.putExtra("video_time", videoTime);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Reads the launch extras while the layout is being chosen, so infoId, tid and videoTime
        // are set before initData runs loadData.
        infoId = getIntent().getStringExtra("info_id");
        tid = getIntent().getStringExtra("info_tid");
        videoTime = getIntent().getIntExtra("video_time", 0);
        // Without an id or a tid there is nothing to load. finish() is requested, but the layout
        // id is still returned.
        if (infoId == null && tid == null) {
            finish();
        }
        return R.layout.clforum_activity_information_detail;
    }

    @Override
    public void initData() {
        sendView = findViewById(R.id.send_view);
        // Every ItemList and the relevant-topic list must exist before initAdapter and loadData,
        // because the position math and provider callbacks read their sizes.
        contentItems = new ItemList();
        middleItems = new ItemList();
        relatedItems = new ItemList();
        tailItems = new ItemList();
        headerItems = new ItemList();
        moreCars = new ArrayList<>();
        moreCarItem = new ClickState();
        relevantTopics = new ArrayList<>();
        topicCache = new TopicDao(this);
        initToolbar();
        initPageJumpDialog();
        // initAdapter must run before loadMoreProvider.setLoadMoreView and
        // replyRecyclerView.setAdapter below, which use the providers and adapter it creates.
        initAdapter();
        reportHelper = new TopicActionHelper(this);
        forumApi = ApiFactory.create(ForumApi.class);
        tipsDialog = new TipsDialog(this);
        shareHelper = new SharePresenter(this);
        // The TYPE_CHEYOU share shows an icon success dialog, while its failure, cancel and start
        // callbacks are silent. Every other share type shows loading, success, failure or cancel
        // states in tipsDialog.
        shareHelper.setActionListener(new ShareHandler.ShareActionListener() {
            @Override
            public void onSuccess(ShareType type) {
                if (type == ShareType.TYPE_CHEYOU) {
                    InformationDetailActivity.this.tipsDialog.showWithIcon("\u5206\u4eab\u6210\u529f",
                            R.drawable.clforum_widget_tips_dialog_success_icon);
                } else {
                    InformationDetailActivity.this.tipsDialog.showSuccess("\u5206\u4eab\u6210\u529f");
                }
            }

            @Override
            public void onFailure(ShareType type) {
                if (type != ShareType.TYPE_CHEYOU) {
                    InformationDetailActivity.this.tipsDialog.showFailure("\u5206\u4eab\u5931\u8d25");
                }
            }

            @Override
            public void onCancel(ShareType type) {
                if (type != ShareType.TYPE_CHEYOU) {
                    InformationDetailActivity.this.tipsDialog.cancel();
                }
            }

            @Override
            public void onStart(ShareType type) {
                if (type != ShareType.TYPE_CHEYOU) {
                    InformationDetailActivity.this.tipsDialog.showLoading("\u51c6\u5907\u5206\u4eab..");
                }
            }
        });
        videoPlayer = (ClVideoPlayerView) findViewById(R.id.main_video_player);
        // 视频按屏幕宽度 16:9 显示
        int intValue = (Integer) ScreenUtils.getScreenSize(this).first;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        layoutParams.width = intValue;
        layoutParams.height = (int) (9.0F * (intValue / 16.0F));
        videoPlayer.setLayoutParams(layoutParams);
        videoPlayer.setVisibility(View.GONE);
        // Fullscreen and navigation-bar changes requested by the player are handed to
        // VideoScreenHelper with this activity or the player view.
        videoPlayer.setAgentListener(new VideoAgentListener() {
            @Override
            public void onHideNavigation() {
                VideoScreenHelper.hideNavigation(InformationDetailActivity.this.videoPlayer);
            }

            @Override
            public void onEnterFullScreen() {
                VideoScreenHelper.enterFullScreen(InformationDetailActivity.this);
            }

            @Override
            public void onExitFullScreen() {
                VideoScreenHelper.exitFullScreen(InformationDetailActivity.this);
            }
        });
        shareIcon = (ImageView) findViewById(R.id.share_icon_iv);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does nothing until loadInformation has stored infoModel. Each tap builds
                // a new InformationShareStrategy from the current model.
                if (InformationDetailActivity.this.infoModel != null) {
                    StatsAgent.onEvent(InformationDetailActivity.this, "101_cln_detail",
                            "\u8f6c\u53d1");
                    InformationDetailActivity.this.shareHelper.setItemProvider(new InformationShareStrategy(InformationDetailActivity.this.infoModel));
                    InformationDetailActivity.this.shareHelper.show();
                }
            }
        });
        replyRecyclerView = (RecyclerView) findViewById(R.id.information_reply_listview);
        loadingTips = (LoadingDataTipsView) findViewById(R.id.no_data_tip);
        loadingTips.hideTips();
        lockLayout = findViewById(R.id.lock_layout);
        commentIconLayout = findViewById(R.id.comment_icon_layout);
        commentCountText = (TextView) findViewById(R.id.comment_text);
        zanIcon = (ImageView) findViewById(R.id.zan_icon_iv);
        commentIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳到评论区
                LinearLayoutManager layoutManager = (LinearLayoutManager) InformationDetailActivity.this.replyRecyclerView.getLayoutManager();
                // When the list is already at its end and the first visible position is 2 or less,
                // the comment area is already in view, so only a toast shows. Otherwise scrolling
                // stops and adapter position 2 is placed at the top.
                if (layoutManager.findLastVisibleItemPosition() == InformationDetailActivity.this.adapter.getItemCount() - 1) {
                    if (layoutManager.findFirstVisibleItemPosition() <= 2) {
                        ToastUtils.showToastNearTop(InformationDetailActivity.this, "\u5df2\u6210\u529f\u8fbe\u5230\u6c99\u53d1\u697c\u5c42");
                    } else {
                        InformationDetailActivity.this.replyRecyclerView.stopScroll();
                        InformationDetailActivity.this.replyLayoutManager.scrollToPositionWithOffset(2, 0);
                    }
                } else {
                    InformationDetailActivity.this.replyRecyclerView.stopScroll();
                    InformationDetailActivity.this.replyLayoutManager.scrollToPositionWithOffset(2, 0);
                }
            }
        });
        zanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Topic liking needs a login first, and onTopicAdmireClick runs only once
                // LoginHelper reports the user is logged in.
                LoginHelper.loginThen(InformationDetailActivity.this, true,
                        new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        InformationDetailActivity.this.onTopicAdmireClick(view);
                    }
                });
            }
        });
        initSendInput();
        // Footer for the reply list. Its load-more callback fetches the next page with loadType 4,
        // which keeps nextPosition and currentPage as they are.
        loadMoreView = new LoadMoreView(this, R.drawable.clforum_selector_list_item_white_gray, replyRecyclerView);
        loadMoreView.setBackgroundColor(-1);
        loadMoreView.setOnMoreListener(new LoadMoreView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                InformationDetailActivity.this.loadReplies(InformationDetailActivity.this.replyMode, 4);
            }
        });
        // replyProvider was created by initAdapter above, so the reply callbacks are attached
        // before any reply is bound.
        if (replyProvider != null) {
            replyProvider.setListener(replyCallback);
        }
        loadMoreProvider.setLoadMoreView(loadMoreView);
        replyLayoutManager = new LinearLayoutManager(this);
        replyRecyclerView.setLayoutManager(replyLayoutManager);
        replyRecyclerView.setAdapter(adapter);
        // Cancelling the tips dialog closes the whole screen unless it is already gone, so an
        // error dialog shown with cancel acts as an exit.
        tipsDialog.setOnTipsCancelListener(new TipsDialog.OnTipsCancelListener() {
            @Override
            public void onTipsCancel() {
                if (!InformationDetailActivity.this.isActivityGone()) {
                    InformationDetailActivity.this.finish();
                }
            }
        });
        // The loading state stays until content loading or the first reply page hides it.
        loadingTips.showLoading();
        loadData();
    }

    /**
     * Plays the like animation on the bottom icon, flips the topic's admire flag and sends the
     * matching request. Nothing happens until topic has been loaded.
     */
    private void onTopicAdmireClick(View view) {
        StatsAgent.onEvent(this, "101_cln_detail", "\u70b9\u8d5e");
        if (topic != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.clforum_forum_zan_scale_fade_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation1) {
                    // The animation only clears itself. The icon image changes in the request
                    // callbacks.
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            view.startAnimation(animation);
            // The topic's admire flag is flipped before the request is sent (and back when the
            // request fails). The icon and count change only when the server confirms.
            if (topic.getIs_admire() == 1) {
                topic.setIs_admire(0);
                cancelAdmireTopic();
            } else {
                topic.setIs_admire(1);
                admireTopic();
            }
        }
    }

    /**
     * Jumping to a page first drops every reply row, then loads that page with loadType 6. The
     * removal index is all section sizes plus one for the reply title; with header 1, content 2,
     * middle 1, related 4 and tail 0, rows from index 9 on are removed.
     */
    private void initPageJumpDialog() {
        pageJumpDialog = new PagingDialog(this);
        pageJumpDialog.setOnPageSelectedListener(new PagingDialog.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                InformationDetailActivity.this.currentPage = page;
                InformationDetailActivity.this.adapter.removeFrom(InformationDetailActivity.this.headerItems.size()
                        + InformationDetailActivity.this.contentItems.size() + InformationDetailActivity.this.middleItems.size()
                        + InformationDetailActivity.this.relatedItems.size() + InformationDetailActivity.this.tailItems.size() + 1);
                InformationDetailActivity.this.loadReplies(InformationDetailActivity.this.replyMode, 6);
            }
        });
    }

    private void initToolbar() {
        // Restores the saved sort order for the menu. Values other than 0 and 1 leave the menu
        // item as inflated.
        sortMode = SettingPrefs.getTopicSortType(this);
        getToolbar().inflateMenu(R.menu.clforum_topic_menu);
        MenuItem item = getToolbar().getMenu().findItem(R.id.sub_menu_sort);
        if (sortMode == 1) {
            item.setTitle("\u6309\u697c\u5c42\u6392");
            item.setIcon(R.drawable.clforum_single_toolbar_sort_l);
        } else if (sortMode == 0) {
            item.setTitle("\u6309\u6700\u65b0\u6392");
            item.setIcon(R.drawable.clforum_single_toolbar_sort_n);
        }
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InformationDetailActivity.this.finish();
            }
        });
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Sort toggles between 0 and 1, updates the menu, reloads the first page with
                // loadType 5 (which swaps the old replies on success) and saves the choice.
                if (menuItem.getItemId() == R.id.sub_menu_sort) {
                    if (InformationDetailActivity.this.sortMode == 0) {
                        InformationDetailActivity.this.sortMode = 1;
                        menuItem.setTitle("\u6309\u697c\u5c42\u6392");
                        menuItem.setIcon(R.drawable.clforum_single_toolbar_sort_l);
                        InformationDetailActivity.this.loadReplies(InformationDetailActivity.this.replyMode, 5);
                    } else {
                        InformationDetailActivity.this.sortMode = 0;
                        menuItem.setTitle("\u6309\u6700\u65b0\u6392");
                        menuItem.setIcon(R.drawable.clforum_single_toolbar_sort_n);
                        InformationDetailActivity.this.loadReplies(InformationDetailActivity.this.replyMode, 5);
                    }
                    SettingPrefs.setTopicSortType(InformationDetailActivity.this,
                            InformationDetailActivity.this.sortMode);
                } else if (menuItem.getItemId() == R.id.sub_menu_only_lz) {
                    // Host-only toggles replyMode between 1 and 2. The menu title changes first,
                    // because loadReplies reads that title to pick its tip, and then the old
                    // replies are removed and page 1 is reloaded with loadType 2.
                    if (InformationDetailActivity.this.replyMode == 1) {
                        menuItem.setIcon(R.drawable.clforum_single_toolbar_lz_v);
                        menuItem.setTitle("\u67e5\u770b\u5168\u90e8");
                        InformationDetailActivity.this.replyMode = 2;
                    } else {
                        menuItem.setIcon(R.drawable.clforum_single_toolbar_lz);
                        menuItem.setTitle("\u53ea\u770b\u697c\u4e3b");
                        InformationDetailActivity.this.replyMode = 1;
                    }
                    InformationDetailActivity.this.currentPage = 1;
                    InformationDetailActivity.this.adapter.removeFrom(InformationDetailActivity.this.headerItems.size()
                            + InformationDetailActivity.this.contentItems.size() + InformationDetailActivity.this.middleItems.size()
                            + InformationDetailActivity.this.relatedItems.size() + InformationDetailActivity.this.tailItems.size() + 1);
                    InformationDetailActivity.this.loadReplies(InformationDetailActivity.this.replyMode, 2);
                } else if (menuItem.getItemId() == R.id.sub_menu_jump_page) {
                    InformationDetailActivity.this.pageJumpDialog.show();
                } else if (menuItem.getItemId() == R.id.sub_menu_report) {
                    LoginHelper.loginThen(InformationDetailActivity.this, true,
                            new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            InformationDetailActivity.this.report();
                        }
                    });
                }
                // Returns false for every item, including the handled ones.
                return false;
            }
        });
    }

    /**
     * Reports the topic with type 7 when it carries a non-empty short-video list, otherwise -1.
     * topic must already be loaded.
     */
    private void report() {
        List<TopicVideo> shortVideo = topic.getShort_video();
        int reportType = shortVideo != null && !shortVideo.isEmpty() ? 7 : -1;
        reportHelper.showReportOptions(null, topic.getTid(), null, reportType);
    }

    /**
     * The header slot is added before any network call, so headerItems.size() is correct for every
     * later insert. A given infoId wins over tid.
     */
    private void loadData() {
        addHeader();
        if (infoId != null) {
            loadInformation();
        } else if (tid != null) {
            loadInformationTid(tid);
        }
    }

    /**
     * A single header-ad placeholder row drawn by HeaderAdProvider. It becomes the adapter's
     * initial item list.
     */
    private void addHeader() {
        headerItems.add(new AdFeedSlot());
        adapter.setItems(headerItems);
    }

    /**
     * Fetches related cars and topics for the id and inserts them as the related section right
     * after the middle section. Failures and non-1 codes leave the list unchanged.
     */
    private void loadRelevant(String id) {
        forumApi.fetchRecommendedInfo(id).enqueue(new Callback<InformationRecommendModel>() {
            @Override
            public void onResponse(Call<InformationRecommendModel> call, Response<InformationRecommendModel> response) {
                InformationRecommendModel result = response.body();
                if (result != null && result.getCode() == 1 && result.getData() != null) {
                    ItemList items = new ItemList();
                    InformationRecommendModel.RecommendSection data = result.getData();
                    // The section title row is added only when at least one car or topic exists.
                    if (CollectionUtils.isNotEmpty(data.getRelevant_car())
                            || CollectionUtils.isNotEmpty(data.getRelevant_topic())) {
                        items.add(new AdItem());
                    }
                    // 相关车型只先显示一个，其余的点击更多再展开
                    if (CollectionUtils.isNotEmpty(data.getRelevant_car())) {
                        items.add(data.getRelevant_car().get(0));
                        // With 3 cars the list gets car 0 and the more row, while moreCars keeps
                        // cars 1 and 2 for onMoreClick.
                        if (data.getRelevant_car().size() > 1) {
                            items.add(InformationDetailActivity.this.moreCarItem);
                            InformationDetailActivity.this.moreCars.addAll(data.getRelevant_car());
                            InformationDetailActivity.this.moreCars.remove(0);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(data.getRelevant_topic())) {
                        items.addAll(data.getRelevant_topic());
                        InformationDetailActivity.this.relevantTopics.addAll(data.getRelevant_topic());
                        // Logs one show event per collected topic with the label "0" plus its
                        // 1-based index: "01", "02", and "010" for the tenth.
                        for (int i = 0; i < InformationDetailActivity.this.relevantTopics.size(); i++) {
                            StatsAgent.onEvent(InformationDetailActivity.this, "201_cln_refershow",
                                    "0" + (i + 1));
                        }
                    }
                    InformationDetailActivity.this.relatedItems.clear();
                    InformationDetailActivity.this.relatedItems.addAll(items);
                    // Inserted after header, content and middle. If this arrives before the
                    // admirers row, that row is later inserted ahead of it at the same offset.
                    InformationDetailActivity.this.adapter.insertItems(InformationDetailActivity.this.relatedItems,
                            InformationDetailActivity.this.headerItems.size() + InformationDetailActivity.this.contentItems.size()
                            + InformationDetailActivity.this.middleItems.size());
                }
            }

            @Override
            public void onFailure(Call<InformationRecommendModel> call, Throwable throwable) {}
        });
    }

    /**
     * Builds the adapter and binds each row model class to the provider that draws it. Replies,
     * content, admirers, related rows, ads, the load-more footer and the reply title each have
     * their own class.
     */
    private void initAdapter() {
        adapter = new InformationAdapter();
        headerAdProvider = new HeaderAdProvider(AdViewHelper.create(sendView));
        replyProvider = new ReplyProvider(this);
        admireProvider = new AdmireUsersProvider();
        contentProvider = new InformationContentProvider(this);
        contentAdProvider = new ContentAdProvider(AdViewHelper.create(sendView));
        loadMoreProvider = new LoadMoreProvider();
        replyTitleItem = new AdDetail();
        adapter.register(AdFeedSlot.class, headerAdProvider);
        adapter.register(ReplyToMeModel.class, replyProvider);
        adapter.register(InformationDetailModel.class, contentProvider);
        adapter.register(Advert.class, new FeedAdProvider());
        adapter.register(LoadMoreModel.class, loadMoreProvider);
        adapter.register(TopicDetailModel.TopicDetailData.class, admireProvider);
        adapter.register(ClickState.class,
                new MoreCarProvider(new MoreCarProvider.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // 展开其余相关车型
                if (!InformationDetailActivity.this.moreCars.isEmpty()) {
                    ItemList items = new ItemList();
                    items.addAll(InformationDetailActivity.this.moreCars);
                    InformationDetailActivity.this.relatedItems.addAll(items);
                    InformationDetailActivity.this.adapter.insertItems(items,
                            InformationDetailActivity.this.headerItems.size() + InformationDetailActivity.this.contentItems.size()
                            + InformationDetailActivity.this.middleItems.size() + 2);
                    // The more row is then marked clicked and redrawn. moreCars is left as it is.
                    InformationDetailActivity.this.moreCarItem.setClickPerform(true);
                    InformationDetailActivity.this.adapter.updateItem(InformationDetailActivity.this.moreCarItem);
                }
            }
        }));
        adapter.register(AdBanner.class, contentAdProvider);
        adapter.register(AdItem.class, new RelevantTitleProvider());
        adapter.register(InformationRecommendModel.RecommendSection.RelevantCar.class, new RelevantCarProvider());
        adapter.register(InformationRecommendModel.RecommendSection.RelevantTopic.class,
                new RelevantTopicProvider(new RelevantTopicProvider.RelevantTopicCallback() {
            @Override
            public void onTopicClicked(InformationRecommendModel.RecommendSection.RelevantTopic relevantTopic) {
                // A click logs its 1-based position among the collected topics, found by matching
                // tid, using the same "0"-prefixed label as the show events.
                if (InformationDetailActivity.this.relevantTopics != null && !InformationDetailActivity.this.relevantTopics.isEmpty()) {
                    for (int i = 0; i < InformationDetailActivity.this.relevantTopics.size(); i++) {
                        if (TextUtils.equals(((InformationRecommendModel.RecommendSection.RelevantTopic) InformationDetailActivity.this.relevantTopics.get(i)).getTid(),
                                relevantTopic.getTid())) {
                            StatsAgent.onEvent(InformationDetailActivity.this, "201_cln_referclick",
                                    "0" + (i + 1));
                        }
                    }
                }
            }
        }));
        adapter.register(AdDetail.class, new ReplyTitleProvider());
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
        // After a login triggered by an action, the action is repeated: loginAction 4 admires
        // currentReply, and loginAction 5 reopens either the host reply dialog or the floor reply
        // dialog.
        if ("receiver_login_success".equals(intent.getAction())) {
            // 登录成功后继续之前的操作
            if (loginAction == 4) {
                if (currentReply != null) {
                    admireReply(currentReply.getPid(), currentReply.getTid());
                }
            } else if (loginAction == 5) {
                if (replyToHost) {
                    openReplyDialog(null, "\u56de\u590d\u697c\u4e3b", 0);
                } else if (currentReply != null) {
                    openReplyDialog(currentReply.getPid(), getFloorName(currentReply, replyMode), 0);
                }
            }
        } else if ("action_send_reply_end".equals(intent.getAction())) {
            // A reply just sent from the send dialog, along with the updated topic, the users it
            // mentions keyed by uid, and the quoted reply.
            ReplyToMeModel reply = (ReplyToMeModel) intent.getParcelableExtra("topics_model");
            ForumTopicModel replyTopic = (ForumTopicModel) intent.getParcelableExtra("reply_topic_model");
            Bundle userBundle = intent.getBundleExtra("reply_user_model");
            ReplyToMeModel quoteReply = (ReplyToMeModel) intent.getParcelableExtra("reply_quote_model");
            // Only replies to this screen's topic are taken. Others are ignored, and so is
            // everything before topic loads.
            if (topic != null && reply != null && topic.getTid().equals(reply.getTid())) {
                // The returned topic carries the new post count. It is cached, shown, and posted
                // as a ParamHolder so other screens can update their counts.
                if (replyTopic != null) {
                    topicCache.updatePosts(replyTopic);
                    int posts = NumberUtils.parseIntOrDefault(replyTopic.getPosts(), 0);
                    commentCountText.setText(CountFormatter.formatCount(posts));
                    ParamHolder event = new ParamHolder();
                    event.setName(topic.getTid());
                    event.setCount(posts);
                    EventBus.getDefault().post(event);
                }
                if (reply != null) {
                    if (replyList == null) {
                        replyList = new ArrayList<>();
                    }
                    replyList.add(reply);
                    // Sort 0 appends the reply at the end. Otherwise it goes just after the reply
                    // title: with section sizes 1+2+1+4 and tail 0 plus the title, it lands at
                    // index 9.
                    if (sortMode == 0) {
                        adapter.appendItem(reply);
                    } else {
                        // 按楼层排序时插到评论区最前面
                        InformationAdapter listAdapter = adapter;
                        int sectionSize = headerItems.size() + contentItems.size() + middleItems.size() + relatedItems.size();
                        int position = tailItems.size() + sectionSize;
                        listAdapter.insertItem(reply, (adapter.getItems().contains(replyTitleItem) ? 1 : 0) + position);
                    }
                    if (replyProvider == null) {
                        return;
                    }
                    // Caches the quoted reply under the new reply's quote pid, so the provider can
                    // draw the quote without another request.
                    if (quoteReply != null) {
                        replyProvider.putReply(reply.getQuote_pid(), quoteReply);
                    }
                    // Each bundle key is a uid mapped to its UserInfo, merged into the provider's
                    // user cache used to draw authors.
                    if (userBundle != null) {
                        Set<String> set = userBundle.keySet();
                        if (set != null) {
                            for (String key : set) {
                                replyProvider.getUserCache().put(key, (UserInfo) userBundle.get(key));
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if ("action_topic_remove".equals(intent.getAction())) {
            // The topic was removed elsewhere, so the screen closes.
            finish();
        } else if ("action_update_topic".equals(intent.getAction())) {
            // Only refreshes the topic header data. Replies are reloaded only on the first detail
            // load.
            loadTopicDetail();
        }
    }

    /**
     * Builds the floor label for the reply dialog from the reply's oid. In mode 1, oid "1" gets a
     * fixed label and oid "5" gives "5" plus the floor suffix; modes 2 and 3 always use the
     * suffix, and other modes return "".
     */
    public String getFloorName(ReplyToMeModel model, int mode) {
        String floor;
        switch (mode) {
            case 1:
                floor = "1".equals(model.getOid()) ? "\u6c99\u53d1" : model.getOid() + "\u697c";
                break;
            case 2:
                floor = model.getOid() + "\u697c";
                break;
            case 3:
                floor = model.getOid() + "\u697c";
                break;
            default:
                floor = "";
                break;
        }
        return floor;
    }

    /**
     * Sends the item to the right screen or renders it here. Type 2, when not opened by tid,
     * reopens as a forum topic; type 3 opens src_url externally; anything else is drawn in this
     * list. A null info does nothing.
     */
    private void showInformation(InfoModel info) {
        String cover = null;
        if (info != null) {
            int type = NumberUtils.parseIntSafe(info.getType());
            if (type == 2 && TextUtils.isEmpty(tid)) {
                // 普通帖子
                ForumSingleActivity.startByTiezi(this, info.getTid(), null);
                finish();
            } else if (type == 3) {
                // 外链
                if (courierClient2 != null) {
                    courierClient2.openUrl(this, info.getSrc_url(), "");
                }
                finish();
            } else {
                // Only the first video URL plays. The toolbar is hidden while a video is shown,
                // and the player resumes from videoTime.
                List<String> video = info.getVideo();
                List<String> imgs = infoModel.getImgs();
                if (video != null && !video.isEmpty()) {
                    // The first image is the cover. With no images the cover stays null.
                    String videoCover = imgs != null && !imgs.isEmpty() ? imgs.get(0) : cover;
                    getToolbar().setVisibility(View.GONE);
                    videoPlayer.reset();
                    videoPlayer.play(video.get(0), infoModel.getTitle(), videoCover, videoTime, false);
                    videoPlayer.setVisibility(View.VISIBLE);
                }
                getToolbar().setTitle(NumberUtils.nullToEmpty(info.getTitle()));
                // 点击标题栏回到顶部
                View view = new View(this);
                // A full-width, toolbar-height strip laid over the toolbar with 50dp kept free on
                // each side. Tapping it scrolls the list back to the first row.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
                        getResources().getDimensionPixelSize(R.dimen.clforum_navigation_bar_item_height));
                params.leftMargin = DipUtils.dipToPx(50.0F);
                params.rightMargin = DipUtils.dipToPx(50.0F);
                getToolbar().addView(view, params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InformationDetailActivity.this.replyRecyclerView.scrollToPosition(0);
                    }
                });
                // A second call releases the earlier loader first, so only one loader works
                // against the provider.
                if (infoLoader != null) {
                    infoLoader.release();
                }
                infoLoader = new TopicContentLoader(this, info, new TopicContentLoader.LoadCallback() {
                    @Override
                    public void onSuccess(String content, String extra) {
                        if (InformationDetailActivity.this.contentProvider != null) {
                            InformationDetailActivity.this.contentProvider.setContentLoader(InformationDetailActivity.this.infoLoader);
                        }
                        InformationDetailActivity.this.loadingTips.hideTips();
                        InformationDetailActivity.this.contentItems.clear();
                        // Content goes after the header as the body row, then the banner row. On
                        // failure only the banner is inserted, keeping contentItems the right size
                        // for later position math.
                        InformationDetailActivity.this.contentItems.add(new InformationDetailModel(content));
                        InformationDetailActivity.this.contentItems.add(new AdBanner());
                        InformationDetailActivity.this.adapter.insertItems(InformationDetailActivity.this.contentItems,
                                InformationDetailActivity.this.headerItems.size());
                        // Success and failure both go on to the topic detail and the related
                        // section, so replies and recommendations load even when the body fails.
                        // loadRelevant uses tid only when infoId is empty.
                        InformationDetailActivity.this.onContentLoaded(extra);
                        InformationDetailActivity.this.loadRelevant(TextUtils.isEmpty(InformationDetailActivity.this.infoId)
                                ? InformationDetailActivity.this.tid : InformationDetailActivity.this.infoId);
                    }

                    @Override
                    public void onFailure(String extra) {
                        InformationDetailActivity.this.loadingTips.hideTips();
                        InformationDetailActivity.this.contentItems.clear();
                        InformationDetailActivity.this.contentItems.add(new AdBanner());
                        InformationDetailActivity.this.adapter.insertItems(InformationDetailActivity.this.contentItems,
                                InformationDetailActivity.this.headerItems.size());
                        // After a body failure, an error dialog is shown on top of the partial
                        // page; cancelling it closes the screen through the tips cancel listener.
                        InformationDetailActivity.this.tipsDialog.showError("\u52a0\u8f7d\u8d44\u8baf\u5931\u8d25", true);
                        InformationDetailActivity.this.onContentLoaded(extra);
                        InformationDetailActivity.this.loadRelevant(TextUtils.isEmpty(InformationDetailActivity.this.infoId)
                                ? InformationDetailActivity.this.tid : InformationDetailActivity.this.infoId);
                    }
                });
                infoLoader.load();
            }
        }
    }

    /**
     * Applies a topic detail response to the bottom bar: comment count, page count, like icon and
     * the locked state. A null data or topic only clears topicDetail.
     */
    private void updateTopic(TopicDetailModel.TopicDetailData data) {
        topicDetail = data;
        if (data != null && data.getTopic() != null) {
            topic = data.getTopic();
            int posts = NumberUtils.parseIntOrDefault(topic.getPosts(), 0);
            // The post count drives both the page count of the jump dialog and the formatted
            // comment count. Unparseable values count as 0.
            updatePageCount(posts);
            pageJumpDialog.setCurrentPage(currentPage);
            commentCountText.setText(CountFormatter.formatCount(posts));
            if (replyProvider != null) {
                replyProvider.setTopic(data.getTopic());
            }
            if (topic.getIs_admire() == 1) {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
            } else {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
            }
            // 帖子被锁定时不能回复
            if ((NumberUtils.parseIntSafe(topic.getType()) & 0x20) > 0) {
                sendInputText.setEnabled(false);
                lockLayout.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);
            } else {
                sendInputText.setEnabled(true);
                lockLayout.setVisibility(View.GONE);
                sendView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updatePageCount(int count) {
        // Pages of 20 posts, rounded up, with at least one page: 45 posts gives 2 + 1 = 3 pages,
        // 40 gives 2, and 0 gives 1.
        int pageCount = count != 0 ? count % 20 == 0 ? count / 20 : count / 20 + 1 : 1;
        pageJumpDialog.setMaxPage(pageCount);
    }

    /**
     * Fetches the item by infoId and passes it to showInformation. A code other than 1, or missing
     * data, shows a cancellable error dialog, and responses after the activity is gone are
     * dropped.
     */
    private void loadInformation() {
        forumApi.fetchInfo(infoId).enqueue(new Callback<AdResponse>() {
            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                AdResponse result = response.body();
                if (!InformationDetailActivity.this.isActivityGone() && result != null) {
                    if (result.getCode() == 1) {
                        if (result.getData() != null && result.getData().getInfo() != null) {
                            if (InformationDetailActivity.this.infoModel == null) {
                                InformationDetailActivity.this.infoModel = result.getData().getInfo();
                            }
                            InformationDetailActivity.this.infoModel = result.getData().getInfo();
                            InformationDetailActivity.this.showInformation(InformationDetailActivity.this.infoModel);
                        } else {
                            InformationDetailActivity.this.tipsDialog.showError("\u8d44\u8baf\u52a0\u8f7d\u5931\u8d25", true);
                        }
                    } else {
                        InformationDetailActivity.this.tipsDialog.showError(result.getMsg(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<AdResponse> call, Throwable throwable) {
                // A network failure shows the net-error view only if no item has loaded yet, so a
                // failed refresh keeps the current page.
                if (InformationDetailActivity.this.infoModel == null) {
                    InformationDetailActivity.this.loadingTips.showNetError();
                }
            }
        });
    }

    /**
     * Resolves a topic tid to an item id through the "info_tid" entry of the response map, then
     * continues with loadInformation. A missing or null entry shows an error dialog instead.
     */
    private void loadInformationTid(String topicTid) {
        forumApi.fetchInfoByTid(topicTid).enqueue(new Callback<TidResponse>() {
            @Override
            public void onResponse(Call<TidResponse> call, Response<TidResponse> response) {
                TidResponse result = response.body();
                if (!InformationDetailActivity.this.isActivityGone() && result != null) {
                    if (result.getCode() == 1) {
                        if (result.getData() != null) {
                            InformationDetailActivity.this.infoId = (String) result.getData().get("info_tid");
                            if (InformationDetailActivity.this.infoId != null) {
                                InformationDetailActivity.this.loadInformation();
                                return;
                            }
                        }
                        InformationDetailActivity.this.tipsDialog.showError("\u6570\u636e\u4e0d\u5b58\u5728", true);
                    } else {
                        InformationDetailActivity.this.tipsDialog.showError(result.getMsg(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<TidResponse> call, Throwable throwable) {
                InformationDetailActivity.this.tipsDialog.showNetworkError();
            }
        });
    }

    /**
     * The extra string from the content loader is not used. Every content result leads to a topic
     * detail load.
     */
    private void onContentLoaded(String extra) {
        loadTopicDetail();
    }

    /**
     * Loads the topic tied to infoModel. The first success builds the admirers row and the first
     * reply page, and every success updates the bottom bar. Nothing happens before infoModel is
     * set.
     */
    private void loadTopicDetail() {
        if (infoModel != null) {
            forumApi.fetchTopicDetail(infoModel.getTid(), "0", "1").enqueue(new Callback<TopicDetailModel>() {
                @Override
                public void onResponse(Call<TopicDetailModel> call,
                        Response<TopicDetailModel> response) {
                    TopicDetailModel result = response.body();
                    if (result == null) {
                        return;
                    }
                    if (result.getCode() == 1 && result.getData() != null) {
                        // Only the first response sets topic and inserts the admirers row after
                        // header and content, so later refreshes after a ban or broadcast do not
                        // add a second row or reload replies.
                        if (InformationDetailActivity.this.topic == null) {
                            InformationDetailActivity.this.topic = result.getData().getTopic();
                            // the admirers row stands between the content and the related section
                            InformationDetailActivity.this.middleItems.add(result.getData());
                            InformationDetailActivity.this.adapter.insertItems(InformationDetailActivity.this.middleItems,
                                    InformationDetailActivity.this.headerItems.size() + InformationDetailActivity.this.contentItems.size());
                            // topic is assigned just above, so loadReplies passes its null check.
                            // loadType 1 resets the page and places the reply title.
                            InformationDetailActivity.this.loadReplies(InformationDetailActivity.this.replyMode, 1);
                        }
                        InformationDetailActivity.this.updateTopic(result.getData());
                    }
                }

                @Override
                public void onFailure(Call<TopicDetailModel> call, Throwable throwable) {}
            });
        }
    }

    /**
     * Requests a reply page for the view mode. loadType selects the tip shown and whether to reset
     * paging: 1, 2, 3 and 5 restart at page 1, 4 continues from nextPosition, and 6 jumps to
     * currentPage.
     */
    private void loadReplies(int mode, int loadType) {
        if (topic != null) {
            if (loadType == 2) {
                // loadType 2 picks its tip by the host-only menu title, which initToolbar has
                // already switched, so the title shows the mode just entered.
                if (TextUtils.equals(getToolbar().getMenu().findItem(R.id.sub_menu_only_lz).getTitle(),
                        "\u67e5\u770b\u5168\u90e8")) {
                    tipsDialog.showWithIcon("\u697c\u4e3b", R.drawable.clforum_topic_just_look_louz_icon);
                } else {
                    loadingTips.showLoading();
                }
            } else if (loadType == 5 || loadType == 6) {
                loadingTips.showLoading();
            }
            if (loadType == 1 || loadType == 2 || loadType == 3 || loadType == 5) {
                currentPage = 1;
                nextPosition = null;
            }
            int start;
            // A page jump asks for an offset instead of a cursor: page 3 gives (3 - 1) × 20 = 40.
            // Every other load sends offset 0.
            if (loadType == 6) {
                // 跳页
                nextPosition = null;
                start = (currentPage - 1) * 20;
            } else {
                start = 0;
            }
            String path = "";
            // Modes 1 to 4 map to four list endpoints. Any other mode sends an empty path.
            if (mode == 1) {
                path = "post/byctime";
            } else if (mode == 2) {
                path = "post/bylz";
            } else if (mode == 3) {
                path = "post/byimg";
            } else if (mode == 4) {
                path = "post/byme";
            }
            // The cached request is used only for a cursor-less load in sort order 0. Load-more
            // with a cursor and all floor-order loads use the live request.
            if (nextPosition == null && TextUtils.equals(String.valueOf(sortMode), "0")) {
                forumApi.fetchTopicListCached(path, null, topic.getTid(), "" + start, String.valueOf(20), String.valueOf(sortMode), replyKey, nextPosition)
                        .enqueue(new Callback<ReplyToMeResponse>() {
                    @Override
                    public void onResponse(Call<ReplyToMeResponse> call,
                            Response<ReplyToMeResponse> response) {
                        InformationDetailActivity.this.onRepliesLoaded(response.body(), loadType);
                    }

                    @Override
                    public void onFailure(Call<ReplyToMeResponse> call, Throwable throwable) {
                        InformationDetailActivity.this.onRepliesFailure(throwable, loadType);
                    }
                });
            } else {
                forumApi.fetchTopicList(path, null, topic.getTid(), "" + start, String.valueOf(20), String.valueOf(sortMode), replyKey, nextPosition)
                        .enqueue(new Callback<ReplyToMeResponse>() {
                    @Override
                    public void onResponse(Call<ReplyToMeResponse> call,
                            Response<ReplyToMeResponse> response) {
                        InformationDetailActivity.this.onRepliesLoaded(response.body(), loadType);
                    }

                    @Override
                    public void onFailure(Call<ReplyToMeResponse> call, Throwable throwable) {
                        InformationDetailActivity.this.onRepliesFailure(throwable, loadType);
                    }
                });
            }
        }
    }

    /**
     * Only host-only loads report a network error. Other failed loads leave the list unchanged.
     */
    private void onRepliesFailure(Throwable throwable, int loadType) {
        if (loadType == 2) {
            tipsDialog.showNetworkError();
        }
    }

    /**
     * Applies a reply page: updates the cursor, paging and footer, places the reply title where
     * needed, then appends the replies with banned authors removed. A null body is ignored.
     */
    private void onRepliesLoaded(ReplyToMeResponse result, int loadType) {
        if (result == null) {
            return;
        }
        if (result.getCode() == 1) {
            nextPosition = result.getPos();
            if (result != null && result.getListData() != null && result.getListData().size() != 0) {
                // A page of fewer than 17 rows ends paging and drops the footer, leaving
                // currentPage unchanged. For example, 12 rows hides the footer, while 20 rows
                // increments currentPage and shows "view more".
                if (result.getListData().size() < 17) {
                    loadMoreView.removeFooter();
                    loadMoreView.setVisibility(View.GONE);
                    if (loadType == 6) {
                        pageJumpDialog.setCurrentPage(currentPage);
                    }
                } else {
                    currentPage++;
                    loadMoreView.showViewMore(true);
                    if (loadType == 6) {
                        pageJumpDialog.setCurrentPage(currentPage);
                    }
                }
            } else {
                loadMoreView.setFooterText("\u6682\u65e0\u5185\u5bb9", true);
            }
            if (result.getData() != null) {
                // For first loads the reply title is moved to the list end, so the new replies
                // follow it, and the provider's cached state is cleared.
                if (loadType == 3 || loadType == 1) {
                    adapter.removeItem(replyTitleItem);
                    adapter.appendItem(replyTitleItem);
                    if (replyProvider != null) {
                        replyProvider.clear();
                    }
                }
                // 加载更多时去掉本页发出的回复，避免重复
                if (loadType == 4 && replyList != null) {
                    // Removes each reply sent from this page, so a load-more page that contains it
                    // does not show it twice.
                    for (ReplyToMeModel model : replyList) {
                        adapter.removeItem(model);
                    }
                }
                if (replyProvider != null) {
                    replyProvider.setMode(replyMode);
                }
                // The response's uid-to-user map feeds the provider's cache, which draws the reply
                // authors.
                if (result.getData().getUser() != null && replyProvider != null) {
                    replyProvider.getUserCache().putAll(result.getData().getUser());
                }
                if (result.getData().getPost() != null) {
                    List<ReplyToMeModel> post = result.getData().getPost();
                    if (post.size() > 0) {
                        // The first post's good_answer value is copied into the topic, which the
                        // accept-answer check in onAdmireClick reads.
                        int goodAnswer = post.get(0).getGood_answer();
                        if (topic != null) {
                            topic.setGood_answer(goodAnswer);
                        }
                    }
                    // A sort reload drops all existing reply rows and re-appends the title only
                    // once new posts arrive, so a failed or empty response keeps the old order on
                    // screen.
                    if (loadType == 5) {
                        adapter.removeFrom(headerItems.size() + contentItems.size() + middleItems.size() + relatedItems.size() + tailItems.size() + 1);
                        adapter.removeItem(replyTitleItem);
                        adapter.appendItem(replyTitleItem);
                    }
                    ItemList items = new ItemList();
                    items.addAll(post);
                    // 过滤被关小黑屋用户的回复
                    if (result.getData().getUser() != null) {
                        Map<String, UserInfo> user = result.getData().getUser();
                        // Drops every reply whose author appears in the user map with is_ban 1.
                        // Authors missing from the map are kept.
                        Iterator<Object> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            UserInfo info = user.get(((ReplyToMeModel) iterator.next()).getUid());
                            if (info != null && info.getIs_ban() == 1) {
                                iterator.remove();
                            }
                        }
                    }
                    adapter.addItems(items);
                }
                // Quoted replies returned with the page are handed to the provider, so quotes
                // inside replies can be drawn.
                if (result.getData().getQuote() != null && replyProvider != null) {
                    replyProvider.addQuotedReplies(result.getData().getQuote());
                }
                // Loads that showed a loading tip or dialog hide both here. Load-more (4) showed
                // neither.
                if (loadType == 1 || loadType == 2 || loadType == 5 || loadType == 6) {
                    loadingTips.hideTips();
                    tipsDialog.hide();
                }
            }
        } else {
            // On a code other than 1 a failure dialog is shown, and host-only loads also show the
            // message as a toast.
            if (loadType == 2) {
                ToastUtils.showToastNearTop(this, result.getMsg());
            }
            tipsDialog.showFailure(result.getMsg());
        }
    }

    private void initSendInput() {
        sendInputText = (TextView) findViewById(R.id.send_input_et);
        sendInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input box opens the send dialog as a reply to the topic itself, only after a
                // login and after logging a reply event.
                LoginHelper.loginThen(InformationDetailActivity.this, true,
                        new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        StatsAgent.onEvent(InformationDetailActivity.this, "101_cln_detail",
                                "\u56de\u590d");
                        InformationDetailActivity.this.openReplyDialog(null, "\u56de\u590d", 0);
                    }
                });
            }
        });
    }

    /**
     * Opens the send dialog for this topic. A non-null pid replies to that floor with the floor
     * name appended to the prompt, and a null pid replies to the topic. It does nothing before
     * topicDetail loads.
     */
    private void openReplyDialog(String pid, String floor, int type) {
        if (topicDetail != null) {
            String forumName;
            if (topicDetail.getForum() == null) {
                // A topic with no forum still opens the dialog, using a fixed fallback forum name.
                forumName = "\u6b64\u8f66\u8f6e\u4f1a\u4e0d\u5b58\u5728";
            } else {
                forumName = topicDetail.getForum().getName();
            }
            if (pid != null) {
                SendTopicDialogActivity.startFromActivityNoForum(this, topicDetail.getTopic().getTid(), forumName, pid, "\u56de\u590d" + floor, type, REPLY_REQUEST_CODE);
                replyToHost = false;
            } else {
                replyToHost = true;
                SendTopicDialogActivity.startFromActivityNoForum(this, topicDetail.getTopic().getTid(), forumName, null, "\u56de\u590d", type, REPLY_REQUEST_CODE);
            }
        }
    }

    /**
     * Sends the topic like. The flag was already set to 1 by onTopicAdmireClick; on success the
     * count and icon update, and on any failure the flag goes back to 0.
     */
    private void admireTopic() {
        if (topic != null) {
            Call<ActionResponse> call = forumApi.admireTopic(topic.getTid());
            // The icon is disabled until a callback re-enables it, so another tap cannot send a
            // second request while this one is open.
            zanIcon.setEnabled(false);
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> responseCall,
                        Response<ActionResponse> response) {
                    ActionResponse result = response.body();
                    // A missing body is handled like a network failure: the flag is reverted and
                    // the network error is shown.
                    if (result == null) {
                        onFailure(responseCall, null);
                        return;
                    }
                    if (result.getCode() == 1) {
                        // The new count is the stored count plus one, for example "12" becomes 13.
                        // An empty admirer list is created so the row can draw the new count.
                        int admires = NumberUtils.parseIntSafe(InformationDetailActivity.this.topic.getAdmires()) + 1;
                        InformationDetailActivity.this.topic.setAdmires(String.valueOf(admires));
                        if (InformationDetailActivity.this.topicDetail.getAdmire_users() == null) {
                            InformationDetailActivity.this.topicDetail.setAdmire_users(new ArrayList<>());
                        }
                        if (InformationDetailActivity.this.admireProvider != null) {
                            InformationDetailActivity.this.admireProvider.showZanUsers(InformationDetailActivity.this, admires,
                                    InformationDetailActivity.this.topicDetail.getAdmire_users());
                        }
                        InformationDetailActivity.this.zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
                    } else {
                        InformationDetailActivity.this.topic.setIs_admire(0);
                        InformationDetailActivity.this.tipsDialog.showError(result.getMsg(), false);
                    }
                    InformationDetailActivity.this.zanIcon.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ActionResponse> responseCall, Throwable throwable) {
                    InformationDetailActivity.this.topic.setIs_admire(0);
                    ToastUtils.showToastNearTop(InformationDetailActivity.this, "\u7f51\u7edc\u5f02\u5e38");
                    InformationDetailActivity.this.tipsDialog.showNetworkError();
                    InformationDetailActivity.this.zanIcon.setEnabled(true);
                }
            });
            // The like is recorded locally as soon as the request is queued, before its result is
            // known.
            UserPrefs.recordAdmire(this);
        }
    }

    /**
     * Sends the topic unlike. The flag was already set to 0; on success the count drops by one and
     * the icon resets, and any failure sets the flag back to 1.
     */
    private void cancelAdmireTopic() {
        if (topic != null) {
            Call<ActionResponse> call = forumApi.unadmireTopic(topic.getTid());
            zanIcon.setEnabled(false);
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> responseCall,
                        Response<ActionResponse> response) {
                    ActionResponse result = response.body();
                    if (result == null) {
                        onFailure(responseCall, null);
                        return;
                    }
                    if (result.getCode() == 1) {
                        // The new count is the stored count minus one, for example "12" becomes
                        // 11, and it is shown with the existing admirer list.
                        int admires = NumberUtils.parseIntSafe(InformationDetailActivity.this.topic.getAdmires()) - 1;
                        InformationDetailActivity.this.topic.setAdmires(String.valueOf(admires));
                        if (InformationDetailActivity.this.admireProvider != null) {
                            InformationDetailActivity.this.admireProvider.showZanWithCount(admires, InformationDetailActivity.this.topicDetail.getAdmire_users());
                        }
                        InformationDetailActivity.this.zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
                    } else {
                        InformationDetailActivity.this.topic.setIs_admire(1);
                        InformationDetailActivity.this.tipsDialog.showError(result.getMsg(), false);
                    }
                    InformationDetailActivity.this.zanIcon.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ActionResponse> responseCall, Throwable throwable) {
                    InformationDetailActivity.this.topic.setIs_admire(1);
                    InformationDetailActivity.this.tipsDialog.showNetworkError();
                    InformationDetailActivity.this.zanIcon.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (PHOTO_REQUEST_CODE == requestCode) {
                // The photo viewer returns the edited image list, which replaces currentReply's
                // images. currentReply was set by onImageClick before the viewer opened.
                ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("tag_need_photo_model_list");
                currentReply.setImg(parcelableArrayListExtra);
                adapter.notifyDataSetChanged();
            } else if (REPLY_REQUEST_CODE == requestCode && intent != null) {
                // A reply dialog that comes back with RESULT_OK puts its returned text into the
                // input box, or an empty string when there is none.
                String stringExtra = intent.getStringExtra("result_tag_content");
                sendInputText.setText(NumberUtils.nullToEmpty(stringExtra));
            }
        }
    }

    /**
     * Marks a reply as the accepted answer. On success the topic and the reply are both flagged,
     * and the reply moves to the top of the reply section.
     */
    private void acceptAnswer(String pid, String topicTid) {
        Call<ActionResponse> call = forumApi.setGoodAnswer(pid, topicTid);
        tipsDialog.showLoading("\u52aa\u529b\u52a0\u8f7d\u4e2d...");
        call.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> responseCall,
                    Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    onFailure(responseCall, null);
                    return;
                }
                if (result.getCode() == 1) {
                    InformationDetailActivity.this.topic.setGood_answer(1);
                    InformationDetailActivity.this.currentReply.setGood_answer(1);
                    // 采纳的回复移到最前面
                    if (InformationDetailActivity.this.adapter.getItemCount() > 1) {
                        InformationDetailActivity.this.adapter.removeItem(InformationDetailActivity.this.currentReply);
                        InformationDetailActivity.this.adapter.insertItem(InformationDetailActivity.this.currentReply,
                                InformationDetailActivity.this.headerItems.size() + InformationDetailActivity.this.contentItems.size()
                                + InformationDetailActivity.this.middleItems.size() + InformationDetailActivity.this.relatedItems.size()
                                + InformationDetailActivity.this.tailItems.size()
                                + (InformationDetailActivity.this.adapter.getItems().contains(InformationDetailActivity.this.replyTitleItem) ? 1 : 0));
                    }
                    // The success dialog and the refresh happen only when replyProvider exists;
                    // the provider gets the updated topic so rows can draw the accepted state.
                    if (InformationDetailActivity.this.replyProvider != null) {
                        InformationDetailActivity.this.replyProvider.setTopic(InformationDetailActivity.this.topic);
                        InformationDetailActivity.this.adapter.notifyDataSetChanged();
                        InformationDetailActivity.this.tipsDialog.showSuccess("\u91c7\u7eb3\u6210\u529f");
                    }
                } else {
                    InformationDetailActivity.this.tipsDialog.showFailure(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> responseCall, Throwable throwable) {
                InformationDetailActivity.this.tipsDialog.showNetworkError();
            }
        });
    }

    /**
     * Deletes a reply as a manager, with ban 1 also banning its author and an optional reason. A
     * null reply sends nothing.
     */
    private void deleteReply(ReplyToMeModel reply, int ban, UserInfo user, String reason) {
        if (reply != null) {
            Call<ActionResponse> call = forumApi.deleteManagedPost(reply.getTid(), reply.getPid(), ban, reason);
            tipsDialog.showLoading("\u6b63\u5728\u5220\u9664...");
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> responseCall,
                        Response<ActionResponse> response) {
                    ActionResponse result = response.body();
                    if (result == null) {
                        onFailure(responseCall, null);
                        return;
                    }
                    if (result.getCode() == 1) {
                        reply.setType("1");
                        // With a ban the row stays, with its content replaced, and the author is
                        // marked banned before the topic detail refreshes. Without a ban the row
                        // is removed from the adapter.
                        if (ban == 1) {
                            reply.setContent("\u6b64\u7528\u6237\u88ab\u5173\u5c0f\u9ed1\u5c4b\u4e2d");
                            user.setIs_ban(1);
                            InformationDetailActivity.this.loadTopicDetail();
                        } else {
                            reply.setType("1");
                            InformationDetailActivity.this.adapter.removeItem(reply);
                            reply.setContent("\u6b64\u56de\u590d\u5df2\u88ab\u5220\u9664");
                        }
                        InformationDetailActivity.this.tipsDialog.showSuccess("\u64cd\u4f5c\u6210\u529f");
                    } else {
                        InformationDetailActivity.this.tipsDialog.showFailure(result.getMsg());
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> responseCall, Throwable throwable) {
                    InformationDetailActivity.this.tipsDialog.showNetworkError();
                }
            });
        }
    }

    /**
     * Deletes the viewer's own reply. On success the reply is marked deleted and its row removed;
     * other codes show the server message.
     */
    public void deleteOwnReply(ReplyToMeModel reply) {
        Call<ActionResponse> call = forumApi.deletePost(reply.getTid(), reply.getPid());
        tipsDialog.showLoading("\u6b63\u5728\u63d0\u4ea4...");
        call.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> responseCall,
                    Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    onFailure(responseCall, null);
                    return;
                }
                if (result.getCode() == 1) {
                    reply.setType("1");
                    reply.setContent("\u6b64\u56de\u590d\u5df2\u88ab\u5220\u9664");
                    InformationDetailActivity.this.adapter.removeItem(reply);
                    InformationDetailActivity.this.tipsDialog.showSuccess("\u64cd\u4f5c\u6210\u529f");
                } else {
                    InformationDetailActivity.this.tipsDialog.showFailure(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> responseCall, Throwable throwable) {
                InformationDetailActivity.this.tipsDialog.showNetworkError();
            }
        });
    }

    /**
     * Sends a reply like. The local flag and count were already changed by the animation, and
     * success shows nothing more.
     */
    private void admireReply(String pid, String topicTid) {
        forumApi.admirePost(topicTid, pid).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call,
                    Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    onFailure(call, null);
                    return;
                }
                if (result.getCode() != 1) {
                    // Code 18 only redraws the list, with no message. Every other failure code
                    // shows the server message.
                    if (result.getCode() == 18) {
                        InformationDetailActivity.this.adapter.notifyDataSetChanged();
                    } else {
                        InformationDetailActivity.this.tipsDialog.showFailure(result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable throwable) {
                InformationDetailActivity.this.tipsDialog.showNetworkError();
            }
        });
        // Recorded locally as soon as the request is queued, the same as admireTopic.
        UserPrefs.recordAdmire(this);
    }

    /**
     * Sends a reply unlike. Only failures are reported, and the local state the animation already
     * changed is kept as is.
     */
    private void cancelAdmireReply(String pid, String topicTid) {
        forumApi.unadmirePost(topicTid, pid).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call,
                    Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    onFailure(call, null);
                    return;
                }
                if (result.getCode() != 1) {
                    InformationDetailActivity.this.tipsDialog.showFailure(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable throwable) {
                InformationDetailActivity.this.tipsDialog.showNetworkError();
            }
        });
    }

    /**
     * Lifts the ban of the reply's author in the topic's forum. A null user shows a toast and
     * sends nothing.
     */
    public void unbanUser(ReplyToMeModel reply, UserInfo user) {
        if (user == null) {
            ToastUtils.showToastNearTop(this, "\u65e0\u6cd5\u64cd\u4f5c");
            return;
        }
        forumApi.unbanUser(topicDetail.getTopic().getFid(), user.getUid(), "\u524d\u53f0\u64cd\u4f5c")
                .enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call,
                    Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    onFailure(call, null);
                    return;
                }
                // On success the reply's type is set to "1" and the list redraws if a reply was
                // given, then the user is marked not banned and the topic detail reloads.
                if (result.getCode() == 1) {
                    if (reply != null) {
                        reply.setType("1");
                        InformationDetailActivity.this.adapter.notifyDataSetChanged();
                    }
                    user.setIs_ban(0);
                    InformationDetailActivity.this.tipsDialog.showSuccess("\u64cd\u4f5c\u6210\u529f");
                    InformationDetailActivity.this.loadTopicDetail();
                } else {
                    InformationDetailActivity.this.tipsDialog.showFailure(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable throwable) {
                InformationDetailActivity.this.tipsDialog.showNetworkError();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 横屏时先退出全屏
        if (getRequestedOrientation() == 0) {
            // A landscape-locked orientation (0) is first switched to portrait (1), so Back leaves
            // fullscreen before it closes the screen.
            setRequestedOrientation(1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Video playback resumes before the base resume runs, and every resume logs an enter event
     * with infoId.
     */
    @Override
    protected void onResume() {
        videoPlayer.resumePlay();
        super.onResume();
        StatsAgent.onEvent(this, "101_cln_infoenter", infoId);
    }

    /**
     * Both ad providers resume whenever the screen becomes visible, matching the pauses in
     * onPause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (headerAdProvider != null) {
            headerAdProvider.resumeAd();
        }
        if (contentAdProvider != null) {
            contentAdProvider.resumeAd();
        }
    }

    /**
     * Video and both ads pause, and an exit event with infoId is logged, before the base pause
     * runs.
     */
    @Override
    public void onPause() {
        videoPlayer.pausePlay();
        if (headerAdProvider != null) {
            headerAdProvider.pauseAd();
        }
        if (contentAdProvider != null) {
            contentAdProvider.pauseAd();
        }
        StatsAgent.onEvent(this, "101_cln_infoexit", infoId);
        super.onPause();
    }

    /**
     * The player adapts to the new configuration. Landscape (2) hides the toolbar and the send
     * bar; portrait (1) shows only the send bar again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        videoPlayer.onConfigChanged(configuration);
        if (configuration.orientation == 2) {
            getToolbar().setVisibility(View.GONE);
            sendView.setVisibility(View.GONE);
        } else if (configuration.orientation == 1) {
            sendView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image responses held by the content provider are released when finish is requested, before
     * the base finish.
     */
    @Override
    public void finish() {
        if (contentProvider != null) {
            contentProvider.releaseImageResponses();
        }
        super.finish();
    }

    /**
     * Releases everything this screen created: share helper, content loader, the content web view,
     * both ads and the video player.
     */
    @Override
    protected void onDestroy() {
        if (shareHelper != null) {
            shareHelper.release();
        }
        if (infoLoader != null) {
            infoLoader.release();
        }
        if (contentProvider != null) {
            contentProvider.destroyWebView();
        }
        if (headerAdProvider != null) {
            headerAdProvider.destroyAd();
        }
        if (contentAdProvider != null) {
            contentAdProvider.destroyAd();
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {}
}
