/*
 * Shows one category's feed of thread cards in a RecyclerView inside a pull-to-refresh frame, with
 * an optional banner row, a block of pinned cards, rotating ad rows, a load-more footer and one
 * shared inline video player. When the page first becomes visible, it shows cards cached in
 * TopicDao, shows the banner stored in OperationPrefs and requests the pinned cards.
 * RefreshRunnable then may start an automatic refresh, and the pull handler routes it to
 * refreshTopics or pullRefreshTopics. Insert positions are computed from the sizes of headerItems
 * and topicItems plus the ad constants. pagingPos carries the server cursor from refreshes into
 * loadMoreTopics.
 */
package com.dratetia.libraries.clforum.information;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.api2.PromotionApi;
import com.dratetia.libraries.clforum.common.Constants;
import com.dratetia.libraries.clforum.db.TopicDao;
import com.dratetia.libraries.clforum.param.ParamHolder;
import com.dratetia.libraries.clforum.information.adapter.ForumInformationAdapter;
import com.dratetia.libraries.clforum.information.adapter2.HeaderRow;
import com.dratetia.libraries.clforum.information.rows.AdRow;
import com.dratetia.libraries.clforum.information.rows.BaseInfoAdapter;
import com.dratetia.libraries.clforum.information.rows.BigVideoRow;
import com.dratetia.libraries.clforum.information.rows.FiveImageRow;
import com.dratetia.libraries.clforum.information.rows.InfoListAdapter;
import com.dratetia.libraries.clforum.information.rows.SmallVideoRow;
import com.dratetia.libraries.clforum.information.rows.SpaceRow;
import com.dratetia.libraries.clforum.information.rows.StickRow;
import com.dratetia.libraries.clforum.information.rows.ThreeImageRow;
import com.dratetia.libraries.clforum.information.rows.TiziRow;
import com.dratetia.libraries.clforum.information.rows.TwoImageRow;
import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.ListResponse;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.model.ad.AdInfo;
import com.dratetia.libraries.clforum.model.ad.AdJump;
import com.dratetia.libraries.clforum.model.ad.AdModel;
import com.dratetia.libraries.clforum.model.ad.InfoModel;
import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.util.prefs.RefreshTimePrefs;
import com.dratetia.libraries.clforum.pullrefresh.PullRefreshHeader;
import com.dratetia.libraries.clforum.widget.LoadingDataTipsView;
import cn.branonex.chelunheadline.utils.ptr.DratetiaPtrRefresh;
import com.dratetia.libraries.clforum.widget.video.ClVideoPlayerView;
import com.dratetia.libraries.clforum.widget.video.player.NoOpPlayerCallback;
import com.dratetia.libraries.clforum.widget.video.player.PlayerUtils;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.list.more.Loading2MoreView;
import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.time.TimeUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Listens to ViewPager page changes so the player stops when another page is selected, and
 * receives card selections from the row binders so the selected card's reply count can be updated
 * later.
 */
public class InformationListFragment extends Fragment implements ViewPager.OnPageChangeListener, InfoListAdapter.OnItemSelectedListener {
    /**
     * pagingPos starts as this null value, so comparing against it in refreshTopics tells whether
     * any cursor has arrived yet.
     */
    private static final String NO_PAGING_POS = null;
    private InfoListResponse headerData;
    private RecyclerView listView;
    /**
     * Cursor returned by the server; it is replaced only when a response carries a non-null pos,
     * and an empty value makes RefreshRunnable start a refresh.
     */
    private String pagingPos;
    private ForumInformationAdapter adapter;
    private LoadingDataTipsView tipsView;
    private ForumApi topicApi;
    private TextView tipText;

    /**
     * Filled from saved state and then from arguments, each only when the stored value is
     * positive, so a positive argument value wins.
     */
    private int cateId;
    private String cateName;
    /**
     * This fragment's page index, compared in onPageSelected to decide whether to stop the player.
     */
    private int position;

    /**
     * Arguments are read back in onCreate(), initViews() and initAdapter(); "cateName" and "top_height"
     * must be present because initViews() reads them without a fallback.
     */
    public static InformationListFragment newInstance(int cateId, String cateName, int position, float topHeight) {
        InformationListFragment fragment = new InformationListFragment();
        Bundle args = new Bundle();
        args.putInt("cateId", cateId);
        args.putString("cateName", cateName);
        args.putInt("position", position);
        args.putFloat("top_height", topHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only cateId is read back from this bundle in onCreate; cateName and topHeight are reread
        // from the arguments in initViews.
        outState.putInt("cateId", cateId);
        outState.putString("cateName", cateName);
        outState.putFloat("top_height", topHeight);
        super.onSaveInstanceState(outState);
    }

    private View rootView;
    private Loading2MoreView loadMoreView;
    /**
     * Runs the delayed RefreshRunnable and the delayed hiding of the tip text.
     */
    private Handler mHandler = new Handler();
    RefreshRunnable refreshRunnable = new RefreshRunnable();
    private long pendingTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation so the list, adapter and player are built
        // once; onDestroyView() detaches it from its old parent so it can be reattached.
        if (rootView == null) {
            // The view is inflated without a parent so it can later be added to whichever
            // container onCreateView is given.
            rootView = inflater.inflate(R.layout.clforum_fragment_info_layout, null);
            initViews();
            initAdapter();

            // If the page is already visible when its view is first built, load now; otherwise
            // setUserVisibleHint triggers the same three loads through loadIfNeeded, and the
            // shared dataLoaded flag keeps them from running twice.
            if (isVisibleToUser) {
                dataLoaded = true;
                loadCachedTopics();
                updateHeader();
                loadTopics();
            }
        }
        return rootView;
    }

