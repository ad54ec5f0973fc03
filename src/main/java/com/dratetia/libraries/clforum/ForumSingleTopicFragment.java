/*
 * Shows one forum topic, or one forum activity, with its replies, and serves as the view half of
 * TopicDetailPresenter: the fragment gathers input and the presenter calls back the ForumView
 * methods below to fill the header, the send bar and the reply list. onCreate reads the arguments
 * packed by the two factory methods, builds the dialogs and registers on EventBus. onCreateView
 * builds the send bar, toolbar, header and list in a fixed order and then asks the presenter for
 * the first page. The toolbar menu, load-more, page jump and reply sorting all go through
 * requestAdminAction, which passes the shared viewMode and sortMode fields to the presenter. Local
 * broadcasts, EventBus events and activity results trigger reloads, and the lifecycle methods
 * start, stop and release the ad views and balance the EventBus registration.
 */
package com.dratetia.libraries.clforum;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.branonex.baojia.utils.TimeFormatUtils;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.base.BaseReceiverFragment;
import com.dratetia.libraries.clforum.param.ParamBuilder;
import com.dratetia.libraries.clforum.adapter.ReplyItemAdapter.ReplyActionListener;
import com.dratetia.libraries.clforum.adapter.ReplyItemAdapter.ReplyLongClickListener;
import com.dratetia.libraries.clforum.adapter.ReplyItemAdapter.ReplyViewHolder;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.information.provider.ReplyTitleProvider;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.forum.activity.Activity2;
import com.dratetia.libraries.clforum.model.ad.AdDetail;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel.TopicDetailData;
import com.dratetia.libraries.clforum.request.CommentRequest;
import com.dratetia.libraries.clforum.request.CreateRequest;
import com.dratetia.libraries.clforum.request.DeleteRequest;
import com.dratetia.libraries.clforum.request.FavoriteRequest;
import com.dratetia.libraries.clforum.request.ForumDetailRequest;
import com.dratetia.libraries.clforum.request.ForumInfoRequest;
import com.dratetia.libraries.clforum.request.ListRequest;
import com.dratetia.libraries.clforum.request.PageRequest;
import com.dratetia.libraries.clforum.request.PostListRequest;
import com.dratetia.libraries.clforum.request.PostRequest;
import com.dratetia.libraries.clforum.request.TopicRequest;
import com.dratetia.libraries.clforum.request.VoteRequest;
import com.dratetia.libraries.clforum.topic.presenter.TopicDetailPresenter;
import com.dratetia.libraries.clforum.contract.ForumView;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.ShareHandlerFactory;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.libraries.clforum.share.ShareScene;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.strategy.ForumTopicShareStrategy;
import com.dratetia.libraries.clforum.share.strategy.ReplyShareStrategy;
import com.dratetia.libraries.clforum.ui.adapter.ReplyAdapter;
import com.dratetia.libraries.clforum.util.DratetiaAppLauncher;
import com.dratetia.libraries.clforum.util.ForumMenus;
import com.dratetia.libraries.clforum.util.ForumPermissionUtils;
import com.dratetia.libraries.clforum.util.LoginHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.util.TopicActionHelper;
import com.dratetia.libraries.clforum.util.ViewUtils;
import com.dratetia.libraries.clforum.content.prefs.SettingPrefs;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.LoadingDataTipsView;
import com.dratetia.libraries.clforum.widget.ResizeLinearLayout;
import com.dratetia.libraries.clforum.widget.SendView;
import com.dratetia.libraries.clforum.widget.TopicHeadView;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceDialog;
import com.dratetia.libraries.clforum.widget.dialog.PagingDialog;
import com.dratetia.libraries.clforum.widget.dialog.ShareMenuDialog;
import cn.branonex.chelunheadline.utils.ptr.DratetiaPtrRefresh;
import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.clad.view.AdInfoView;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.callback.CourierCallback;
import com.dratetia.support.utils.display.DensityUtils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForumSingleTopicFragment extends BaseReceiverFragment implements View.OnClickListener, ForumView<TopicDetailPresenter> {

    /**
     * Request code for a refresh result: on RESULT_OK, onActivityResult reloads the activity
     * detail for actId with load type 3. These codes are plain mutable ints, so every launcher and
     * onActivityResult must read the same fields.
     */
    private int REQUEST_REFRESH = 1001;
    /**
     * Passed to SendTopicDialogActivity by openSendDialog; the returned "result_tag_content" text
     * is copied into the send bar.
     */
    public static int REQUEST_INPUT_TEXT = 101;
    public static int REQUEST_DEFAULT = 1;
    /**
     * Used when onImageClick opens ForumShowPhotoActivity; the returned photo list goes to
     * presenter.setReplyImages for the reply stored by setCurrentReply.
     */
    public static int REQUEST_PHOTO = 2;
    /**
     * Location-picker result code: the address, coordinates and city extras are copied into
     * locationModel when it is set, and the header's address view is updated.
     */
    public static int REQUEST_LOCATION = 1002;
    private int REQUEST_SHARE = 1003;
    /**
     * An admin result with RESULT_OK reloads the topic with load type 0; a share result is ignored
     * by onActivityResult.
     */
    private int REQUEST_ADMIN = 1004;

    /**
     * 1 when built by newTopicInstance and 2 when built by newActivityInstance; onCreate
     * overwrites this default from the "handle_type" argument.
     */
    private int handleType = 1;

    /**
     * Values stored in lastActionType: TYPE_REPLY when a header option list is submitted, TYPE_LZ
     * when a reply's admire button is pressed. TYPE_MORE is passed as the load type when the sort
     * order is toggled.
     */
    private final int TYPE_REPLY = 3;
    private final int TYPE_LZ = 4;
    private final int TYPE_MORE = 5;
    private int lastActionType = 0;

    private DratetiaPtrRefresh refreshLayout;
    private String topicId;
    private ReplyAdapter topicAdapter;
    /**
     * 1 lists all replies and 2 lists only the topic author's; toggled by the "only author" menu
     * item and sent with every presenter load.
     */
    private int viewMode = 1;
    private String forumId;
    /**
     * 0 or 1, restored from SettingPrefs in initToolbar and written back each time the sort item
     * is toggled; it is read at call time by requestAdminAction and by every loadTopic call.
     */
    private int sortMode = 0;
    private String lcId;
    private String replyId;
    private SharePresenter shareDialog;
    private ForumSingleActivity forumActivity;
    private TopicHeadView headerView;
    private LoadMoreView loadMoreView;
    private SendView sendView;
    private RecyclerView listView;
    private TopicActionHelper actionHelper;
    /**
     * Set to false when a reply targets a specific reply or a reply row is selected, and to true
     * when the reply targets the topic itself.
     */
    private boolean needRefresh = true;
    private String argForumId;
    private int pendingState = 0;
    private TopicDetailPresenter presenter;
    private ClipboardManager clipboardManager;
    private ChoiceDialog reasonDialog;
    private ChoiceDialog optionDialog;
    private PagingDialog pageJumpDialog;
    private ShareMenuDialog replyDialog;
    private LoadingDataTipsView loadingTips;
    private ReplyToMeModel placeholderModel;
    private String actId;
    private LocalBroadcastManager broadcastManager;
    private AdInfoView adView;
    LinearLayoutManager layoutManager;
    private ResizeLinearLayout rootLayout;
    private TextView hintView;
    private SharePresenter replyShareDialog;
    private Activity2 locationModel;
    protected TipsDialog tipsManager;
    private ChoiceDialog moreOptionsDialog;
    /**
     * Taken from the "isPosition" argument; only newTopicInstance sets it, so activity instances
     * read false.
     */
    private boolean positionMode;
    private ClToolbar toolbar;
    /**
     * Ad row that onLoadFinished appends after clearing the list; ReplyTitleProvider, registered
     * in initDataModel, renders it.
     */
    private AdDetail dataModel;
    /**
     * Created when the fragment is constructed; used only by requestTopicManage to ask the server
     * whether the topic may be edited.
     */
    ForumApi forumApi = ApiFactory.create(ForumApi.class);
    /**
     * Used for login checks and for opening other screens; each use is guarded by a null check.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    /**
     * Packs the arguments that onCreate reads back under the same keys, with handle_type 1. For
     * example, a topic id "123" and forum id "7" become "tid"="123" and "fid"="7"; "ac_id" stays
     * absent, so actId is null and loadTopicData loads by topicId.
     */
    public static ForumSingleTopicFragment newTopicInstance(String topicId, String forumId, String lcId, String replyId,boolean isPosition) {
        ForumSingleTopicFragment fragment = new ForumSingleTopicFragment();

        Bundle b = new Bundle();
        b.putString("tid", topicId);
        b.putString("fid", forumId);
        b.putString("lcId", lcId);
        b.putString("replyId", replyId);
        b.putInt("handle_type", 1);
        b.putBoolean("isPosition", isPosition);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Activity variant: stores "ac_id" instead of "tid" and sets handle_type 2. With no "tid",
     * topicId is null and loadTopicData goes to loadActivityDetail. With no "isPosition",
     * positionMode reads as false.
     */
    public static ForumSingleTopicFragment newActivityInstance(String actId, String forumId, String lcId, String replyId) {
        ForumSingleTopicFragment fragment = new ForumSingleTopicFragment();

        Bundle b = new Bundle();
        b.putString("ac_id", actId);
        b.putString("fid", forumId);
        b.putString("lcId", lcId);
        b.putString("replyId", replyId);
        b.putInt("handle_type", 2);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every id stays null, and onCreateView then finishes the host because
        // neither topicId nor actId is set.
        if (getArguments() != null) {
            topicId = getArguments().getString("tid");
            argForumId = getArguments().getString("fid");
            lcId = getArguments().getString("lcId");
            replyId = getArguments().getString("replyId");
            actId = getArguments().getString("ac_id");
            handleType = getArguments().getInt("handle_type");
            positionMode = getArguments().getBoolean("isPosition");
        }

        // The host must be a ForumSingleActivity; any other activity makes this cast throw
        // ClassCastException.
        forumActivity = (ForumSingleActivity) getActivity();
        tipsManager = new TipsDialog(forumActivity);
        // When the tips dialog reports that it has finished, the host activity is closed as well.
        tipsManager.setTipsCallback(new TipsDialog.TipsCallback() {
            @Override
            public void onFinish() {
                getActivity().finish();
            }
        });
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        reasonDialog = ForumMenus.createDeleteReasonDialog(getActivity());
        // The item's text becomes the reason. extra is 1 only when showMessage set the dialog type
        // to 2 (otherwise 0). Activity topics go to submitActivityAction and plain topics to
        // deleteActivity, and the dialog closes after either call.
        reasonDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                String reason = reasonDialog.getItemText(pos);
                int extra = reasonDialog.getType() == 2 ? 1 : 0;

                if (isActivityTopic()) {
                    presenter.submitActivityAction(extra, reason);
                } else {
                    presenter.deleteActivity(extra, reason);
                }

                reasonDialog.dismiss();
            }
        });

        // Registration must stay paired with the unregister in onDestroy; onEvent receives the
        // ParamBuilder events.
        EventBus.getDefault().register(this);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Built before any view exists. Its listener uses presenter and topicAdapter, which
        // onCreateView creates, so a page can only be picked after the view is built (the dialog
        // opens from the toolbar).
        initPageJumpDialog();
    }

    /**
     * Must run after initRecyclerView, since it registers a provider on topicAdapter, which that
     * method creates.
     */
    private void initDataModel() {
        dataModel = new AdDetail();
        topicAdapter.register(AdDetail.class, new ReplyTitleProvider());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment with neither a topic id nor an activity id has nothing to load, so the host
        // is closed and no view is returned.
        if (topicId == null && actId == null) {
            getActivity().finish();
            return null;
        }

        // A new presenter is built each time the view is created; every later call in this
        // fragment uses this cached field.
        presenter = getPresenter();
        rootLayout = (ResizeLinearLayout) inflater.inflate(R.layout.clforum_fragment_forum_single_topic, null);
        loadingTips = (LoadingDataTipsView) rootLayout.findViewById(R.id.no_data_tip);
        // The "no data" tips view stays visible until hideLoading or finishPage changes it.
        loadingTips.show();

        // The order matters. initHeader and initRecyclerView measure sendView's height, so the
        // send bar is looked up first. The header must exist before initRecyclerView adds it to
        // the adapter, and initDataModel needs the adapter.
        initSendView(rootLayout);
        initToolbar(rootLayout);
        initReplyPlaceholder();
        initHeader();
        initRecyclerView(rootLayout);
        initDataModel();

        // adView is handed to headerView.bindTopic in showTopicDetail and used in onStart, so it
        // must exist before loadTopicData starts the first load.
        adView = new AdInfoView(getActivity());
        adView.setIds("-1");
        // Sized from the toolbar height and the measured send bar height, the same pair the
        // adapter and the header marquee receive.
        adView.setImageSize((int) getResources().getDimension(R.dimen.clforum_tool_bar_height), ViewUtils.measureHeight(sendView));
        loadTopicData();
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts or stops the header marquee, the bottom ad and the adapter's ad rows together
        // with the fragment; onStop mirrors these calls, with the same null checks on the header.
        if (headerView != null && headerView.getAdMarqueeView() != null) {
            headerView.getAdMarqueeView().onStart();
        }
        adView.onStart();
        topicAdapter.resumeAds();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (headerView != null && headerView.getAdMarqueeView() != null) {
            headerView.getAdMarqueeView().onStop();
        }
        adView.onStop();
        topicAdapter.pauseAds();
    }

    private void initToolbar(View view) {

        toolbar = (ClToolbar) view.findViewById(R.id.clforum_navigationBar);
        toolbar.setTitle("话题详情");
        toolbar.inflateMenu(R.menu.clforum_topic_menu);
        toolbar.setNavigationIcon(R.drawable.clforum_selector_generic_back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Only the stored values 1 and 0 change the sort item's title and icon; any other value
        // leaves the item as inflated from the menu resource.
        sortMode = SettingPrefs.getTopicSortType(getActivity());
        MenuItem sortItem = toolbar.getMenu().findItem(R.id.sub_menu_sort);

        if (sortMode == 1) {
            sortItem.setTitle("按楼层排");
            sortItem.setIcon(R.drawable.clforum_single_toolbar_sort_l);
        } else if (sortMode == 0) {
            sortItem.setTitle("按最新排");
            sortItem.setIcon(R.drawable.clforum_single_toolbar_sort_n);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flips sortMode between 0 and 1, updates the title and icon, requests replies
                // with load type TYPE_MORE (5), clears the list and saves the new order. For
                // example, from 0 the menu shows the floor-order title and sortMode 1 is saved.
                // The request reads sortMode after the flip, so it already uses the new order.
                if (item.getItemId() == R.id.sub_menu_sort) {
                    String menuHint = "按最新排";
                    if (sortMode == 0) {
                        sortMode = 1;
                        menuHint = "按楼层排";
                        item.setTitle(menuHint);
                        item.setIcon(R.drawable.clforum_single_toolbar_sort_l);
                        requestAdminAction(viewMode, TYPE_MORE, null);
                        topicAdapter.clearAll();
                    } else {
                        sortMode = 0;
                        menuHint = "按最新排";
                        item.setTitle(menuHint);
                        item.setIcon(R.drawable.clforum_single_toolbar_sort_n);
                        requestAdminAction(viewMode, TYPE_MORE, null);
                        topicAdapter.clearAll();
                    }
                    SettingPrefs.setTopicSortType(getActivity(), sortMode);
                } else if (item.getItemId() == R.id.sub_menu_only_lz) {
                    // Toggles between all replies (viewMode 1) and the author's replies only
                    // (viewMode 2). The list is cleared, the page reset to 1 and the adapter
                    // header removed before replies are requested with load type 2. finishPage
                    // later reads this item's title to tell the two modes apart.
                    if (viewMode == 1) {
                        item.setIcon(R.drawable.clforum_single_toolbar_lz_v);
                        item.setTitle("查看全部");
                        viewMode = 2;
                    } else {
                        viewMode = 1;
                        item.setIcon(R.drawable.clforum_single_toolbar_lz);
                        item.setTitle("只看楼主");
                    }
                    topicAdapter.clearAll();
                    presenter.setPage(1);
                    topicAdapter.removeHeader();
                    requestAdminAction(viewMode, 2, null);
                } else if (item.getItemId() == R.id.sub_menu_jump_page) {
                    pageJumpDialog.show();
                } else if (item.getItemId() == R.id.sub_menu_report) {
                    // The report item requires a login; once logged in, presenter.playShortVideo
                    // is called.
                    LoginHelper.loginThen(getActivity(), true, new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            presenter.playShortVideo();
                        }
                    });
                }
                // Returning false means the click is not reported as consumed, whichever item was
                // picked.
                return false;
            }
        });
    }

    private void showShareDialog(final TopicDetailData topicData) {
        // If the hint view is attached, it is detached before the share sheet opens.
        if (hintView != null && hintView.getParent() != null) {
            ((ViewGroup) hintView.getParent()).removeView(hintView);
        }

        if (topicData != null) {
            // The share presenter is created once and reused; its listener and item provider are
            // replaced on every call, so they always carry the latest topicData.
            if (shareDialog == null) {
                shareDialog = new SharePresenter(getActivity(), ShareScene.SHARE_TYPE_TOPIC);
            }
            shareDialog.setActionListener(new ShareHandler.ShareActionListener() {
                @Override
                public void onSuccess(ShareType type) {
                    // Success for TYPE_CHEYOU shows an icon tip and records the share with flag 1;
                    // any other type shows a plain success tip with flag 0. Failure, cancel and
                    // start are ignored for TYPE_CHEYOU.
                    if (type == ShareType.TYPE_CHEYOU) {
                        tipsManager.showWithIcon("分享成功", R.drawable.clforum_widget_tips_dialog_success_icon);
                        ShareHandlerFactory.trackShare(ShareScene.SHARE_TYPE_TOPIC, 1, topicData.getTopic().getTid(), null);
                    } else {
                        tipsManager.showSuccess("分享成功");
                        ShareHandlerFactory.trackShare(ShareScene.SHARE_TYPE_TOPIC, 0, topicData.getTopic().getTid(), null);
                    }
                }

                @Override
                public void onFailure(ShareType type) {
                    if (type != ShareType.TYPE_CHEYOU) {
                        // The failure tip is posted to the UI thread and skipped once the fragment
                        // has no activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tipsManager.showFailure("分享失败");
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancel(ShareType type) {
                    if (type != ShareType.TYPE_CHEYOU) {
                        tipsManager.cancel();
                    }
                }

                @Override
                public void onStart(ShareType type) {
                    if (type != ShareType.TYPE_CHEYOU) {
                        tipsManager.showLoading("准备分享..");
                    }
                }
            });
            shareDialog.setItemProvider(new ForumTopicShareStrategy(topicData.getTopic(), topicData.getForum().getName()));
            shareDialog.show();
        }
    }

    /**
     * Resets to page 1, shows the loading tips, hides the list and hides the "more" menu until
     * showTopic shows it again. topicId takes priority over actId, and with neither the host is
     * closed.
     */
    private void loadTopicData() {
        presenter.setPage(1);
        loadingTips.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (toolbar != null) {
            toolbar.setMenuItemVisible(R.id.menu_more, false);
        }

        if (topicId != null) {
            presenter.loadTopic(topicId, "0", "1", 1, lcId, viewMode, sortMode);
        } else if (actId != null) {
            presenter.loadActivityDetail(actId, 1, "0", "1", lcId, viewMode, sortMode);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void showTopic(ForumTopicModel model) {
        // The "more" menu item is visible only while a topic model is present.
        if (toolbar != null) {
            if (model == null) {
                toolbar.setMenuItemVisible(R.id.menu_more, false);
            } else {
                toolbar.setMenuItemVisible(R.id.menu_more, true);
            }
        }
    }

    @Override
    public void showNotice(String content) {
        tipsManager.showLoading(content);
    }

    /**
     * The presenter's refresh request closes the host activity instead of reloading.
     */
    @Override
    public void refresh() {
        getActivity().finish();
    }

    /**
     * The given name is not used; the call only shows a success tip.
     */
    @Override
    public void showForumName(String name) {
        tipsManager.showSuccess("操作成功");
    }

    @Override
    public void showReplyAction(final ReplyToMeModel r, final TopicDetailData topicData) {
        // When logged in, the send screen opens at once; otherwise the login flow runs first and
        // onInit opens it. The floor label comes from TopicActionHelper for the current viewMode.
        // With no courier client nothing happens.
        if (courierClient != null) {

            if (courierClient.isLogin(getContext())) {
                openSendDialog(r.getPid(), TopicActionHelper.floorLabel(r, viewMode), 0, topicData);
            } else {
                courierClient.doLogin(getContext(), null, false, new CourierCallback() {
                    @Override
                    public void onInit(CourierData d) {
                        openSendDialog(r.getPid(), TopicActionHelper.floorLabel(r, viewMode), 0, topicData);
                    }
                });
            }
        }
    }

    /**
     * Opens the reply screen for result REQUEST_INPUT_TEXT. A non-null replyId answers that reply,
     * with the given content after a reply prefix as the hint, and sets needRefresh false. A null
     * replyId answers the topic author and sets needRefresh true. A missing forum gets a fixed
     * placeholder name.
     */
    public void openSendDialog(String replyId, String content, int floor, TopicDetailData topicData) {
        String forumName;
        if (topicData.getForum() == null) {
            forumName = "此驰程会不存在";
        } else {
            forumName = topicData.getForum().getName();
        }
        if (replyId != null) {
            SendTopicDialogActivity.startFromFragment(this, topicData.getTopic().getFid(), topicData.getTopic().getTid(), forumName, replyId, "回复" + content, floor, REQUEST_INPUT_TEXT);
            needRefresh = false;
        } else {
            needRefresh = true;
            SendTopicDialogActivity.startFromFragment(this, topicData.getTopic().getFid(), topicData.getTopic().getTid(), forumName, null, "回复楼主", floor, REQUEST_INPUT_TEXT);
        }
    }

    @Override
    public void finishPage() {
        // In author-only mode the sort of title check matches, because "查看全部" is the title set
        // when viewMode becomes 2; then an icon tip is shown instead of the loading tips view.
        if (TextUtils.equals(toolbar.getMenu().findItem(R.id.sub_menu_only_lz).getTitle(), "查看全部")) {
            tipsManager.showWithIcon("楼主", R.drawable.clforum_topic_just_look_louz_icon);
        } else {
            loadingTips.show();
        }
    }

    @Override
    public void showReplyTopic(ReplyToMeModel reply, ForumTopicModel topic) {
        // With more than one item, the reply is moved to the top by removing it and inserting it
        // at index 0; then the topic is added and the whole list is redrawn.
        if (topicAdapter.getItemCount() > 1) {
            topicAdapter.removeItem(reply);
            topicAdapter.insertItem(reply, 0);
        }
        topicAdapter.addTopic(topic);
        topicAdapter.notifyDataSetChanged();
        tipsManager.showSuccess("采纳成功");
    }

    @Override
    public void onRefreshStart() {
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void showReplyUser(final ReplyToMeModel reply, final UserInfo info, int x, int y) {

        // Builds a new menu at the touch point on each call. Item value 1 deletes the reply and
        // value 2 deletes it and bans the author, or lifts an existing ban; any other value only
        // closes the menu.
        optionDialog = ForumMenus.createReplyMenu(getActivity(), x, y);
        optionDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                switch (optionDialog.getItemValue(pos)) {
                    case 1:
                        // For the current user's own reply a plain confirm is enough; for someone
                        // else's reply a delete reason must be chosen first, and it is passed to
                        // banUser.
                        if (reply.getUid().equals(UserPrefs.getUserId(getActivity()))) {
                            DialogFactory.create(getActivity()).setMessage("确定删除吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tipsManager.showLoading("正在删除...");
                                    presenter.banUser(reply, 0, info, null);
                                }
                            }).show();
                        } else {
                            final ChoiceDialog deleteDialog = ForumMenus.createDeleteReasonDialog(getActivity());
                            deleteDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    String reason = deleteDialog.getItemText(pos);
                                    tipsManager.showLoading("正在删除...");
                                    presenter.banUser(reply, 0, info, reason);
                                    deleteDialog.dismiss();
                                }
                            });
                            deleteDialog.setTitle("请选择删除的原因");
                            deleteDialog.show();
                        }
                        break;
                    case 2:
                        if (reply.getUid().equals(UserPrefs.getUserId(getActivity()))) {
                            String content = "确定删除且关小黑屋？";
                            // is_ban 1 means the author is already banned, so the confirmation
                            // text changes and confirming calls unbanUser; otherwise banUser is
                            // called with ban flag 1.
                            if (info.getIs_ban() == 1) {
                                content = "取消关闭小黑屋";
                            }
                            DialogFactory.create(getActivity()).setMessage(content).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (info.getIs_ban() == 1) {
                                        if(info == null) {
                                            ToastUtils.showToastNearTop(getActivity(), "无法操作");
                                        }
                                        tipsManager.showLoading("正在提交...");
                                        presenter.unbanUser(reply, info);
                                    } else {
                                        presenter.banUser(reply, 1, info, null);
                                    }
                                }
                            }).show();
                        } else {
                            if (info.getIs_ban() == 1) {
                                if(info == null) {
                                    ToastUtils.showToastNearTop(getActivity(), "无法操作");
                                }
                                presenter.unbanUser(reply, info);
                            } else {
                                // Banning another user's reply requires a reason picked from a new
                                // reason dialog, passed with ban flag 1.
                                final ChoiceDialog banDialog = ForumMenus.createDeleteReasonDialog(getActivity());
                                banDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        String reason = banDialog.getItemText(pos);
                                        tipsManager.showLoading("正在删除...");
                                        presenter.banUser(reply, 1, info, reason);
                                        banDialog.dismiss();
                                    }
                                });
                                banDialog.setTitle("请选择关小黑屋原因");
                                banDialog.show();
                            }
                        }

                        break;
                    default:
                        break;
                }
                // The option menu closes after any item, including values that do nothing.
                optionDialog.dismiss();
            }
        });
        optionDialog.show();
    }

    @Override
    public void setReplyTv(String content) {
        sendView.setCommentText(content);
    }

    /**
     * Picking a page stores it on the presenter, clears the list and requests that page with load
     * type 6.
     */
    private void initPageJumpDialog() {
        pageJumpDialog = new PagingDialog(getActivity());
        pageJumpDialog.setOnPageSelectedListener(new PagingDialog.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                presenter.setPage(page);
                topicAdapter.clearAll();
                requestAdminAction(viewMode, 6, null);
            }
        });
    }

    /**
     * Reuses the delete-reason dialog: pagerType is stored as its type, so a later pick sends
     * extra 1 when pagerType is 2, and 0 otherwise.
     */
    @Override
    public void showMessage(int pagerType, String message) {
        reasonDialog.setType(pagerType);
        reasonDialog.setTitle(message);
        reasonDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Forum name tap: if the topic belongs to the forum this screen was opened from ("fid"
        // argument), the host closes to go back to it; otherwise that forum's main screen opens.
        // forumId comes from showTopicDetail.
        if (v == headerView.forumNameView) {
            if (forumId.equals(argForumId)) {
                forumActivity.finish();
            } else if (courierClient != null) {
                courierClient.enterForumMainAreaActivity(v.getContext(), forumId);
            }
            return;
        }

        if (v == headerView.managerView) {
            if (courierClient != null) {

                // Manager actions do nothing for a user who is not logged in.
                if (!courierClient.isLogin(getActivity())) {
                    return;
                }

                // Manager types 1 and 4 show the menu prepared by updateItem, 2 shows
                // the edit menu and 3 reports. Others do nothing.
                int managerType = presenter.getTopicPermission(getActivity());
                switch (managerType) {
                    case 1:
                        if (moreOptionsDialog != null) {
                            moreOptionsDialog.show();
                        }
                        break;
                    case 2:
                        // For activities, item 0 edits the activity and item 1 asks for
                        // confirmation before cancelling it through submitActivityAction(0, null).
                        // Plain topics go through a server edit check in requestTopicManage.
                        if (isActivityTopic()) {
                            final ChoiceDialog managerDialog = ForumMenus.createEditOptions(getActivity(), true);
                            managerDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int index) {
                                    switch (index) {
                                        case 0:
                                            presenter.editActivity();
                                            break;

                                        case 1:
                                            ForumMenus.createConfirmDialog(getActivity(), "是否确定取消该活动?", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    presenter.submitActivityAction(0, null);
                                                }
                                            }).show();
                                            break;
                                        default:
                                            break;
                                    }
                                    managerDialog.dismiss();
                                }
                            });

                            managerDialog.show();
                        } else {
                            requestTopicManage(topicId);
                        }
                        break;
                    case 3:
                        // Type 3 asks the presenter for a report-style reply flow with no reply id
                        // and position -1.
                        presenter.showReply(null, null, -1);
                        break;
                    case 4:
                        if (moreOptionsDialog != null) {
                            moreOptionsDialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initRecyclerView(View contentView) {
        listView = (RecyclerView) contentView.findViewById(R.id.tieba_single_listview);

        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        refreshLayout = (DratetiaPtrRefresh) contentView.findViewById(R.id.main_ptr_frame);

        // Tapping "load more" requests the next page with load type 4 for the current view mode.
        loadMoreView = new LoadMoreView(getActivity(), R.drawable.clforum_selector_transparent_tran_gray);
        loadMoreView.setOnMoreListener(new LoadMoreView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                requestAdminAction(viewMode, 4, null);
            }
        });
        loadMoreView.setListView(listView);
        // The adapter receives the toolbar height and send bar height, the same values used for
        // the ad views. It relies on sendView being found before this point.
        topicAdapter = new ReplyAdapter(getActivity(), (int) getResources().getDimension(R.dimen.clforum_tool_bar_height), ViewUtils.measureHeight(sendView));
        topicAdapter.setReplyListener(topicListener);
        // 设置尾部
        topicAdapter.setFooterView(loadMoreView);

        // headerView must already exist here, so initHeader has to run before this method.
        topicAdapter.addFooter(headerView);
        topicAdapter.addHeader(loadMoreView);
        listView.setAdapter(topicAdapter);

        // Pull to refresh starts only when the content cannot scroll further up, as decided by
        // PtrDefaultHandler. A refresh reloads the first page through replyToTopic and forces an
        // ad reload; onLoadMore later calls refreshComplete to end it.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.replyToTopic(topicId, "0", "1", 1, lcId, viewMode, sortMode);
                adView.forceRefresh();
            }
        });

        topicAdapter.setLongClickListener(new ReplyLongClickListener() {
            @Override
            public void onReplyLongClick(final ReplyToMeModel r) {

                // The author's info is looked up by uid in the adapter's map; an author missing
                // from the map gives null, which is passed on to the share strategy.
                final UserInfo userInfo = (UserInfo) topicAdapter.getUserInfoMap().get(r.getUid());

                // The menu is created once, but its listener is replaced on every long press so
                // that it captures the reply that was pressed. Id 1 copies the text, 2 shares the
                // reply and 3 starts the report flow for its pid.
                if (replyDialog == null) {
                    replyDialog = new ShareMenuDialog(getActivity());
                }
                replyDialog.setOnMenuItemClickListener(new ShareMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(View view, int id) {
                        switch (id) {
                            case 1:
                                clipboardManager.setText(r.getContent());
                                break;
                            case 2:
                                // The reply share presenter is created once and reused; the
                                // listener and provider below are replaced for each reply.
                                if (replyShareDialog == null) {
                                    replyShareDialog = new SharePresenter(getActivity(), ShareScene.SHARE_TYPE_REPLY);
                                }
                                replyShareDialog.setActionListener(new ShareHandler.ShareActionListener() {
                                    @Override
                                    public void onSuccess(ShareType type) {
                                        if (type == ShareType.TYPE_CHEYOU) {
                                            tipsManager.showWithIcon("分享成功", R.drawable.clforum_widget_tips_dialog_success_icon);
                                            // Reply shares are recorded under the topic share
                                            // scene together with the reply pid; flag 1 for
                                            // TYPE_CHEYOU, 0 otherwise.
                                            ShareHandlerFactory.trackShare(ShareScene.SHARE_TYPE_TOPIC, 1, r.getTid(), r.getPid());
                                        } else {
                                            tipsManager.showSuccess("分享成功");
                                            ShareHandlerFactory.trackShare(ShareScene.SHARE_TYPE_TOPIC, 0, r.getTid(), r.getPid());
                                        }
                                    }

                                    @Override
                                    public void onFailure(ShareType type) {
                                        if (type != ShareType.TYPE_CHEYOU) {
                                            tipsManager.showFailure("分享失败");
                                        }
                                    }

                                    @Override
                                    public void onCancel(ShareType type) {
                                        if (type != ShareType.TYPE_CHEYOU) {
                                            tipsManager.cancel();
                                        }
                                    }

                                    @Override
                                    public void onStart(ShareType type) {
                                        if (type != ShareType.TYPE_CHEYOU) {
                                            tipsManager.showLoading("准备分享..");
                                        }
                                    }
                                });
                                replyShareDialog.setItemProvider(new ReplyShareStrategy(r, userInfo));
                                replyShareDialog.show();
                                break;
                            case 3:
                                presenter.showReply(null, r.getPid(), -1);
                                break;
                            default:
                                break;
                        }
                        replyDialog.dismiss();
                    }
                });
                replyDialog.show();
            }
        });
    }

    private void initReplyPlaceholder() {
        placeholderModel = new ReplyToMeModel();
        // The placeholder reply carries the fixed pid "-2" and no other data.
        placeholderModel.setPid("-2");
    }

    /**
     * Header taps on the forum name and the manager button go to this fragment's onClick. The
     * marquee receives the navigation bar height and the send bar height.
     */
    private void initHeader() {
        actionHelper = new TopicActionHelper(getActivity());
        headerView = new TopicHeadView(getActivity());
        headerView.forumNameView.setOnClickListener(this);
        headerView.managerView.setOnClickListener(this);

        headerView.getAdMarqueeView().setFixHeights(
                (int) getResources().getDimension(R.dimen.clforum_navigation_bar_item_height),
                ViewUtils.measureHeight(sendView)
        );

        headerView.setOnOptions(new TopicHeadView.OptionCheckListener() {
            @Override
            public void onOptionChecked(ArrayList<String> selected) {
                // Both option callbacks submit the selection through submitPhotoList after a
                // login; only the first also records TYPE_REPLY as the last action.
                lastActionType = TYPE_REPLY;
                submitPhotoList(selected);
            }

            @Override
            public void onOptionChecked(ArrayList<String> selected, ForumTopicModel mTopicModel) {
                submitPhotoList(selected);
            }
        });

        headerView.zanPersonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the admirers row calls presenter.shareTopic.
                presenter.shareTopic();
            }
        });
    }

    @Override
    public void showTopicDetail(final ForumTopicModel topic, UserInfo uinfo, final ForumModel model, Activity2 action, int ansCount, TopicDetailData topicData) {
        // A null topic, or a fragment no longer attached, ends the call before any view is
        // touched.
        if (topic == null || getActivity() == null) {
            return;
        }
        if (action != null) {
            listView.setVisibility(View.VISIBLE);
        }
        headerView.setVisibility(View.VISIBLE);
        headerView.bindTopic(topic, uinfo, adView);

        headerView.voiceView.setStrongRef(true);
        topicAdapter.getReplyManager().setVoice(topic.getMedia(), headerView.voiceView);
        // ctime is parsed with NumberUtils.parseLongSafe and formatted as a relative time; a null
        // city shows as empty text.
        headerView.timeView.setText(TimeFormatUtils.formatRelativeTime(Long.valueOf(NumberUtils.parseLongSafe(topic.getCtime()))));
        headerView.cityView.setText(topic.getCity_name() == null ? "" : topic.getCity_name());
        headerView.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the body opens the topic menu with mode 2. A long press on the
                // title uses mode 1 only when the title is non-empty and falls back to mode 2
                // otherwise.
                actionHelper.showTopicMenu(topic, 2, model.getName());
                return true;
            }
        });

        headerView.titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    actionHelper.showTopicMenu(topic, 1, model.getName());
                } else {
                    actionHelper.showTopicMenu(topic, 2, model.getName());
                }
                return true;
            }
        });

        // Stored for onClick, which compares it with the forum this screen was opened from.
        forumId = topic.getFid();
        showTopic(topic);
        // posts must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise; the count sets the presenter's total pages.
        int count = Integer.parseInt(topic.getPosts());
        presenter.setTotalPages(count);
        int type = NumberUtils.parseIntSafe(topic.getType());

        updateTopicInfo();
        bindUserName(headerView.userInfoView.nameView, uinfo);

        if (model == null || TextUtils.isEmpty(model.getName())) {
            headerView.forumNameView.setVisibility(View.GONE);

        } else {
            headerView.forumNameView.setVisibility(View.VISIBLE);

            // Padding is converted from dp to pixels. For example, if dpToPx(1.0F) returns 2, the
            // padding becomes left 0, top 6, right 12 and bottom 6 pixels.
            int dp = DensityUtils.dpToPx(1.0F);
            headerView.forumNameView.setPadding(0, 3 * dp, 6 * dp, 3 * dp);
            headerView.forumNameView.setText(model.getName());
        }

        // 0x800 equals 2048, so the test is whether that bit of type is clear. For example, type 0
        // shows the admirers row and sets the send bar's admire state, while type 2048 or 2049
        // hides the forum name instead.
        if ((type & 0x800) != 2048) {
            headerView.zanPersonView.setVisibility(View.VISIBLE);
            sendView.setZanSelected(topic.getIs_admire() == 1);

            headerView.zanPersonView.bindPersons(topicData.getAdmire_users(), NumberUtils.parseIntSafe(topic.getAdmires()));
            headerView.zanPersonView.setNumText(NumberUtils.parseIntSafe(topic.getAdmires()) + "人赞过");

            headerView.actionContainer.setVisibility(View.GONE);
        } else {
            headerView.forumNameView.setVisibility(View.GONE);
        }
        // 显示推荐内容
        if (TextUtils.isEmpty(topic.getItem_list_id())) {
            // With no item list id the recommendation area is cleared with a null list and an
            // empty title.
            headerView.bindRecommendations((List) null, "");
        } else {
            handleItemList(topic.getItem_list_id());
        }
        // Exposure details are shown only when type is exactly "8192" and exposure data is
        // present; otherwise both fields are cleared with nulls.
        if (TextUtils.equals(topic.getType(), "8192")
                && topic.getExposure() != null) {
            headerView.setExposureDetail(topic.getExposure().getCarno(), topic.getExposure().getDes());
        } else {
            headerView.setExposureDetail((String) null, (String) null);
        }
    }


    @Override
    public void hideLoading() {
        // Hides both the tips dialog and the inline loading tips view.
        tipsManager.hide();
        loadingTips.hide();
    }

    @Override
    public void setPageingLvVisiable(int visiable) {
        listView.setVisibility(visiable);
    }

    private void handleItemList(String itemListId) {
    }

    @Override
    public void showForumTopic(Activity2 action, final ForumTopicModel mForumTopicModel, final TopicDetailData topicData) {
        // Without an activity the action container is hidden. With one it is shown in place of the
        // admirers row, the send bar is bound, and the forum name is shown only when the
        // activity's fid parses to a number above 0.
        if (action == null) {
            headerView.actionContainer.setVisibility(View.GONE);
        } else {
            headerView.actionContainer.setVisibility(View.VISIBLE);
            headerView.zanPersonView.setVisibility(View.GONE);

            if (mForumTopicModel != null) {
                listView.setVisibility(View.VISIBLE);
            }
            showTopicReply(mForumTopicModel, topicData);
            if (NumberUtils.parseIntSafe(action.getFid()) > 0) {
                headerView.forumNameView.setVisibility(View.VISIBLE);
            } else {
                headerView.forumNameView.setVisibility(View.GONE);
            }
            headerView.bindActions(this, action);
        }
    }

    private void initSendView(View contentView) {
        sendView = (SendView) contentView.findViewById(R.id.sendView);
    }

    @Override
    public void showTopicReply(ForumTopicModel topic, final TopicDetailData topicData) {
        // With a null topic the send bar keeps its previous binding, and none of the callbacks
        // below are attached.
        if (topic != null) {
            sendView.bind(topic, new SendView.SendViewListener() {
                @Override
                public void onAdmired(int count) {
                    // After an admire, the admirers row is rebound with the new count; after a
                    // cancel, the current user is added first and the count text updated.
                    headerView.zanPersonView.bindPersons(topicData.getAdmire_users(), count);
                    headerView.zanPersonView.setNumText(count + "人赞过");
                }

                @Override
                public void onAdmireCanceled(int count) {
                    headerView.zanPersonView.addPersonFirst(topicData.getAdmire_users(), UserPrefs.getUserInfo(getActivity()));
                    headerView.zanPersonView.setNumText(count + "人赞过");
                }

                @Override
                public void onMessage(String content, boolean b) {
                    tipsManager.showMessage(content, false);
                }

                @Override
                public void onFailed() {
                    tipsManager.showNetError();
                }

                @Override
                public void onCommentClicked() {
                    // Scrolls to the first reply (position 1). When the list already shows its
                    // last item, it scrolls only if the first visible position is above 1. For
                    // example, with 20 items, last visible 19 and first visible 15 it scrolls;
                    // with first visible 1 it stays. The toast shows in every case.
                    if (layoutManager.findLastVisibleItemPosition() == topicAdapter.getItemCount() - 1) {
                        if (layoutManager.findFirstVisibleItemPosition() > 1) {
                            listView.scrollToPosition(1);
                        }
                    } else {
                        listView.scrollToPosition(1);
                    }
                    ToastUtils.showToastNearTop(getActivity(), "已成功达到沙发楼层");
                }

                @Override
                public void onShareClicked() {
                    showShareDialog(topicData);
                }

                @Override
                public void onReplyRequested(final String forumId, final String content, final int message) {
                    // A reply sent from the send bar requires a login, after which the presenter
                    // sends the given id and content with 0.
                    LoginHelper.requireLogin(getActivity(), new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            presenter.sendReply(forumId, content, 0);
                        }
                    });
                }
            });
        }
    }


    @Override
    public void setUsers(Map<String, UserInfo> users) {
        if (topicAdapter != null) {
            // Entries are merged into the adapter's user map; Map.putAll overwrites users whose
            // key already exists.
            topicAdapter.getUserInfoMap().putAll(users);
        }
    }

    @Override
    public void showUserTopic(String next, UserInfo uinfo, ForumTopicModel topic) {
        topicAdapter.addTopicForUser(next, uinfo, topic);
    }

    @Override
    public void showLoading() {
        // Turns the load-more view into a fixed footer with its text; stopRefresh removes the
        // footer and hides the view, and showContent sets a "tap to reload" footer.
        loadMoreView.setFooterText("暂无内容", true);
    }

    @Override
    public void stopRefresh() {
        loadMoreView.removeFooter();
        loadMoreView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        loadMoreView.setFooterText("点击重新加载", true);
    }

    @Override
    public void onLoadFinished() {
        if (topicAdapter != null) {
            // The list is cleared before the ad row is appended, so after this call the ad row is
            // the only item.
            topicAdapter.clearAll();
        }
        topicAdapter.appendItem(dataModel);
    }

    @Override
    public void showReply(ReplyToMeModel reply) {
        // Removes the given reply from the list, for example after it has been deleted.
        topicAdapter.removeItem(reply);
    }

    @Override
    public void setReplies(Map<String, ReplyToMeModel> map) {
        if (map != null && topicAdapter != null) {
            // A null map is ignored; otherwise the adapter's replies are set from it.
            topicAdapter.setReplies(map);
        }
    }


    @Override
    public void showDialog(ItemList pagerType) {
        // Appends every item of the given list to the adapter.
        topicAdapter.addAllItems(pagerType);
    }

    @Override
    public void scrollToPosition(int index) {
        listView.scrollToPosition(index);
    }

    @Override
    public void showSubtitle(String content) {
        tipsManager.showFailure(content);
    }

    @Override
    public void onRequestFailed() {
        tipsManager.showNetError();
    }

    /**
     * Every reply reload goes through here, with the current sortMode read at call time. The load
     * types used in this class are 2 (view toggle), 4 (load more), 5 (sort toggle) and 6 (page
     * jump); every call here passes a null floorId.
     */
    private void requestAdminAction(int mode, int type, String floorId) {
        presenter.loadReplies(type, sortMode, floorId, mode);
    }

    @Override
    protected boolean needsReceiver(IntentFilter filter) {
        // Adds five actions to the filter: reply, login success, end of reply sending, topic move
        // and topic update; onReceiveBroadcast handles four of them.
        filter.addAction("receiver_type_reply");
        filter.addAction("receiver_login_success");
        filter.addAction("action_send_reply_end");
        filter.addAction("action_topic_move");
        filter.addAction("action_update_topic");
        return true;
    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        // After a login or a topic update, the topic is reloaded with load type 3 so the view
        // reflects the new state.
        if (TextUtils.equals(intent.getAction(), "receiver_login_success")) {
            presenter.loadTopic(topicId, "0", "1", 3, lcId, viewMode, sortMode);
        } else if (TextUtils.equals(intent.getAction(), "action_send_reply_end")) {
            // A finished reply arrives as parcelable extras and a user bundle and is handed to the
            // presenter. The send bar hint is reset, and the stored post count is raised by one;
            // for example a stored "4" becomes "5".
            ReplyToMeModel reply = intent.getParcelableExtra("topics_model");
            ForumTopicModel topic = intent.getParcelableExtra("reply_topic_model");
            Bundle userBundle = intent.getBundleExtra("reply_user_model");
            ReplyToMeModel quote = intent.getParcelableExtra("reply_quote_model");
            presenter.onReplyRestored(reply, topic, userBundle, quote);
            sendView.setHint(" 回复楼主");
            int replyCount = NumberUtils.parseIntSafe(UserPrefs.getStringPref(getActivity(), UserPrefs.postsKey)) + 1;
            UserPrefs.putStringPref(getActivity(), UserPrefs.postsKey, String.valueOf(replyCount));
        } else if (TextUtils.equals(intent.getAction(), "action_topic_move")) {
            // A moved topic no longer belongs here, so the host is closed.
            getActivity().finish();
        } else if (TextUtils.equals(intent.getAction(), "action_update_topic")) {
            presenter.loadTopic(topicId, "0", "1", 3, lcId, viewMode, sortMode);
        }
    }

    @Subscribe
    public void onEvent(ParamBuilder event) {
        // 3000 marks the topic as favorited. 3004 carries a new activity id; values below 0,
        // including the default -1 for a missing key, are ignored, and any other value becomes
        // actId and reloads the activity.
        switch (event.type) {
            case 3000:
                presenter.markFavorited(1);
                break;
            case 3004: {
                int id = event.extras.getInt("act_id", -1);
                if (id >= 0) {
                    actId = String.valueOf(id);
                    presenter.loadActivityId(actId, "0", "1", lcId, viewMode, sortMode);
                }
                break;
            }
            case 3006:
                if (event.extras.getLong("change_action_time", 0L) != 0L) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requires a login, then submits the selected options as a vote on this topic.
     */
    private void submitPhotoList(final ArrayList<String> selected) {
        LoginHelper.loginThen(getActivity(), true, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                presenter.submitVote(selected, topicId);
            }
        });
    }

    private void updateTopicInfo() {
        // Skipped once the fragment is detached, so the presenter is not asked to update views
        // without an activity.
        if (getActivity() != null) {
            presenter.updateTopicInfo();
        }
    }

    private void doTopicManage(String content, int option, int flag) {
        isActivityTopic();
        // Hands the confirmation text, the menu option value and the topic's status flag, with the
        // current ids and modes, to the presenter.
        presenter.showModeratorDialog(content, option, flag, topicId, forumId, lcId, viewMode, sortMode);
    }

    public void requestTopicManage(String tid) {
        // Asynchronous Retrofit call; the callback arrives after this method returns, so it checks
        // that the activity still exists and is not finishing.
        forumApi.checkTopicEditable(tid).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Code 1 allows editing: item 0 opens the detail through the presenter and
                    // item 1 confirms and deletes via deleteActivity(0, null). Any other code
                    // shows the server's message.
                    if (result.getCode() == 1) {
                        final ChoiceDialog editMenu = ForumMenus.createEditOptions(getActivity(), false);
                        editMenu.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                switch (index) {
                                    case 0:
                                        presenter.showDetail();
                                        break;
                                    case 1:
                                        ForumMenus.createConfirmDialog(getActivity(), "是否确定删除该话题?", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                presenter.deleteActivity(0, null);
                                            }
                                        }).show();
                                        break;
                                    default:
                                        break;
                                }
                                editMenu.dismiss();
                            }
                        });
                        editMenu.show();
                    } else {
                        tipsManager.showMessage(result.getMsg(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                // Transport failures show a network error tip.
                tipsManager.showNetError();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean addressEmpty = false;
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored for every request
        // code.
        if (resultCode == -1) {
            if (REQUEST_PHOTO == requestCode) {
                ArrayList photos = data.getParcelableArrayListExtra("tag_need_photo_model_list");
                presenter.setReplyImages(photos);
                topicAdapter.notifyDataSetChanged();
            } else if (REQUEST_INPUT_TEXT == requestCode) {
                if (data != null) {
                    String content = data.getStringExtra("result_tag_content");
                    sendView.setInputEtText(NumberUtils.nullToEmpty(content));
                }
            } else if (REQUEST_REFRESH == requestCode) {
                presenter.loadActivityDetail(actId, 3, "0", "1", lcId, viewMode, sortMode);
            } else if (REQUEST_LOCATION == requestCode) {
                String address = data.getStringExtra("location_addr");
                double lat = data.getDoubleExtra("location_lat", 0.0);
                double lng = data.getDoubleExtra("location_lng", 0.0);
                String city = data.getStringExtra("location_city");
                String cityCode = data.getStringExtra("location_city_code");
                if (locationModel != null) {
                    locationModel.setLocation(address);
                    locationModel.setA_lat(String.valueOf(lat));
                    locationModel.setA_lng(String.valueOf(lng));
                    locationModel.setCityCode(cityCode);
                    locationModel.setCity(city);
                    // An empty address shows a fixed placeholder text.
                    headerView.actionContainer.setActionAddressViewContent(NumberUtils.defaultIfEmpty(address, "地址还在纠结中"));
                }
                // The address counts as empty when there is no location model, or when latitude
                // and longitude are both empty or zero and the location text is empty. For
                // example, lat "0.0", lng "0.0" and a null address give true.
                if (locationModel != null) {
                    if (NumberUtils.isEmptyOrZero(locationModel.getA_lat()) && NumberUtils.isEmptyOrZero(locationModel.getA_lng())
                            && TextUtils.isEmpty(locationModel.getLocation())) {
                        addressEmpty = true;
                    }
                } else {
                    addressEmpty = true;
                }
                headerView.actionContainer.setAddressEmpty(addressEmpty);
            } else if (REQUEST_SHARE != requestCode && REQUEST_ADMIN == requestCode) {
                // An admin result reloads the topic with load type 0.
                presenter.loadTopic(topicId, "0", "1", 0, lcId, viewMode, sortMode);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (headerView != null) {
            // The header video is detached first, and the root layout is removed from any parent
            // it still has, before the ads are released and super runs.
            headerView.detachVideo();
        }
        if (rootLayout != null && rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
        adView.onDestroy();

        topicAdapter.releaseAds();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (headerView != null) {
            // Releases the header views, the marquee, both share presenters, the adapter items,
            // the share helper and the soft-keyboard listener. The EventBus unregister here
            // matches the register in onCreate.
            headerView.removeAllViews();
        }
        if (headerView != null && headerView.getAdMarqueeView() != null) {
            headerView.getAdMarqueeView().onDestroy();
        }
        if (replyShareDialog != null) {
            replyShareDialog.release();
        }
        if (shareDialog != null) {
            shareDialog.release();
        }
        if (topicAdapter != null) {
            topicAdapter.clearAll();
        }
        if (actionHelper != null) {
            actionHelper.dismissShare();
        }
        if (rootLayout != null) {
            rootLayout.clearSoftListener();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindUserName(TextView view, UserInfo info) {
        // Delegates to the presenter, which fills the name view from the user info.
        presenter.bindUserInfo(view, info);
    }

    private boolean isActivityTopic() {
        // Whether the loaded item is an activity is decided by the presenter, not by handleType.
        return presenter.isActivityTopic();
    }

    @Override
    public void updateTopic(ForumTopicModel topicModel) {
        // Posts event type 3002 with the topic id, the send bar's comment count and the topic's
        // admire count. onEvent here has no case for 3002, so this fragment ignores its own event.
        ParamBuilder builder = new ParamBuilder();
        builder.setType(3002);
        Bundle bundle = new Bundle();
        bundle.putString("reply_news_list_item_topicid", topicId);
        bundle.putString("reply_news_count", sendView.getCommentCount());
        bundle.putString("reply_album_zan", topicModel.getAdmires());
        builder.setExtras(bundle);
        EventBus.getDefault().post(builder);
    }

    @Override
    public void shareContent(String topicId, String authorId, String postId, int pos) {
        // Opens the report options for the post and author at the given position.
        actionHelper.showReportOptions(postId, authorId, null, pos);
    }

    @Override
    public void setHint(String id) {
        // Opens the admirers list screen with the given id under "tag_forum_id".
        Intent intent = new Intent(getActivity(), TopicZanListActivity.class);
        intent.putExtra("tag_forum_id", id);
        startActivity(intent);
    }

    @Override
    public void setCountPage(int countPage) {
        // Keeps the page-jump dialog's page range in step with the presenter; setCurrentPage does
        // the same for the selected page.
        pageJumpDialog.setMaxPage(countPage);
    }

    @Override
    public void onReplyClick(TopicDetailData topicData) {
        if (courierClient != null) {
            // The topic is sent to the send screen as Gson JSON; with no user data the upload
            // limit is 0.
            String topicJson = new Gson().toJson(topicData.getTopic());
            int maxUploadCount = topicData.getUser() != null ? topicData.getUser().getMaxUploadPic() : 0;
            courierClient.enterForumSendTopicActivity(ForumSingleTopicFragment.this, topicJson, maxUploadCount);
        }
    }

    @Override
    public void showUserInfo(String key, UserInfo uinfo) {
        if (topicAdapter != null) {
            // Stores or replaces one user in the adapter's map under the given key.
            topicAdapter.getUserInfoMap().put(key, uinfo);
        }
    }

    @Override
    public void showUserReply(String next, ReplyToMeModel r) {
        if (topicAdapter != null) {
            // Adds the reply under the given key in the adapter.
            topicAdapter.putReply(next, r);
        }
    }

    @Override
    public void showReplyAt(ReplyToMeModel mReplyToMeModel, int index) {
        // Index 0 replaces the matching item; any other index inserts the reply at the top, so the
        // value is only compared with zero.
        if (index == 0) {
            topicAdapter.replaceItem(mReplyToMeModel);
        } else {
            topicAdapter.insertItem(mReplyToMeModel, 0);
        }
    }

    @Override
    public void bindHeader(TextView nicknameRole, UserInfo userInfo, ForumModel model) {

        if (userInfo != null) {
            // The role label shows only when user info exists, the forum has auth 1 and the user
            // number is non-empty. For example, auth 1 with prefix "A" and number "12" shows "A12"
            // in blue; auth 0 hides it.
            if (model == null || model != null && model.getAuth() != 1 || TextUtils.isEmpty(userInfo.getNo())) {
                nicknameRole.setVisibility(View.GONE);
            } else {
                nicknameRole.setVisibility(View.VISIBLE);
                nicknameRole.setText(userInfo.getPrefix() + userInfo.getNo());
                nicknameRole.setTextColor(getResources().getColor(R.color.clforum_dan_blue));
            }
        } else {
            nicknameRole.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // Ends the pull-to-refresh animation.
        refreshLayout.refreshComplete();
    }

    @Override
    public void updateItem(final TopicDetailData model, int checkedItem, final int flag) {

        // Value 1 builds the thread menu with the local admin flag and sub-manager power 0. Value
        // 4 builds it with admin false and the topic's sub-manager power. Any other value keeps
        // the previous menu, or none. Bit 4 of topic_status and an if_flooding of "1" also shape
        // the menu.
        switch (checkedItem) {
            case 1:
                moreOptionsDialog = ForumMenus.createThreadMenu(getActivity(), model.getUser().getUid(),
                        flag, model.getUser().getIs_ban(), ForumPermissionUtils.isAdmin(getActivity()), 0,
                        model.getForum().getAuth(), (model.getTopic().getTopic_status() & 4) == 4,
                        "1".equals(model.getForum().getIf_flooding()));
                break;
            case 4:
                moreOptionsDialog = ForumMenus.createThreadMenu(getActivity(), model.getUser().getUid(),
                        flag, model.getUser().getIs_ban(), false, model.getTopic().getSon_manager_power(),
                        model.getForum().getAuth(),
                        (model.getTopic().getTopic_status() & 4) == 4,
                        "1".equals(model.getForum().getIf_flooding()));
                break;
            default:
                break;
        }

        if (moreOptionsDialog != null) {
            moreOptionsDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // The item's value, not its position, selects the action. Bits of flag turn a
                    // confirmation into its undo form: bit 1 for option 1, bit 8 for option 2 and
                    // 0x20 for option 7. For example, flag 9 gives the undo text for both options
                    // 1 and 2.
                    int option = moreOptionsDialog.getItemValue(index);
                    String content = isActivityTopic() ? "活动" : "话题";
                    switch (option) {
                        case 1:
                            String value = "确定置顶?";
                            if ((flag & 1) > 0) {
                                value = "确定取消置顶?";
                            }
                            doTopicManage(value, option, flag);
                            break;
                        case 2:
                            value = "确定加精?";
                            if ((flag & 8) > 0) {
                                value = "确定取消加精?";
                            }
                            doTopicManage(value, option, flag);
                            break;
                        case 3:
                            value = "确定推荐为驰程精选?";
                            doTopicManage(value, option, flag);
                            break;
                        case 4:
                            value = "确定删除此" + content + "?";
                            // When bit 4 of flag is set, option 4 does nothing.
                            if ((flag & 4) > 0) {
                                break;
                            }
                            doTopicManage(value, option, flag);
                            break;
                        case 7:
                            if ((flag & 0x20) > 0) {
                                value = "确定取消锁定" + content + "?";
                            } else {
                                value = "确定锁定" + content + "?";
                            }
                            doTopicManage(value, option, flag);
                            break;
                        case 5:
                            // Option 5 bans an author whose is_ban is 0 and lifts the ban
                            // otherwise.
                            if (model.getUser().getIs_ban() == 0) {
                                doTopicManage("确定删除并关小黑屋?", option, flag);
                            } else {
                                doTopicManage("取消关闭小黑屋?", option, flag);
                            }
                            break;
                        case 9:
                            if (courierClient != null) {
                                String topicJson = new Gson().toJson(model.getTopic());
                                int maxUploadCount = model.getUser() != null ? model.getUser().getMaxUploadPic() : 0;
                                // Raises the upload limit to at least 9; for example 3 becomes 9
                                // and 12 stays 12.
                                maxUploadCount = Math.max(maxUploadCount, 9);
                                courierClient.enterForumSendTopicActivity(ForumSingleTopicFragment.this, topicJson, maxUploadCount);
                            }
                            break;
                        case 11:
                            // Option 11 shows a prompt to open the full community app.
                            DratetiaAppLauncher.openDratetiaApp(getActivity(), "更多功能，请下载安装驰程社区，一切精彩尽在驰程！", null);
                            break;
                        case 12:
                            // The option 12 text depends on bit 4 of topic_status, the same bit
                            // used when the menu was built.
                            if ((model.getTopic().getTopic_status() & 4) == 4) {
                                doTopicManage("确定移出闲聊区吗?", option, flag);
                            } else {
                                doTopicManage("确定移到闲聊区吗?", option, flag);
                            }
                            break;
                        default:
                            break;
                    }
                    // The menu closes after any option, including option 4 when it is skipped.
                    moreOptionsDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void setCurrentPage(int currentPage) {
        pageJumpDialog.setCurrentPage(currentPage);
    }

    public TopicDetailPresenter getPresenter() {
        // Builds a new presenter with a fresh set of request objects on each call; onCreateView
        // keeps the result in presenter.
        return new TopicDetailPresenter(getActivity(), this, new PostListRequest(),
                new ForumDetailRequest(), new TopicRequest(), new ListRequest(),
                new PageRequest(), new CommentRequest(), new VoteRequest(), new ForumInfoRequest(), new FavoriteRequest(),
                new DeleteRequest(), new CreateRequest(), new PostRequest());
    }

    @Override
    public void setFollowed(String content, boolean flag) {
        // Shows the text through the tips dialog with the given flag.
        tipsManager.showMessage(content, flag);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setDescription(String id) {
        // Opens the information detail screen for the id and closes this host.
        InformationDetailActivity.start(getActivity(), null, id);
        getActivity().finish();
    }

    /**
     * Row callbacks from the adapter. The field is set when the fragment is constructed, so it is
     * ready when initRecyclerView hands it to the adapter.
     */
    ReplyActionListener topicListener = new ReplyActionListener() {
        @Override
        public void onBindExtra(final ReplyToMeModel reply, final ReplyViewHolder vh) {

            // Each bound row gets the author's name from the adapter's user map, and its
            // right-side view forwards taps to onReplyClick.
            UserInfo info = topicAdapter.getUserInfo(reply.getUid());

            bindUserName(vh.userInfoView.nameView, info);

            vh.rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topicListener.onReplyClick(v, reply);
                }
            });
        }

        @Override
        public void onReplyClick(View v, ReplyToMeModel reply) {

            // Selecting a reply clears needRefresh and lets the presenter act on it in the current
            // view mode.
            needRefresh = false;
            presenter.selectReply(reply, viewMode);
        }

        @Override
        public void onAdmireClick(final View v, final ReplyToMeModel reply) {

            lastActionType = TYPE_LZ;

            LoginHelper.loginThen(getActivity(), true, new LoginHelper.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    int scaleAnim = R.anim.clforum_forum_zan_scale_fade_anim;
                    // When the presenter does not treat the tap as accepting an answer, the admire
                    // request goes out at once (favoriteTopic if already admired, lockTopic
                    // otherwise) while the scale animation plays.
                    if (!presenter.tryAcceptAnswer(reply)) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), scaleAnim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Only if the view still has the animation: the admire counts are
                                // normalized and the state toggled (admired 1 sends 0, otherwise
                                // 1); the list is then redrawn and the animation cleared.
                                if (v.getAnimation() != null) {
                                    presenter.normalizeAdmires();
                                    if (reply.getAdmired() == 1) {
                                        presenter.updateAdmire(0);
                                    } else {
                                        presenter.updateAdmire(1);
                                    }
                                    topicAdapter.notifyDataSetChanged();
                                    v.clearAnimation();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        v.startAnimation(anim);
                        if (reply.getAdmired() == 1) {
                            presenter.favoriteTopic(reply.getPid());
                        } else {
                            presenter.lockTopic(reply.getPid(), getActivity());
                        }
                    }
                }
            });

        }

        @Override
        public void onDeleteClick(View view, final ReplyToMeModel r, final UserInfo userInfo) {

            LoginHelper.loginThen(getActivity(), true, new LoginHelper.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    // Deletion requires a login and a confirm; the loading tip stays until the
                    // presenter reports back.
                    DialogFactory.create(getActivity()).setMessage("确定删除吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tipsManager.showLoading("正在提交");
                            presenter.deleteReply(r);
                        }
                    }).show();
                }
            });

        }

        @Override
        public void onImageClick(int index, ReplyViewHolder view, ReplyToMeModel r) {
            // The reply is stored on the presenter so that the REQUEST_PHOTO result can be applied
            // to it; the image list is copied into a new ArrayList before it is put into the
            // intent.
            presenter.setCurrentReply(r);

            Intent intent = new Intent(getActivity(), ForumShowPhotoActivity.class);
            intent.putParcelableArrayListExtra("tag_need_photo_model_list", new ArrayList<>(r.getImg()));
            intent.putExtra("tag_need_photo_current_index", index);
            startActivityForResult(intent, REQUEST_PHOTO);
        }

        @Override
        public void onManagerClick(View view, final ReplyToMeModel r, final UserInfo userInfo) {
            // Requires a login, then lets the presenter show the manager menu for this reply and
            // its author.
            LoginHelper.loginThen(getActivity(), true, new LoginHelper.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    presenter.showReplyMenu(getActivity(), userInfo, r);
                }
            });
        }
    };

}
