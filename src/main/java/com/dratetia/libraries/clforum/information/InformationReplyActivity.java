/*
 * Shows the replies to one topic that arrives as JSON in the launch intent, and lets the user
 * reply, like, share, delete and moderate replies. The count and like state go back to the caller
 * as the activity result. initData sets things up in a fixed order: it reads the topic, builds the
 * views and the presenter, then builds the list and starts the first load. ReplyPresenter does the
 * loading and calls back through the ReplyDetailView methods, which write into the shared
 * ReplyAdapter and the bottom bar. Reply actions go through replyListener, which has the user log
 * in before acting. Delete, like and ban requests call ForumApi through Retrofit, and a successful
 * delete updates the adapter items, postCount and the count text, then posts an EventBus event.
 */
package com.dratetia.libraries.clforum.information;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.BaseActivity;
import com.dratetia.libraries.clforum.ForumShowPhotoActivity;
import com.dratetia.libraries.clforum.ForumSingleTopicFragment;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.ui.adapter.ReplyAdapter;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.param.ParamBuilder;
import com.dratetia.libraries.clforum.information.data.loader.PostListLoader;
import com.dratetia.libraries.clforum.information.data.loader.ReplyLoader;
import com.dratetia.libraries.clforum.information.data.loader.TopicLoader;
import com.dratetia.libraries.clforum.information.presenter.ReplyPresenter;
import com.dratetia.libraries.clforum.information.mvp.view.ReplyDetailView;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.libraries.clforum.model.ad.AtlasModel.TopicInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.adapter.ReplyItemAdapter;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.strategy.PhotoShareStrategy;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clforum.util.ForumMenus;
import com.dratetia.libraries.clforum.util.ForumPermissionUtils;
import com.dratetia.libraries.clforum.util.LoginHelper;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.util.TopicActionHelper;
import com.dratetia.libraries.clforum.util.ViewUtils;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceDialog;
import cn.branonex.chelunheadline.utils.ptr.DratetiaPtrRefresh;
import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;
import com.dratetia.support.network.ApiFactory;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态评论的 Activity
 *
 */
public class InformationReplyActivity extends BaseActivity implements ReplyDetailView<ReplyPresenter> {

    /**
     * Holds the reply items, the per-uid user map and the quoted replies. Every view callback and
     * every network success handler below reads or writes this one instance.
     */
    private ReplyAdapter replyAdapter;
    private RecyclerView commentList;
    /**
     * Set only from the intent topic. It stays null when no topic extra is present, and is passed
     * unchanged to every presenter load and reply call.
     */
    private String topicId;
    private TextView commentCountView;
    private LoadMoreView loadMoreHelper;
    /**
     * Hidden in bindViews. It becomes visible only once the presenter reports the first load
     * result, through showEmpty, showLoadMore or showNoMore.
     */
    private View sendView;
    private DratetiaPtrRefresh refreshLayout;
    /**
     * The same request code is passed to presenter.reply and to both SendTopicDialogActivity
     * launches in showReplyDialog.
     */
    private int replyRequestCode = 101;
    private TextView inputEdit;
    private View commentIconLayout;
    private ImageView shareIcon;
    private ReplyPresenter presenter;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to replyAdapter.removeReplyAt during list setup and to TopicActionHelper.floorLabel
     * when a floor label is built for a reply.
     */
    private int sortType = 1;

    private ForumApi forumApi;

    private SharePresenter shareManager;
    /**
     * Null when the launch intent carries no topic extra. Most branches that need it (result, like
     * icon, menus, reply dialog, share) check for null first and do nothing otherwise.
     */
    private TopicInfo topic;
    private ImageView zanIcon;

    private ChoiceDialog actionSheet;
    /**
     * The reply most recently acted on. It is set by onReplyClick, onAdmireClick and
     * openPhotoPreview, and playLikeAnimation updates its like flag and count when the animation
     * ends.
     */
    private ReplyToMeModel currentReply;
    /**
     * Starts from topic.getPosts() in bindViews, stays 0 if there is no topic, and is decremented
     * once per successful delete.
     */
    private int postCount = 0;
    /**
     * A stand-alone item with pid "-2", inserted into the adapter's items whenever a successful
     * delete leaves the list empty.
     */
    private ReplyToMeModel placeholderReply;