    private void initAdapter() {
        adapter = new ForumInformationAdapter() {
            // 根据内容类型和显示方式选择卡片类型
            @Override
            public Class getItemClass(Object item) {
                // Each ThreadCard is mapped to a marker class that selects its binder:
                // content_type 0 with show_type 1 goes by image count, content_type 0 with any
                // other show_type uses CardAction, content_type 1 chooses by show_type, and every
                // other content type uses CardBody.
                Class clazz;
                if (item instanceof ThreadCard) {
                    ThreadCard cardModel = (ThreadCard) item;
                    if (cardModel.getContent_type() == 0) {
                        if (cardModel.getShow_type() == 1) {
                            int size = cardModel.getImgs_count();
                            // Example: imgs_count 1 or 2 gives CardFooter (TwoImageRow), 3 or more
                            // gives CardHeader (ThreeImageRow), and 0 or less gives CardBadge
                            // (FiveImageRow).
                            if (size > 0 && size < 3) {
                                clazz = ThreadCard.CardFooter.class;
                            } else if (size > 2) {
                                clazz = ThreadCard.CardHeader.class;
                            } else {
                                clazz = ThreadCard.CardBadge.class;
                            }
                        } else {
                            clazz = ThreadCard.CardAction.class;
                        }
                    } else if (cardModel.getContent_type() == 1) {
                        if (cardModel.getShow_type() == 0) {
                            clazz = ThreadCard.CardLabel.class;
                        } else {
                            clazz = ThreadCard.CardMedia.class;
                        }
                    } else {
                        clazz = ThreadCard.CardBody.class;
                    }
                } else {
                    // Items that are not ThreadCard, such as the banner, markers, ads and the
                    // footer, are resolved by the base adapter using the classes registered below.
                    clazz = super.getItemClass(item);
                }
                return clazz;
            }
        };
        listView.setAdapter(adapter);
        loadingBinder = new ListBinder();
        headerBinder = new HeaderRow();
        // Each card binder gets the category name and this fragment as its selection listener,
        // which is how onItemSelected learns the card the user opened.
        replyTopicBinder = new TiziRow(cateName, this);
        imageTopicBinder = new BigVideoRow(getActivity(), cateName, this);
        textTopicBinder = new ThreeImageRow(getActivity(), cateName, this);
        videoTopicBinder = new FiveImageRow(getActivity(), cateName, this);
        multiImageBinder = new TwoImageRow(getActivity(), cateName, this);
        singleImageBinder = new SmallVideoRow(getActivity(), cateName, this);
        // The ad row is the only binder that receives the top height passed to newInstance.
        adBinder = new AdRow(topHeight);
        // The footer view calls loadMoreTopics when the user reaches or taps it, appending the
        // next page after the current cards.
        loadMoreView = new Loading2MoreView(getActivity(), R.drawable.clforum_selector_list_item_white_gray,
                listView);
        loadMoreView.setOnMoreListener(new Loading2MoreView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }
        });
        loadingBinder.setLoadMoreView(loadMoreView);
        // Marker classes map to binders here; CardFooter and CardAction share the same TwoImageRow
        // instance, so both layouts look the same and share one click listener.
        adapter.register(ListItemType.class, loadingBinder);
        // AdJump and AdInfo are the rows that loadTopics places before and after the pinned cards.
        adapter.register(AdJump.class, new StickRow());
        adapter.register(AdInfo.class, new SpaceRow());
        adapter.register(AdModel.class, adBinder);
        adapter.register(InfoListResponse.class, headerBinder);
        adapter.register(ThreadCard.CardBody.class, replyTopicBinder);
        adapter.register(ThreadCard.CardFooter.class, multiImageBinder);
        adapter.register(ThreadCard.CardMedia.class, imageTopicBinder);
        adapter.register(ThreadCard.CardHeader.class, textTopicBinder);
        adapter.register(ThreadCard.CardBadge.class, videoTopicBinder);
        adapter.register(ThreadCard.CardAction.class, multiImageBinder);
        adapter.register(ThreadCard.CardLabel.class, singleImageBinder);
        // Each binder gets its own listener instance, but all of them act on this fragment's
        // adapter, list and player.
        imageTopicBinder.setClickListener(new InformationItemListener());
        textTopicBinder.setClickListener(new InformationItemListener());
        videoTopicBinder.setClickListener(new InformationItemListener());
        multiImageBinder.setClickListener(new InformationItemListener());
        singleImageBinder.setClickListener(new InformationItemListener());
        replyTopicBinder.setClickListener(new InformationItemListener());
    }

    /**
     * Only the card last reported through onItemSelected is updated, and only when the event's
     * name equals its tid; the event's count replaces the stored post count.
     */
    @Subscribe
    public void onEvent(ParamHolder holder) {
        if (holder != null && currentTopic != null) {
            if (TextUtils.equals(holder.getName(), currentTopic.getTid())) {
                currentTopic.setPosts(holder.getCount());
                adapter.updateItem(currentTopic);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores a positive cateId from saved state; the arguments below override it when
            // they hold a positive value.
            int cateId = savedInstanceState.getInt("cateId");
            if (cateId > 0) {
                this.cateId = cateId;
            }
        }

        if (getArguments() != null) {
            int cateId = getArguments().getInt("cateId");
            if (cateId > 0) {
                this.cateId = cateId;
            }
            position = getArguments().getInt("position");
        }
        // Created before any load, since loadCachedTopics, getInfoTids and the refresh callbacks
        // read and write this cache.
        topicCache = new TopicDao(getActivity());
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();

        // The binder is null until the view is first built; this resume pairs with the pause in
        // onStop.
        if (headerBinder != null) {
            headerBinder.onResume();
        }
    }

    /**
     * Local topic cache keyed by cateId: it feeds the first screen, supplies the ids sent with
     * refreshes and stores each page that arrives.
     */
    TopicDao topicCache;
    PromotionApi cacheService;
    /**
     * Holds the banner when one is shown (zero or one item); its size is the offset of everything
     * below the banner.
     */
    private ItemList headerItems;
    /**
     * Holds the whole pinned block including its two marker rows, so four pinned cards give a size
     * of 6.
     */
    private ItemList topicItems;

    private ListBinder loadingBinder;
    private HeaderRow headerBinder;

    private BigVideoRow imageTopicBinder;
    private ThreeImageRow textTopicBinder;
    private FiveImageRow videoTopicBinder;
    private TwoImageRow multiImageBinder;
    private SmallVideoRow singleImageBinder;
    private TiziRow replyTopicBinder;
    private AdRow adBinder;
    private float topHeight;

    private void initViews() {
        headerItems = new ItemList();
        topicItems = new ItemList();
        // Registration is paired with the unregisters in onDestroy(); since initViews() runs once per
        // instance, the subscription is not duplicated.
        EventBus.getDefault().register(this);
        // The receiver listens for the end of a reply submission and bumps the selected card's
        // post count.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(replyReceiver, new IntentFilter("action_send_reply_end"));
        topicApi = ApiFactory.create(ForumApi.class);
        cacheService = ApiFactory.create(PromotionApi.class);
        tipText = (TextView) rootView.findViewById(R.id.tips_text);
        cateName = getArguments().getString("cateName");
        topHeight = getArguments().getFloat("top_height");
        // Seeds the banner from the copy stored for this category, so updateHeader can show it
        // before the network answers.
        headerData = OperationPrefs.getBanner(getActivity(), cateName);
        listView = (RecyclerView) rootView.findViewById(R.id.info_listView);
        tipsView = (LoadingDataTipsView) rootView.findViewById(R.id.alertview);
        tipsView.hide();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ptrRefresh = (DratetiaPtrRefresh) rootView.findViewById(R.id.main_ptr_frame);
        videoPlayer = (ClVideoPlayerView) rootView.findViewById(R.id.main_video_player);
        videoPlayer.setVisibility(View.GONE);
        // Player callbacks: the start position is checked on prepare, and the shared player
        // context is released on play and reset on pause.
        videoPlayer.setAgentListener(new NoOpPlayerCallback() {
            @Override
            public void onPrepare() {
                PlayerUtils.checkStartPosition(videoPlayer);
            }

            @Override
            public void onPlay() {
                PlayerUtils.releaseContext(getActivity());
            }

            @Override
            public void onPause() {
                PlayerUtils.resetContext(getActivity());
            }
        });
        ptrRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The player tracks its card by adapter position (see onItemClick), and the
                // inserts that follow shift positions, so playback is stopped and hidden first.
                videoPlayer.stop();
                videoPlayer.release();
                videoPlayer.setVisibility(View.GONE);
                // RefreshRunnable sets needRefresh before calling autoRefresh, so automatic
                // refreshes run refreshTopics, while a manual pull logs an event, refreshes the
                // banner and runs pullRefreshTopics; the flag is cleared so the next pull takes
                // the manual path.
                if (needRefresh) {
                    needRefresh = false;
                    refreshTopics();
                } else {
                    EventTracker.logEvent(getActivity(), "101_cln_refresh", cateName);
                    updateHeader();
                    pullRefreshTopics();
                }
            }
        });

        videoPlayerRef = new WeakReference<ClVideoPlayerView>(videoPlayer);
        headerView = new PullRefreshHeader(getActivity(), new PullRefreshHeader.OffsetListener() {
            @Override
            public void onOffsetChanged(int dy) {
                // Moves the player's top margin by the header's offset so it follows the list
                // while the header is pulled; example: margin 100 and dy 20 give 120. The cast
                // requires the player's layout params to be FrameLayout params.
                if (videoPlayerRef != null && videoPlayerRef.get() != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPlayerRef.get().getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin + dy, params.rightMargin, params.bottomMargin);
                    videoPlayerRef.get().setLayoutParams(params);
                }
            }
        });
        ptrRefresh.setHeaderView(headerView);
        ptrRefresh.addPtrUIHandler(headerView);
        // Horizontal drags are left to the ViewPager instead of starting a pull.
        ptrRefresh.disableWhenHorizontalMove(true);

        // The scroll listener is removed again in onDestroy().
        scrollListener = new ClVideoPlayerView.ListScrollListener(videoPlayer, null);

        listView.addOnScrollListener(scrollListener);
    }

    /**
     * Set once the cache, banner and pinned loads have been started; shared by onCreateView and
     * loadIfNeeded.
     */
    private boolean dataLoaded;
    private boolean isVisibleToUser;
    private RecyclerView.OnScrollListener scrollListener;
    private WeakReference<ClVideoPlayerView> videoPlayerRef;

    /**
     * Requests the pinned cards; on code 1 with a non-empty list it wraps them in AdJump and
     * AdInfo rows and inserts the block right below the banner. Failures are ignored and the list
     * keeps what it shows.
     */
    private void loadTopics() {
        if (topicApi != null) {
            topicApi.fetchPinnedNews(cateId).enqueue(new Callback<DataResponse<ListResponse<ThreadCard>>>() {

                @Override
                public void onResponse(Call<DataResponse<ListResponse<ThreadCard>>> call, Response<DataResponse<ListResponse<ThreadCard>>> response) {
                    DataResponse<ListResponse<ThreadCard>> result = response.body();
                    if (result != null && result.getData() != null && result.getCode() == 1) {
                        if (result.getData().getTopic() != null && !result.getData().getTopic().isEmpty()) {
                            List<ThreadCard> topics = result.getData().getTopic();
                            topicItems.add(new AdJump());
                            topicItems.addAll(topics);
                            topicItems.add(new AdInfo());
                            // Example: with a banner shown the block starts at position 1,
                            // otherwise at 0.
                            adapter.insertItems(topicItems, headerItems.size());
                            // The ad placed among the cached cards is moved to banner size plus
                            // adInterval plus adOffset; with one banner row that is position 5.
                            if (adItem != null) {
                                adapter.removeItem(adItem);
                                adapter.insertItem(adItem, headerItems.size() + adInterval + adOffset);
                            }
                            // Pinned cards that also appear among the cached cards are removed
                            // from the adapter by matching info_tid; the cachedTopics list itself
                            // keeps them, so they are still sent in infoTids.
                            if (cachedTopics != null && !cachedTopics.isEmpty()) {
                                for (ThreadCard cardModel : topics) {
                                    for (ThreadCard card : cachedTopics) {
                                        if (TextUtils.equals(cardModel.getInfo_tid(), card.getInfo_tid())) {
                                            adapter.removeItem(card);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataResponse<ListResponse<ThreadCard>>> call, Throwable t) {

                }
            });
        }
    }

    /**
     * 显示缓存的头部内容，过期则移除，然后请求最新的头部内容
     * */
    private void updateHeader() {
        // Only the first banner entry's end_time is compared with TimeUtils.now(); an expired
        // banner is removed from headerItems and the adapter, and a valid one is inserted at
        // position 0 unless the adapter already holds it.
        if (headerData != null && headerData.getList() != null && !headerData.getList().isEmpty()) {
            if (headerData.getList().get(0).getEnd_time() < TimeUtils.now()) {
                headerItems.remove(headerData);
                adapter.removeItem(headerData);
            } else {
                if (!adapter.getItems().contains(headerData)) {
                    headerItems.clear();
                    headerItems.add(headerData);
                    adapter.insertItems(headerItems, 0);
                }
            }
        }
        // A fresh banner is requested whether or not a stored one was shown.
        loadHeaderData();
    }

    private void loadHeaderData() {
        if (cacheService != null) {
            // Sends the fixed code, the last banner update time stored for this category, and the
            // category name.
            cacheService.fetchSettings(Constants.YyCodes.yyCode3, OperationPrefs.getBannerTime(getActivity(), cateName), cateName)
                    .enqueue(new Callback<DataResponse<InfoListResponse>>() {
                        @Override
                        public void onResponse(Call<DataResponse<InfoListResponse>> call, Response<DataResponse<InfoListResponse>> response) {
                            DataResponse<InfoListResponse> result = response.body();
                            // Success here means code 0 with a non-empty list, unlike the topic
                            // endpoints which check for code 1; the activity must be attached
                            // because the prefs writes need a context.
                            if (getActivity() != null && result != null && result.getData() != null && result.getCode() == 0 && result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                                OperationPrefs.saveBannerTime(getActivity(), result.getData().getUpdated_at(), cateName);
                                OperationPrefs.saveBanner(ForumDraftHelper.getCourierClient().getContext(), result.getData(), cateName);
                                headerItems.clear();
                                headerItems.add(result.getData());
                                // A banner already on screen is replaced in place, keeping
                                // positions below it stable; otherwise the new banner is inserted
                                // at the top.
                                if (adapter.getItems().contains(headerData)) {
                                    adapter.replaceItem(headerData, result.getData());
                                } else {
                                    adapter.insertItems(headerItems, 0);
                                }
                                // Remembered so the next updateHeader and replaceItem compare
                                // against the banner now on screen.
                                headerData = result.getData();
                            }
                        }

                        @Override
                        public void onFailure(Call<DataResponse<InfoListResponse>> call, Throwable t) {

                        }
                    });
        }
    }

    private ThreadCard currentTopic;

    @Override
    public void onItemSelected(ThreadCard item) {
        currentTopic = item;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
            loadIfNeeded();
            mHandler.postDelayed(refreshRunnable, 400);
        } else {
            this.isVisibleToUser = false;
            mHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * 加载缓存、头部和列表数据
     */
    private void loadIfNeeded() {
        // The flag is set before loading, so repeated visibility changes do not reload.
        if (dataLoaded) {
            return;
        }
        dataLoaded = true;
        loadCachedTopics();
        updateHeader();
        loadTopics();
    }

    /**
     * Screen y of the list's top edge, measured on the first video click and then reused.
     */
    private int listOffsetY;

    /**
     * setItems replaces the adapter's whole content, so this has to run before updateHeader and
     * loadTopics insert the banner and pinned rows above the cards.
     */
    private void loadCachedTopics() {
        if (topicCache != null) {
            cachedTopics = topicCache.getTopics(cateId);
            if (cachedTopics != null && !cachedTopics.isEmpty()) {
                tipsView.hide();
                ItemList items = new ItemList();
                items.addAll(cachedTopics);
                // One ad goes after adInterval cards: 5 cached cards give cards 0 to 2, the ad,
                // then cards 3 and 4; exactly 3 cards get the ad appended; fewer get no ad and
                // adItem keeps its old value.
                if (items.size() > adInterval) {
                    adItem = new AdModel(getAdCount());
                    items.add(adInterval, adItem);
                } else if (items.size() == adInterval) {
                    adItem = new AdModel(getAdCount());
                    items.add(adItem);
                }
                adapter.setItems(items);
            }
        }
    }

    private List<ThreadCard> cachedTopics;
    private String infoTids;

    /**
     * Builds a comma-separated list of the cached cards' info_tid values, reloading from the cache
     * when the in-memory list is empty; if the cache returns null, infoTids keeps its previous
     * value.
     */
    private void getInfoTids() {
        if (cachedTopics == null || cachedTopics.isEmpty()) {
            cachedTopics = topicCache.getTopics(cateId);
        }
        if (cachedTopics != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cachedTopics.size(); i++) {
                ThreadCard item = cachedTopics.get(i);
                // The last id gets no trailing comma; example: ids 12, 34 and 56 give "12,34,56",
                // and an empty list gives an empty string.
                if (i == cachedTopics.size() - 1) {
                    builder.append(item.getInfo_tid());
                } else {
                    builder.append(item.getInfo_tid() + ",");
                }
            }
            infoTids = builder.toString();
        }
    }

    private boolean isLoading;

    /**
     * Fetches the newest cards with the current cursor and the cached ids, passing 1 where
     * loadMoreTopics passes 0.
     */
    private void refreshTopics() {
        // isLoading keeps onPause() and RefreshRunnable from finishing the pull animation while this
        // request is in flight.
        isLoading = true;
        getInfoTids();
        topicApi.fetchNewsList(pagingPos, 1, cateId, infoTids).enqueue(new Callback<DataResponse<ListResponse<ThreadCard>>>() {
            @Override
            public void onResponse(Call<DataResponse<ListResponse<ThreadCard>>> call, Response<DataResponse<ListResponse<ThreadCard>>> response) {
                if (getActivity() != null) {
                    // Records the refresh time that RefreshRunnable compares against its one-hour
                    // threshold.
                    RefreshTimePrefs.saveLastMTime(getActivity(), cateId);
                }
                isLoading = false;
                // The pull animation is finished on every response, successful or not.
                ptrRefresh.refreshComplete();
                tipsView.hide();
                DataResponse<ListResponse<ThreadCard>> result = response.body();
                if (result != null && result.getCode() == 1 && result.getData() != null && result.getData().getTopic() != null) {
                    List<ThreadCard> topics = result.getData().getTopic();
                    if (topics != null && !topics.isEmpty()) {
                        for (ThreadCard card : topics) {
                            // Each card's read state is filled in from the cache before it is
                            // shown.
                            topicCache.loadReadStatus(card);
                        }
                        ItemList list = new ItemList();
                        list.addAll(topics);
                        // Checks whether an ad sits in the fixed slot at banner plus adOffset plus
                        // adInterval; the size check keeps getItem in range. Example: with one
                        // banner row the slot is position 5 and the adapter needs more than 5
                        // items.
                        boolean withAd = adapter.getItems().size() > (headerItems.size() + adOffset + adInterval) ? adapter.getItem(headerItems.size() + adOffset + adInterval) instanceof AdModel : false;
                        // New cards go right after the banner and the pinned block, one further
                        // down when the slot holds an ad; example: banner 1, pinned block 6 and an
                        // ad give position 8.
                        adapter.insertItems(list, (withAd ? 1 : 0) + (headerItems.size() + topicItems.size()));
                        // With three or more new cards a fresh ad with the next rotation index is
                        // added; topicItems.size() - adStartIndex is the number of pinned cards,
                        // since the block adds two marker rows.
                        if (topics.size() >= 3) {
                            adItem = new AdModel(getAdCount());
                            if (topicItems.size() - adStartIndex > adInterval) {
                                adapter.insertItem(adItem, headerItems.size() + adOffset + adInterval);
                            } else {
                                // Example: no banner and no pinned block give 0 + 0 + 3 = 3;
                                // banner 1 and two pinned cards (block size 4) give 1 + 2 + 3 = 6.
                                adapter.insertItem(adItem, headerItems.size() + (topicItems.size() == 0 ? 0 : adStartIndex) + adInterval);
                            }
                        }
                        // Scrolls back to the top so the new cards are visible.
                        listView.scrollToPosition(0);
                        topicCache.saveTopics(cateId, topics);
                    }

                    if (result.getData().getPos() != null) {
                        pagingPos = result.getData().getPos();
                    }
                } else {
                    // The empty view is shown only when no cursor has arrived yet and the adapter
                    // holds nothing.
                    if (pagingPos == NO_PAGING_POS && adapter.getItems().isEmpty()) {
                        tipsView.showEmpty("暂无内容", R.drawable.clforum_alert_history);
                    }
                    if (result != null && result.getData() != null && result.getData().getPos() != null) {
                        pagingPos = result.getData().getPos();
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<ListResponse<ThreadCard>>> call, Throwable t) {
                isLoading = false;
                ptrRefresh.refreshComplete();
                // A network failure replaces the list area with the error view.
                tipsView.showNetError();
            }
        });
    }

    /**
     * 根据label id，加载更多
     */
    private void loadMoreTopics() {
        // Reuses the ids built by an earlier refresh and rebuilds them only when none are stored.
        if (TextUtils.isEmpty(infoTids)) {
            getInfoTids();
        }
        topicApi.fetchNewsList(pagingPos, 0, cateId, infoTids).enqueue(new Callback<DataResponse<ListResponse<ThreadCard>>>() {
            @Override
            public void onResponse(Call<DataResponse<ListResponse<ThreadCard>>> call, Response<DataResponse<ListResponse<ThreadCard>>> response) {
                DataResponse<ListResponse<ThreadCard>> result = response.body();
                // Responses with any other code leave the footer as it is.
                if (result != null && result.getCode() == 1) {
                    if (!(result.getData() == null && result.getCode() == 1) && result.getData().getTopic() != null && !result.getData().getTopic().isEmpty()) {
                        List<ThreadCard> topics = result.getData().getTopic();
                        if (topics != null && !topics.isEmpty()) {
                            for (ThreadCard card : topics) {
                                topicCache.loadReadStatus(card);
                            }
                            ItemList list = new ItemList();
                            list.addAll(topics);
                            // One rotation index per page; example: 10 cards put the ad at index
                            // 3, exactly 3 cards append it, and 2 cards get none.
                            int adCount = getAdCount();
                            if (topics.size() > adInterval) {
                                list.add(adInterval, new AdModel(adCount));
                            } else if (topics.size() == adInterval) {
                                list.add(new AdModel(adCount));
                            }
                            // The page goes below the cards already shown.
                            adapter.addItems(list);
                            // The page is cached so it appears again on the next start.
                            topicCache.saveTopics(cateId, topics);
                        }

                        // The cursor advances so the next load-more request asks for the following
                        // page.
                        if (result.getData().getPos() != null) {
                            pagingPos = result.getData().getPos();
                        }

                        if (result.getData() != null && result.getData() != null) {
                            loadMoreView.showViewMore(false);
                        } else {
                            loadMoreView.showNoMore();
                        }
                    } else {
                        // An empty page ends paging by switching the footer to its no-more state.
                        loadMoreView.showNoMore();
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<ListResponse<ThreadCard>>> call, Throwable t) {
                // The retry text is set only when the adapter holds more than one item and the
                // footer is not already in its no-more state.
                if (adapter.getItemCount() - 1 != 0) {
                    if (!loadMoreView.isNoMore()) {
                        loadMoreView.setFooterText("点击重新加载", true);
                    }
                }
            }
        });
    }

    private DratetiaPtrRefresh ptrRefresh;
    private ClVideoPlayerView videoPlayer;
    private PullRefreshHeader headerView;

    /**
     * 列表下拉时，刷新最新列表
     */
    private void pullRefreshTopics() {
        // Clears the stored last-seen tid and the binders' marker before requesting unread cards,
        // so no old marker remains if the request fails.
        isLoading = true;
        RefreshTimePrefs.saveLastTime(getActivity(), cateId, null);
        setTidOnBinders((String) null);
        topicApi.fetchUnreadNews(cateId).enqueue(new Callback<DataResponse<ListResponse<ThreadCard>>>() {

            @Override
            public void onResponse(Call<DataResponse<ListResponse<ThreadCard>>> call, Response<DataResponse<ListResponse<ThreadCard>>> response) {
                if (getActivity() != null) {
                    RefreshTimePrefs.saveLastMTime(getActivity(), cateId);
                }
                isLoading = false;
                ptrRefresh.refreshComplete();
                tipsView.hide();
                DataResponse<ListResponse<ThreadCard>> result = response.body();
                if (result != null && result.getCode() == 1) {
                    // The empty view appears only when nothing is shown and the server sent no
                    // data.
                    if (adapter.getItems().isEmpty() && result.getData() == null) {
                        tipsView.showEmpty("暂无数据", R.drawable.clforum_alert_history);
                    }

                    // No data means nothing new; the short tip is shown instead of changing the
                    // list.
                    if (result.getData() == null) {
                        showTip("暂无更新，休息一会儿");
                    } else {
                        List<ThreadCard> topics = result.getData().getTopic();
                        if (topics != null && !topics.isEmpty()) {
                            if (topics.size() > 0) {
                                // Same ad-slot check as refreshTopics, used to find the first card
                                // below the banner, pinned block and ad slot, which is the newest
                                // card shown before this insert.
                                boolean withAd = adapter.getItems().size() > (headerItems.size() + adOffset + adInterval) ? adapter.getItem(headerItems.size() + adOffset + adInterval) instanceof AdModel : false;
                                Object lastItem = adapter.getItem((withAd ? 1 : 0) + (headerItems.size() + topicItems.size()));
                                if (lastItem instanceof ThreadCard) {
                                    ThreadCard card = (ThreadCard) lastItem;
                                    final String tid = card.getTid();
                                    if (getActivity() != null) {
                                        // That card's tid becomes the stored boundary, and every
                                        // card binder receives it so the row for that card can be
                                        // drawn differently; onLastClick in the item listener
                                        // scrolls up and refreshes when it is tapped.
                                        RefreshTimePrefs.saveLastTime(getActivity(), cateId, tid);
                                    }
                                    setTidOnBinders(card.getTid());
                                    // The previous boundary card is redrawn to drop its marker,
                                    // then the new one to show it.
                                    adapter.updateItem(lastSelectedItem);
                                    adapter.updateItem(card);
                                    lastSelectedItem = card;
                                }
                            }
                            // Shows the number of new cards for two seconds.
                            showTip(String.format("为你更新了%d条资讯", topics.size()));
                            ItemList list = new ItemList();
                            list.addAll(topics);
                            // With three or more new cards, more than adInterval pinned cards and
                            // an existing ad, the old ad is removed and appended after the new
                            // cards so it moves down with them.
                            if (topics.size() >= 3 && topicItems.size() - adStartIndex > adInterval && adItem != null) {
                                adapter.removeItem(adItem);
                                list.add(adItem);
                            }
                            // With fewer than three new cards under the same ad condition, the
                            // insert point moves one row past the ad so the ad stays above the new
                            // cards.
                            int offset = (topics.size() < 3 && (topicItems.size() - adStartIndex > adInterval) & (adItem != null)) ? 1 : 0;
                            adapter.insertItems(list, offset + (headerItems.size() + topicItems.size()));
                            // Three or more new cards also get a fresh ad at the top slot.
                            if (topics.size() >= 3) {
                                insertAd();
                            }
                            listView.scrollToPosition(0);
                            topicCache.saveTopics(cateId, topics);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<ListResponse<ThreadCard>>> call, Throwable t) {
                isLoading = false;
                // A failure only ends the animation; the cached list stays and no error view is
                // shown.
                ptrRefresh.refreshComplete();
            }
        });
    }

    /**
     * Sets the boundary tid on the six card binders; the banner and ad binders do not take it.
     */
    private void setTidOnBinders(String tid) {
        replyTopicBinder.setCurrentTid(tid);
        imageTopicBinder.setCurrentTid(tid);
        textTopicBinder.setCurrentTid(tid);
        videoTopicBinder.setCurrentTid(tid);
        singleImageBinder.setCurrentTid(tid);
        multiImageBinder.setCurrentTid(tid);
    }

    private AdModel adItem;
    private Object lastSelectedItem;

    /**
     * Number of cards placed before an ad in each batch.
     */
    final int adInterval = 3;

    /**
     * Matches the two marker rows around the pinned block, so subtracting it from
     * topicItems.size() counts pinned cards.
     */
    private int adStartIndex = 2;
    private int adOffset = 1;

    /**
     * Places a new ad by the same rule as refreshTopics; only the first branch stores it in
     * adItem, so later moves act on the earlier ad in the second case. Example: banner 1 and six
     * pinned cards give 1 + 1 + 3 = 5.
     */
    public void insertAd() {
        if (topicItems.size() - adStartIndex > adInterval) {
            adItem = new AdModel(getAdCount());
            adapter.insertItem(adItem, headerItems.size() + adOffset + adInterval);
        } else {
            adapter.insertItem(new AdModel(getAdCount()), headerItems.size() + (topicItems.size() == 0 ? 0 : adStartIndex) + adInterval);
        }
    }

    private int adCounter;

    /**
     * Returns 0, 1, 2 and then starts again at 0, giving each new ad the next index in the
     * rotation.
     */
    private int getAdCount() {
        if (adCounter >= 3) {
            adCounter = 0;
        }
        return adCounter++;
    }

    /**
     * Shows the tip and hides it 2000 ms later through mHandler; a null message shows an empty
     * tip.
     */
    private void showTip(String msg) {
        tipText.setText(msg == null ? "" : msg);
        tipText.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipText.setVisibility(View.GONE);
            }
        }, 2 * 1000);
    }


    @Override
    public void onDestroyView() {
        // The kept root view must leave its old parent before onCreateView can hand it to a new
        // container, since a view with a parent cannot be added again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen pauses the banner and stops, releases and hides the player, so
        // returning shows the cards without playback.
        PlayerUtils.checkStartPosition(videoPlayer);
        if (headerBinder != null) {
            headerBinder.onPause();
        }
        videoPlayer.stop();
        videoPlayer.release();
        videoPlayer.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player handles configuration changes itself, for example a rotation while it is
        // shown.
        videoPlayer.onConfigChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Undoes what initViews set up: player, scroll listener, banner binder, reply receiver and
        // EventBus subscription.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (listView != null) {
            listView.removeOnScrollListener(scrollListener);
        }
        if (headerBinder != null) {
            headerBinder.onDestroy();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(replyReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // An animation with no request behind it is finished here, while one with a request in
        // flight is left for that request's callback to finish.
        if (!ptrRefresh.isRefreshing()) {
            ptrRefresh.refreshComplete();
        } else {
            if (!isLoading) {
                ptrRefresh.refreshComplete();
            }
        }
        super.onPause();
    }

    /**
     * Set by RefreshRunnable just before autoRefresh so the pull handler runs refreshTopics.
     */
    private boolean needRefresh;

    /**
     * Runs 400 ms after the page becomes visible and only acts if it still is. Example: a last
     * refresh 61 minutes ago exceeds 3600000 ms and starts an automatic refresh; a recent refresh
     * with no cursor yet does too.
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (getUserVisibleHint()) {
                if (!ptrRefresh.isRefreshing()) {
                    ptrRefresh.refreshComplete();
                    if (System.currentTimeMillis() - RefreshTimePrefs.getLastMTime(getActivity(), cateId) > 3600000L) {
                        needRefresh = true;
                        ptrRefresh.autoRefresh();
                    } else {
                        if (TextUtils.isEmpty(pagingPos)) {
                            needRefresh = true;
                            ptrRefresh.autoRefresh();
                        }
                    }
                } else {
                    // A refresh animation that has no request in flight is finished.
                    if (!isLoading) {
                        ptrRefresh.refreshComplete();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than this fragment's own position stops this page's player.
        if (position != this.position) {
            PlayerUtils.checkStartPosition(videoPlayer);
            videoPlayer.release();
            videoPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected LocalBroadcastManager broadcastManager;

    /**
     * Adds one to the selected card's post count when the broadcast's topic tid matches it, so the
     * count updates without a reload.
     */
    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_send_reply_end")) {
                if (currentTopic != null) {
                    ForumTopicModel model = intent.getParcelableExtra("reply_topic_model");
                    if (TextUtils.equals(model.getTid(), currentTopic.getTid())) {
                        currentTopic.setPosts(currentTopic.getPosts() + 1);
                        adapter.updateItem(currentTopic);
                    }
                }
            }
        }
    };

    /**
     * Handles taps from all card binders: the boundary card, card bodies and video thumbnails.
     */
    private class InformationItemListener extends BaseInfoAdapter.ItemClickListener {
        @Override
        public void onLastClick(View v) {
            // Scrolls to the top and starts a refresh unless one is already running.
            listView.smoothScrollToPosition(0);
            if (!ptrRefresh.isRefreshing()) {
                ptrRefresh.autoRefresh();
            }
        }

        @Override
        public void onItemClick(View itemView, int modelPos) {
            // The card at that position is cast to InfoModel; when the player is on this position,
            // its current playback position is passed to the detail screen.
            final InfoModel model = (InfoModel) adapter.getItem(modelPos);
            if (videoPlayer.getPos() == modelPos) {
                InformationDetailActivity.start(itemView.getContext(), model.getInfo_tid(), null,
                        videoPlayer.getCurrentPosition());
            } else {
                InformationDetailActivity.start(itemView.getContext(), model.getInfo_tid(), null);
            }
        }

        @Override
        public void onVideoClick(View iv, View itemView) {
            // The adapter position is read from a tag on the tapped view.
            int modelPos = (Integer) itemView.getTag(R.id.clforum_iv_tag);
            if (adapter.getItem(modelPos) != null) {
                if (adapter.getItem(modelPos) instanceof ThreadCard) {
                    ThreadCard model = (ThreadCard) adapter.getItem(modelPos);
                    List<String> images = model.getImgs();
                    List<ThreadCard.CardVideo> videos = model.getVideo();
                    if (videos != null && !videos.isEmpty()) {
                        String videoUrl = videos.get(0).getUrl();
                        // Plays inline only when the card has a video and either a thumbnail view
                        // was passed or the player already holds that URL; otherwise it falls
                        // through to opening the detail screen.
                        if (iv != null || TextUtils.equals(videoPlayer.getUrl(), videoUrl)) {
                            int[] imageStartPos = new int[2];
                            // The player is positioned relative to the list; example: an item at
                            // screen y 500 with the list top at 200 gives 300.
                            itemView.getLocationOnScreen(imageStartPos);
                            if (listOffsetY == 0) {
                                int[] pos = new int[2];
                                listView.getLocationOnScreen(pos);
                                listOffsetY = pos[1];
                            }
                            imageStartPos[1] -= listOffsetY;
                            String title = model.getTitle();
                            // Cards without a title use their content as the player title.
                            if (TextUtils.isEmpty(title)) {
                                title = model.getContent();
                            }
                            // Switching to a different URL first checks the start position of the
                            // video now loaded.
                            if (!TextUtils.isEmpty(videoPlayer.getUrl()) && !TextUtils.isEmpty(videoPlayer.getUrl()) && !TextUtils.equals(videoPlayer.getUrl(), videoUrl)) {
                                PlayerUtils.checkStartPosition(videoPlayer);
                            }
                            // The first image is the poster, or an empty string when there is
                            // none; itemView is cast to ImageView, so the tapped view must be one.
                            if (images != null && !images.isEmpty()) {
                                videoPlayer.play((ImageView) itemView, imageStartPos, videoUrl, images.get(0),
                                        title, modelPos, true);
                            } else {
                                videoPlayer.play((ImageView) itemView, imageStartPos, videoUrl, "",
                                        title, modelPos, true);
                            }
                            return;
                        }
                    }
                    // Cards that cannot play inline open the detail screen.
                    InformationDetailActivity.start(itemView.getContext(), model.getInfo_tid(), null);
                }
            }
        }
    }
}