    /**
     * Created when the activity object is constructed. Several listeners check it for null and
     * then silently do nothing.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    @Override
    public int getLayoutId() {
        return R.layout.clforum_activity_information_reply;
    }


    /**
     * context must be an Activity, because the result is requested through startActivityForResult
     * and the cast fails for any other Context. The topic is sent as a Gson JSON string and parsed
     * back in loadTopicFromIntent.
     */
    public static void start(Context context, TopicInfo topic, int requestCode) {
        Intent intent = new Intent(context, InformationReplyActivity.class);
        intent.putExtra("topic", new Gson().toJson(topic));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * The order matters. bindViews reads topic, so the topic is loaded first. initList uses the
     * presenter, so bindViews runs before it. The placeholder is only needed later, when a delete
     * succeeds.
     */
    @Override
    public void initData() {
        loadTopicFromIntent();
        initToolbar();

        bindViews();

        initList();

        initPlaceholderReply();

    }

    private void initPlaceholderReply() {
        placeholderReply = new ReplyToMeModel();
        placeholderReply.setPid("-2");
    }

    /**
     * 初始化 ToolBar
     */
    private void initToolbar() {
        // The back arrow goes through finishWithResult, like the hardware back key, so both ways
        // of leaving return the same extras.
        getToolbar().setTitle("评论");
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * 离开时数据返回动态列表
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The result goes back on the launch intent only when a topic was loaded; otherwise the
     * activity just finishes. comment_num is the formatted text shown on screen, not the raw
     * postCount, so the caller gets whatever CountFormatter produced.
     */
    private void finishWithResult() {
        if (topic != null) {
            getIntent().putExtra("comment_admire", topic.getIs_admire());
            getIntent().putExtra("comment_num", commentCountView.getText().toString());
            setResult(Activity.RESULT_OK, getIntent());
        }
        finish();
    }

    /**
     * 从 Intent 中读取 topic
     */
    private void loadTopicFromIntent() {
        String topicStr = getIntent().getStringExtra("topic");
        if (topicStr != null) {
            // Parsed back into AtlasModel.TopicInfo from the JSON written by start. topicId copies
            // the tid so later presenter calls need not reach into topic.
            topic = new Gson().fromJson(topicStr, AtlasModel.TopicInfo.class);
            topicId = topic.getTid();
        }
    }

    /**
     * 绑定 View
     */
    private void bindViews() {
        // The presenter is created here, before initList, because initList's refresh handler and
        // first load both call it.
        forumApi = ApiFactory.createApi(ForumApi.class);
        presenter = createPresenter();

        inputEdit = (TextView) findViewById(R.id.send_input_et);
        sendView = findViewById(R.id.send_view);
        sendView.setVisibility(View.GONE);

        inputEdit = (TextView) findViewById(R.id.send_input_et);
        commentIconLayout = findViewById(R.id.comment_icon_layout);
        shareIcon = (ImageView) findViewById(R.id.share_icon_iv);
        zanIcon = (ImageView) findViewById(R.id.zan_icon_iv);
        commentCountView = (TextView) findViewById(R.id.comment_text);

        // The activity itself is the click listener for all four bar views, and the onClick method
        // below switches on the view id.
        inputEdit.setOnClickListener(this);
        commentIconLayout.setOnClickListener(this);
        zanIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        // 设置点赞状态
        if (topic != null) {
            // An is_admire of 1 shows the selected like drawable; any other value shows the normal
            // one.
            if (topic.getIs_admire() == 1) {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
            } else {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
            }

            // postCount is seeded once from the topic's post total. From then on only the delete
            // handlers change it, so a pull-to-refresh does not reset it.
            postCount = topic.getPosts();
            commentCountView.setText(CountFormatter.formatCount(postCount));
        }

    }

    private void initList() {
        sendView = findViewById(R.id.send_view);
        // The adapter is given the toolbar height and the measured height of the send bar, read
        // before the bar is shown.
        replyAdapter = new ReplyAdapter(this,
                (int) getResources().getDimension(R.dimen.clforum_tool_bar_height),
                ViewUtils.measureHeight(sendView));
        layoutManager = new LinearLayoutManager(this);

        commentList = (RecyclerView) findViewById(R.id.tieba_single_listview);
        commentList.setLayoutManager(layoutManager);

        refreshLayout = (DratetiaPtrRefresh) findViewById(R.id.main_ptr_frame);
        // checkCanDoRefresh lets a pull start only when PtrDefaultHandler reports that the list
        // content can be pulled down. A pull asks the presenter for replies with the same mode
        // value 3 that the first load uses below.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadReplies(topicId, InformationReplyActivity.this, 3);
            }
        });

        loadMoreHelper = new LoadMoreView(this, R.drawable.clforum_selector_transparent_tran_gray);
        // Tapping the load-more view asks the presenter for replies with mode value 4 instead of
        // 3.
        loadMoreHelper.setOnMoreListener(new LoadMoreView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadReplies(topicId, InformationReplyActivity.this, 4);
            }
        });

        replyAdapter.removeReplyAt(sortType);
        // The first load starts here, before the listener and adapter are attached. The presenter
        // answers through the view callbacks below, which expect replyAdapter and loadMoreHelper
        // to exist already.
        presenter.loadReplies(topicId, this, 3);
        replyAdapter.setReplyListener(replyListener);

        loadMoreHelper.setListView(commentList);
        replyAdapter.addHeader(loadMoreHelper);
        commentList.setAdapter(replyAdapter);
        // The loading dialog stays up until the presenter calls stopRefresh.
        tipsDialog.showLoading("正在加载中");
    }


    /**
     * Adds five broadcast actions to the filter that is passed in, and returns true.
     */
    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("receiver_type_reply");
        intentFilter.addAction("receiver_login_success");
        intentFilter.addAction("action_send_reply_end");
        intentFilter.addAction("action_topic_remove");
        intentFilter.addAction("action_update_topic");
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the input box asks the presenter to open a reply for the whole topic, with
        // replyRequestCode. The other branches pass the topic and the tapped view, or call
        // presenter methods directly.
        if (id == R.id.send_input_et) {

            presenter.reply(topicId, replyRequestCode, view);

        } else if (id == R.id.comment_icon_layout) {

            presenter.showLoading();

        } else if (id == R.id.zan_icon_iv) {

            presenter.onPraiseClick(topic, view);

        } else if (id == R.id.share_icon_iv) {

            presenter.hideLoading();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ads in the adapter are resumed in onStart and paused in onPause, so they run only while
        // the screen is shown.
        replyAdapter.resumeAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        replyAdapter.pauseAds();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // A finished reply comes back as a broadcast carrying the new reply, its topic, a user
        // bundle and the quoted reply. It is handed to the presenter only when the reply is
        // present and the activity is not already finishing.
        if (TextUtils.equals(intent.getAction(), "action_send_reply_end")) {
            ReplyToMeModel replyModel = intent.getParcelableExtra("topics_model");
            ForumTopicModel topicModel = intent.getParcelableExtra("reply_topic_model");
            Bundle bundleExtra = intent.getBundleExtra("reply_user_model");
            ReplyToMeModel replyQuoteModel = intent.getParcelableExtra("reply_quote_model");

            if (replyModel != null && !isFinishing()) {
                presenter.addFloorReply(topicId, replyModel, topicModel, bundleExtra, replyQuoteModel, this);
            }

        } else if (TextUtils.equals(intent.getAction(), "action_topic_remove")) {
            // When the topic is removed, the screen closes through finish() instead of
            // finishWithResult, so no count or like extras go back to the caller.
            finish();
        }
    }

    /**
     * 创建 Presenter
     */
    public ReplyPresenter createPresenter() {
        // The presenter gets this activity twice, once as Context and once as ReplyDetailView,
        // plus new post-list, topic and reply loaders. bindViews calls this once per activity.
        return new ReplyPresenter(this
                , this
                , new PostListLoader()
                , new TopicLoader()
                , new ReplyLoader());
    }

    @Override
    public void showText(String str) {
        inputEdit.setHint(str);
    }

    @Override
    public void addHeader(ReplyToMeModel model) {
        // Appends the model to the end of the adapter's item list, then redraws the whole list.
        replyAdapter.getItems().add(model);
        replyAdapter.notifyDataSetChanged();
    }

    @Override
    public void addFooter(ReplyToMeModel replyToMeModel) {
        // The removal is announced at the item's own position, only if the item was present.
        replyAdapter.removeItem(replyToMeModel);
    }

    @Override
    public void addQuote(String reply_quote_pid, ReplyToMeModel replyQuoteModel) {
        replyAdapter.putReply(reply_quote_pid, replyQuoteModel);
    }

    @Override
    public void addUser(String uid, UserInfo userInfo) {
        // Fills the adapter's uid-to-user map. A later entry for the same uid replaces an earlier
        // one, as with putAll in addUsers.
        replyAdapter.getUserInfoMap().put(uid, userInfo);
    }

    @Override
    public void scrollToTop() {
        replyAdapter.clearAll();
    }

    @Override
    public void addReplies(List<ReplyToMeModel> replies) {
        replyAdapter.addAllItems(replies);
    }

    @Override
    public void addUsers(Map<String, UserInfo> users) {
        replyAdapter.getUserInfoMap().putAll(users);
    }

    @Override
    public void setPageState(int state) {
        // The presenter's int is used directly as the adapter position to scroll to.
        commentList.scrollToPosition(state);
    }

    @Override
    public void stopRefresh() {
        tipsDialog.dismiss();
    }

    @Override
    public void showToast(String toast) {
        tipsDialog.showError(toast);
    }

    @Override
    public void showNetworkError() {
        tipsDialog.showNetError();
    }

    @Override
    public void showEmpty() {
        // With no replies, the load-more header and footer are removed and the send bar is shown.
        replyAdapter.removeHeader();
        loadMoreHelper.removeFooter();
        sendView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadMore() {
        // Puts the load-more view back as the adapter header, because showEmpty and showNoMore may
        // have removed it, then calls showViewMore(false) on it.
        replyAdapter.addHeader(loadMoreHelper);
        loadMoreHelper.showViewMore(false);
        sendView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoMore() {
        // When there are no more pages, the load-more view is removed from both the adapter and
        // its footer slot and hidden, and the send bar is shown.
        replyAdapter.removeHeader();

        sendView.setVisibility(View.VISIBLE);
        loadMoreHelper.removeFooter();
        loadMoreHelper.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshing(boolean b) {
        // The presenter's flag enables or disables the bottom like icon.
        zanIcon.setEnabled(b);
    }

    @Override
    public void setPraiseIcon(int id) {
        zanIcon.setImageResource(id);
    }


    // 滚动到沙发楼层并提示
    @Override
    public void onStartLoad() {
        // When the last item is visible (the list is at the bottom), it scrolls only if the first
        // visible position is past 1. Otherwise it always scrolls to position 1. For example, with
        // 10 items and positions 0 to 9 visible it stays put; with 5 to 9 visible it jumps to 1;
        // with 2 to 6 visible it jumps to 1. The toast is shown in every case.
        if (layoutManager.findLastVisibleItemPosition() == replyAdapter.getItemCount() - 1) {
            if (layoutManager.findFirstVisibleItemPosition() > 1) {
                commentList.scrollToPosition(1);
            }
        } else {
            commentList.scrollToPosition(1);
        }
        ToastUtils.showToastNearTop(this, "已成功达到沙发楼层");
    }


    @Override
    public void showNotice(String s) {
        commentCountView.setText(s);
    }

    /*
     * 分享动态
     */
    @Override
    public void onEndLoad() {
        if (topic != null) {
            // The share presenter is made once and reused. The share content and listener are set
            // again on every call, so they always reflect the current topic.
            if (shareManager == null) {
                shareManager = new SharePresenter(this);
            }
            String shareImg = null;
            // The share image is the URL of the first topic image. It stays null when the topic
            // has no images, when the list is empty, or when the first entry or its URL is null.
            if (topic != null
                    && topic.getImg() != null
                    && !topic.getImg().isEmpty()
                    && topic.getImg().get(0) != null
                    && topic.getImg().get(0).getUrl() != null) {
                shareImg = topic.getImg().get(0).getUrl();
            }
            shareManager.setItemProvider(new PhotoShareStrategy(shareImg, topic.getTid(), topic.getTitle()));
            shareManager.setActionListener(new ShareHandler.ShareActionListener() {

                @Override
                public void onSuccess(ShareType type) {
                    // For the TYPE_CHEYOU target, success shows a tips dialog with the success
                    // icon. The other callbacks skip that target entirely, so it never gets a
                    // loading, failure or cancel dialog.
                    if (type == ShareType.TYPE_CHEYOU) {
                        tipsDialog.showTips("分享成功", R.drawable.clforum_widget_tips_dialog_success_icon);
                    } else {
                        tipsDialog.showSuccess("分享成功");
                    }
                }

                @Override
                public void onFailure(ShareType type) {
                    if (type != ShareType.TYPE_CHEYOU) {
                        // The failure dialog is posted to the UI thread, so it is shown on the
                        // main thread even if the share library calls back from another thread.
                        InformationReplyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipsDialog.showError("分享失败");
                            }
                        });

                    }
                }

                @Override
                public void onStart(ShareType type) {
                    if (type != ShareType.TYPE_CHEYOU) {
                        tipsDialog.showLoading("准备分享..");
                    }
                }

                @Override

                public void onCancel(ShareType type) {
                    if (type != ShareType.TYPE_CHEYOU) {
                        tipsDialog.cancel();
                    }
                }

            });
            shareManager.show();
        }

    }

    @Override
    public void hideProgress() {
        // Ends the pull-to-refresh animation that began in onRefreshBegin.
        refreshLayout.refreshComplete();
    }


    /**
     * 显示评论的管理菜单
     */
    private void showCommentMenu(View view, final UserInfo user, final ReplyToMeModel model) {
        if (topic != null) {
            // Topic managers and app admins get the menu built with 0 as the third argument.
            // Everyone else gets the topic's is_son_manager value there. Both menus depend on
            // whether the reply's author is already banned.
            if (topic.getIs_manager() == 1 || ForumPermissionUtils.isAdmin(this)) {
                actionSheet = ForumMenus.createReplyMenu(view.getContext(),
                        user.getIs_ban(),
                        0);
            } else {
                actionSheet = ForumMenus.createReplyMenu(view.getContext(),
                        user.getIs_ban(),
                        topic.getIs_son_manager());
            }

            actionSheet.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    // Menu value 1 deletes and value 2 is the ban entry. The sheet is dismissed
                    // after any choice, including values this switch ignores.
                    switch (actionSheet.getItemValue(which)) {
                        case 1:
                            // For the user's own reply, a plain confirm dialog deletes with type 0
                            // and no reason. For someone else's reply, the user must pick a
                            // reason, and that item's text is sent as the reason.
                            if (model.getUid().equals(UserPrefs.getUserId(InformationReplyActivity.this))) {
                                DialogFactory.create(InformationReplyActivity.this)
                                        .setMessage("确定删除吗？")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                deleteReplyWithLogin(model, 0, user, null);
                                            }
                                        })
                                        .show();
                            } else {
                                final ChoiceDialog deleteDialog = ForumMenus.createDeleteReasonDialog(InformationReplyActivity.this);
                                deleteDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        String resaon = deleteDialog.getItemText(which);
                                        deleteReplyWithLogin(model, 0, user, resaon);
                                        deleteDialog.dismiss();
                                    }
                                });
                                deleteDialog.setTitle("请选择删除的原因");
                                deleteDialog.show();
                            }

                            break;
                        case 2:// 关小黑屋
                        {
                            // 判断是否自己的回复
                            if (model.getUid().equals(UserPrefs.getUserId(InformationReplyActivity.this))) {
                                String str;
                                if (user.getIs_ban() == 1) {
                                    str = "取消关闭小黑屋";
                                } else {
                                    str = "确定删除且关小黑屋？";
                                }
                                DialogFactory.create(InformationReplyActivity.this)
                                        .setTitle(str)
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (user.getIs_ban() == 1) {
                                                    checkUserAction(model, user);
                                                } else {
                                                    deleteReplyWithLogin(model, 1, user, null);
                                                }
                                            }
                                        })
                                        .show();
                            } else {
                                // For another user's reply, an already banned author is unbanned
                                // at once with no dialog. Otherwise a reason must be picked first,
                                // and the reply is then deleted with type 1.
                                if (user.getIs_ban() == 1) {
                                    checkUserAction(model, user);
                                } else {// 删除且关小黑屋
                                    final ChoiceDialog banDialog = ForumMenus.createDeleteReasonDialog(InformationReplyActivity.this);
                                    banDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            String resaon = banDialog.getItemText(which);
                                            deleteReplyWithLogin(model, 1, user, resaon);
                                            banDialog.dismiss();
                                        }
                                    });
                                    banDialog.setTitle("请选择关小黑屋原因");
                                    banDialog.show();
                                }

                            }
                        }
                        break;
                    }
                    actionSheet.dismiss();
                }
            });
            actionSheet.show();
        }
    }


    /**
     * 打开预览图片的 activity
     */
    private void openPhotoPreview(ReplyToMeModel model, int clickPosition) {
        // currentReply is recorded before the preview opens. The photo list is copied into a new
        // ArrayList because the intent extra needs an ArrayList, and the clicked index chooses the
        // first photo shown.
        this.currentReply = model;

        Intent intent = new Intent(InformationReplyActivity.this, ForumShowPhotoActivity.class);
        intent.putParcelableArrayListExtra("tag_need_photo_model_list", new ArrayList<>(model.getImg()));
        intent.putExtra("tag_need_photo_current_index", clickPosition);
        startActivityForResult(intent, ForumSingleTopicFragment.REQUEST_PHOTO);
    }

    /**
     * 跳转到回复 Activity
     *
     * @param quote_pid 是否引用，为 null 的时候表示不引用
     */
    private void showReplyDialog(String quote_pid, String label_name, int isAppend) {
        // Nothing opens without a topic. A null quote_pid means replying to the topic owner, with
        // a fixed label; otherwise the label is "回复" plus the given floor label. Both launches use
        // replyRequestCode.
        if (topic != null) {
            if (quote_pid != null) {
                SendTopicDialogActivity.startFromActivity(this, topic.getFid(), topic.getTid(), topic.getTitle(), quote_pid, "回复" + label_name, isAppend,
                        replyRequestCode);
            } else {
                SendTopicDialogActivity.startFromActivity(this, topic.getFid(), topic.getTid(), topic.getTitle(), null, "回复楼主", isAppend,
                        replyRequestCode);
            }
        }
    }

    private void requireLoginThenLike(final String pid, final String tid) {
        // With no courier client nothing happens. A user who is not logged in is sent to login,
        // and the request runs in the login module's onInit callback.
        if (courierClient != null) {
            if (courierClient.isLogin(this)) {
                requestLike(pid, tid);
            } else {
                courierClient.doLogin(this, "", false, new CourierModule() {
                    @Override
                    public void onInit(CourierData courierData) {
                        requestLike(pid, tid);
                    }
                });
            }
        }
    }

    private void requestLike(String pid, String tid) {
        // Sends unadmirePost for the reply. playLikeAnimation chooses this path when the reply is
        // already marked admired.
        Call<ActionResponse> resultCall = forumApi.unadmirePost(tid, pid);
        resultCall.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse body = response.body();
                // In Retrofit, a null body means a non-success HTTP response or an empty body, and
                // it is shown as a network error. A code other than 1 shows the server's message.
                // Success shows nothing, because the like icon and count are changed locally by
                // the animation.
                if (body == null) {
                    tipsDialog.showNetError();
                    return;
                }
                if (body.getCode() != 1) {
                    tipsDialog.showError(body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                tipsDialog.showNetError();
            }
        });
    }

    /**
     * A null model is ignored. type is 0 for a plain delete and 1 for delete-and-ban, as chosen in
     * showCommentMenu; reason is null when the user is deleting their own reply.
     */
    private void deleteReplyWithLogin(final ReplyToMeModel model, final int type, final UserInfo info, final String reason) {
        if (model != null) {
            if (courierClient.isLogin(this)) {
                deleteReplyRequest(model, type, info, reason);
            } else {
                courierClient.doLogin(this, "", false, new CourierModule() {
                    @Override
                    public void onInit(CourierData courierData) {
                        deleteReplyRequest(model, type, info, reason);
                    }
                });
            }
        }
    }

    private void deleteReplyRequest(final ReplyToMeModel model, final int type, final UserInfo info, String reason) {
        // The loading dialog opens after the call object is built and stays until one of the
        // callbacks replaces it with success, an error or a network error.
        Call<ActionResponse> resultCall = forumApi.deleteManagedPost(model.getTid(), model.getPid(), type, reason);
        tipsDialog.showLoading("正在删除...");
        resultCall.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse body = response.body();
                if (body == null) {
                    tipsDialog.showNetError();
                    return;
                }
                if (body.getCode() == 1) {
                    model.setType("1");
                    // A type 1 delete keeps the reply in the list, replaces its text and marks the
                    // author banned. That flag makes the next menu for this user offer unban. A
                    // type 0 delete removes the reply object from the adapter's items.
                    if (type == 1) {
                        model.setContent("此用户被关小黑屋中");
                        info.setIs_ban(1);
                    } else {
                        model.setType("1");
                        replyAdapter.getItems().remove(model);
                        model.setContent("此回复已被删除");
                    }

                    // When the list is now empty, the placeholder is inserted so the adapter still
                    // has an item to show. A later empty list adds the same placeholder instance
                    // again.
                    if (replyAdapter.getItems().isEmpty()) {
                        replyAdapter.getItems().add(placeholderReply);
                    }

                    replyAdapter.notifyDataSetChanged();
                    tipsDialog.showSuccess("操作成功");

                    // Each deletion takes one from the count loaded in bindViews. For example, 12
                    // loaded shows 11 after a deletion, 10 after the next.
                    int count = --postCount;
                    commentCountView.setText(CountFormatter.formatCount(count));
                    // Tells other screens the new count text, which has just been set above, and
                    // the like state. This runs only on success.
                    postRefreshEvent();

                } else {
                    tipsDialog.showError(body.getMsg());
                }

            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                tipsDialog.showNetError();
            }
        });
    }

    private void banUser(final String pid, final String tid) {
        // LoginHelper is asked to make sure of login, with its flag set to true, before the
        // request is sent. banUserRequest runs only from the onLoggedIn callback.
        LoginHelper.loginThen(this, true, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                banUserRequest(pid, tid);
            }
        });
        if (courierClient == null) {

        }
    }

    private void banUserRequest(String pid, String tid) {
        // Sends admirePost for the reply. playLikeAnimation chooses this path when the reply is
        // not yet admired.
        Call<ActionResponse> resultCall = forumApi.admirePost(tid, pid);
        resultCall.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse body = response.body();
                if (body == null) {
                    tipsDialog.showNetError();
                    return;
                }
                if (body.getCode() != 1) {
                    // Code 18 only redraws the list, with no error shown. Any other code except 1
                    // shows the server's message.
                    if (body.getCode() == 18) {
                        replyAdapter.notifyDataSetChanged();
                    } else {
                        tipsDialog.showError(body.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                tipsDialog.showNetError();
            }
        });
        // This runs right after the request is queued and does not wait for the response.
        UserPrefs.checkDefaultNick(this);
    }

    /**
     * Created when the activity is constructed and given to the adapter in initList. Each handler
     * makes sure of login through the courier client before it acts, and only onManagerClick skips
     * the null check on the client.
     */
    ReplyItemAdapter.ReplyActionListener replyListener = new ReplyItemAdapter.ReplyActionListener() {
        @Override
        public void onBindExtra(final ReplyToMeModel model, ReplyItemAdapter.ReplyViewHolder holder) {
            replyAdapter.getUserInfo(model.getUid());

            // The right-hand view of each bound row routes its click to onReplyClick through the
            // replyListener field. By the time of a click that field is already assigned.
            holder.rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReplyClick(v, model);
                }
            });

        }

        @Override
        public void onReplyClick(View v, final ReplyToMeModel model) {
            currentReply = model;
            if (courierClient != null) {
                if (courierClient.isLogin(InformationReplyActivity.this)) {
                    // Replies to a floor quote that floor's pid, with a label built from the reply
                    // and sortType, and with isAppend 0.
                    showReplyDialog(model.getPid(), TopicActionHelper.floorLabel(model, sortType), 0);
                } else {
                    courierClient.doLogin(InformationReplyActivity.this, "", false, new CourierModule() {
                        @Override
                        public void onInit(CourierData courierData) {
                            showReplyDialog(model.getPid(), TopicActionHelper.floorLabel(model, sortType), 0);
                        }
                    });
                }
            }
        }

        @Override
        public void onAdmireClick(final View view, final ReplyToMeModel model) {
            currentReply = model;
            if (courierClient != null) {
                if (courierClient.isLogin(InformationReplyActivity.this)) {
                    // The animation runs first. playLikeAnimation then changes the like flag and
                    // count on currentReply, which is set to this same model just above.
                    playLikeAnimation(view, model);
                } else {
                    courierClient.doLogin(InformationReplyActivity.this, "", false, new CourierModule() {
                        @Override
                        public void onInit(CourierData courierData) {
                            playLikeAnimation(view, model);
                        }
                    });
                }
            }
        }

        @Override
        public void onDeleteClick(View view, final ReplyToMeModel model, final UserInfo info) {
            if (courierClient != null) {
                if (courierClient.isLogin(InformationReplyActivity.this)) {
                    // The confirm dialog comes first. After confirmation, confirmDeleteReply
                    // checks login again through LoginHelper before deleteReply sends anything.
                    confirmDelete(model);
                } else {
                    courierClient.doLogin(InformationReplyActivity.this, "", false, new CourierModule() {
                        @Override
                        public void onInit(CourierData courierData) {
                            confirmDelete(model);
                        }
                    });
                }
            }
        }

        @Override
        public void onImageClick(final int position, ReplyItemAdapter.ReplyViewHolder holder, final ReplyToMeModel model) {
            if (courierClient != null) {
                if (courierClient.isLogin(InformationReplyActivity.this)) {
                    openPhotoPreview(model, position);
                } else {
                    courierClient.doLogin(InformationReplyActivity.this, "", false, new CourierModule() {
                        @Override
                        public void onInit(CourierData courierData) {
                            openPhotoPreview(model, position);
                        }
                    });
                }
            }
        }

        @Override
        public void onManagerClick(final View view, final ReplyToMeModel model, final UserInfo info) {
            if (courierClient.isLogin(InformationReplyActivity.this)) {
                showCommentMenu(view, info, model);
            } else {
                courierClient.doLogin(InformationReplyActivity.this, "", false, new CourierModule() {
                    @Override
                    public void onInit(CourierData courierData) {
                        showCommentMenu(view, info, model);
                    }
                });
            }
        }

    };

    /**
     * Only the positive button leads on to the delete; the negative button has no listener and
     * just closes the dialog.
     */
    private void confirmDelete(final ReplyToMeModel model) {
        DialogFactory.create(InformationReplyActivity.this)
                .setMessage("确定删除吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDeleteReply(model);
                    }
                })
                .show();
    }

    public void confirmDeleteReply(final ReplyToMeModel model) {
        LoginHelper.loginThen(InformationReplyActivity.this, true, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                deleteReply(model);
            }
        });
    }

    private void deleteReply(final ReplyToMeModel model) {
        // A plain delete of the user's own post, with no type or reason, unlike the moderated
        // deleteManagedPost call.
        Call<ActionResponse> resultCall = forumApi.deletePost(model.getTid(), model.getPid());
        tipsDialog.showLoading("正在提交...");
        resultCall.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse body = response.body();
                if (body == null) {
                    tipsDialog.showNetError();
                    return;
                }
                // On success the reply object is removed from the adapter. The placeholder fills
                // an emptied list, the count drops by one, and other screens are told through
                // postRefreshEvent.
                if (body.getCode() == 1) {
                    model.setType("1");
                    model.setContent("此回复已被删除");
                    replyAdapter.getItems().remove(model);
                    if (replyAdapter.getItems().isEmpty()) {
                        replyAdapter.getItems().add(placeholderReply);
                    }
                    replyAdapter.notifyDataSetChanged();
                    tipsDialog.showSuccess("操作成功");

                    // Same derivation as in the moderated delete: one less than before.
                    int count = --postCount;
                    commentCountView.setText(CountFormatter.formatCount(count));
                    postRefreshEvent();

                } else {
                    tipsDialog.showError(body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                tipsDialog.showNetError();
            }
        });
    }

    /**
     * 解封用户
     *
     */
    public void checkUserAction(ReplyToMeModel model, final UserInfo info) {
        // Unbanning needs the topic's fid and the user's uid, so a missing user or topic shows a
        // toast and sends nothing.
        if (info == null || topic == null) {
            ToastUtils.showToastNearTop(this, "无法操作");
            return;
        }
        final ReplyToMeModel reply = model;
        unbanUserRequest(info, reply);
    }

    private void unbanUserRequest(final UserInfo info, final ReplyToMeModel model) {
        // The unban request for the forum fid and user uid is sent with a fixed reason string.
        Call<ActionResponse> resultCall = forumApi.unbanUser(topic.getFid(), info.getUid(), "前台操作");
        tipsDialog.showLoading("正在提交...");
        resultCall.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse body = response.body();
                if (body == null) {
                    tipsDialog.showNetError();
                    return;
                }
                if (body.getCode() == 1) {
                    // On success the reply is retyped and redrawn when one was given, and the
                    // author's ban flag is cleared, so the next comment menu offers banning again.
                    if (model != null) {
                        model.setType("1");
                        replyAdapter.notifyDataSetChanged();
                    }

                    info.setIs_ban(0);

                    tipsDialog.showSuccess("操作成功");

                } else {
                    tipsDialog.showError(body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                tipsDialog.showNetError();
            }
        });
    }

    /**
     * 调用接口按赞
     *
     */
    private void playLikeAnimation(final View view, final ReplyToMeModel model) {
        // The like request is chosen from the reply's current admired flag and sent right after
        // the animation starts, while the local flag and count only change when the animation
        // ends.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.clforum_forum_zan_scale_fade_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The count is updated only if the view still has an animation attached.
                // clearAnimation then removes it, so this block runs at most once for each started
                // animation.
                if (view.getAnimation() != null) {
                    // An empty or null like count is treated as "0" so parseInt has a number to
                    // read.
                    if (TextUtils.isEmpty(currentReply.getAdmires())) {
                        currentReply.setAdmires("0");
                    }

                    // An admired reply becomes not admired and its count drops by one, never below
                    // zero: "5" becomes "4", "0" stays "0". Otherwise it becomes admired and the
                    // count rises: "0" becomes "1".
                    if (model.getAdmired() == 1) {
                        currentReply.setAdmired(0);
                        int admireCount = Integer.parseInt(currentReply.getAdmires());
                        if (admireCount > 0) {
                            currentReply.setAdmires(String.valueOf(admireCount - 1));
                        }
                        replyAdapter.notifyDataSetChanged();
                    } else {
                        currentReply.setAdmired(1);
                        int admireCount = Integer.parseInt(currentReply.getAdmires());
                        currentReply.setAdmires(String.valueOf(admireCount + 1));
                        replyAdapter.notifyDataSetChanged();
                    }

                    view.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
        view.startAnimation(animation);
        if (topic != null) {

            // An admired reply goes to requireLoginThenLike, which calls unadmirePost. Any other
            // reply goes to banUser, which logs in and calls admirePost. Without a topic, only the
            // local animation and count change.
            if (model.getAdmired() == 1) {
                requireLoginThenLike(model.getPid(), topic.getTid());
            } else {
                banUser(model.getPid(), topic.getTid());
            }

        }
    }


    /**
     * 通知其他页面更新评论数与点赞状态
     */
    private void postRefreshEvent() {
        // The event type is 3002 and the extras are the topic id, the count text as shown and
        // is_admire as a string. topic must be set when this runs, because its tid and like flag
        // are read.
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.setType(3002);
        Bundle bundle = new Bundle();
        bundle.putString("reply_news_list_item_topicid", topic.getTid());
        bundle.putString("reply_news_count", commentCountView.getText().toString());
        bundle.putString("reply_album_zan", topic.getIs_admire() + "");
        paramBuilder.setExtras(bundle);
        org.greenrobot.eventbus.EventBus.getDefault().post(paramBuilder);
    }

}
