/*
 * Shows a letter-indexed list of car brands with an end drawer that lists one brand's models, and
 * on the type 1001 page adds a header of text-link ads, an info ad, activities, condition and
 * brand grids, and a shortcut function grid. onCreateView builds the views once through setupViews
 * and initCarTypeViews. loadCarTypeList then fills the brand list, while loadHomeData fills the
 * header blocks, first from a local cache and then from the server. A brand row or grid brand tap,
 * other than the type 1000 pseudo row, unlocks and opens the drawer and calls loadCarSubList.
 * Pull-to-refresh, which only the 1001 page allows, ends through a local broadcast once the data
 * and ad flags are both set.
 */
package cn.branonex.baojia.ui.compare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.CommonActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.BrandInfo;
import cn.branonex.baojia.model.BrandItem;
import cn.branonex.baojia.model.BrandListResponse;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.model.CarTypeResponse;
import cn.branonex.baojia.model.CommodityItem;
import cn.branonex.baojia.model.ConditionTag;
import cn.branonex.baojia.model.HomeDataResponse;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.BuyCarCalculatorActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.DepreciateActivity;
import cn.branonex.baojia.ui.MyCarCollectionActivity;
import cn.branonex.baojia.ui.adapter.CarTypeAdapter;
import cn.branonex.baojia.ui.widget.ViewModuleCommodityTryout;
import cn.branonex.baojia.utils.ExtraFunctionCache;
import cn.branonex.baojia.utils.ImageUrlUtils;
import cn.branonex.baojia.utils.OperationClickProvider;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.baojia.widget.DividerItemDecoration;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.PullRefreshHeaderView;
import cn.branonex.baojia.widget.StickyListSideBar;
import cn.branonex.baojia.widget.TextLinkSwitcherView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.model.MsgResponse;
import com.dratetia.support.clad.net.MsgRequest;
import com.dratetia.support.clad.view.AdBannerView;
import com.dratetia.support.clad.view.AdInfoView;
import com.dratetia.support.cloperationview.AdDialog;
import com.dratetia.support.cloperationview.OperationView;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.network.ApiFactory;
import com.hb.views.PinnedSectionListView;
import com.net.request.http.ResponseListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CarTypePickFragment extends Fragment {

    /**
     * Source label handed to CarInfoMainActivity when a model in the drawer is tapped.
     * loadCarSubList sets it only after a reply yields at least one model, so it matches the list
     * on screen rather than the tap still in flight.
     */
    private String brandSource;


    /**
     * The type is stored under "extra_type". onCreateView reads it back and falls back to 1001
     * when there are no arguments. The class branches on 1001 and 1000; any other value takes the
     * branches for neither.
     */
    public static Fragment newInstance(int type) {
        CarTypePickFragment fragment = new CarTypePickFragment();

        Bundle data = new Bundle();
        data.putInt("extra_type", type);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * Glide requests bound to this fragment's lifecycle. It is created in onCreate, before any
     * view exists, and every image load in the adapters below goes through it.
     */
    RequestManager glideManager;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        glideManager = Glide.with(this);
    }

    private Context context;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is built only once and then kept while the fragment's view is destroyed
        // and recreated. setupViews and the first loads therefore run a single time, and later
        // calls hand back the same views with their data still in them.
        if(rootView == null) {
            context = inflater.getContext();
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            carTypeCache = new ExtraFunctionCache(context);
            layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.bj_fragment_cartype_pick, null);

            Bundle data = getArguments();
            if (data != null)
                type = data.getInt("extra_type", 1001);
            else
                type = 1001;

            setupViews();
        }
        else {
            // A reused root can still be attached to the container it had before. Android will not
            // add a view that already has a parent, so it is detached here before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    private AdDialog adDialog;
    private AdBannerView adBanner;
    private AdInfoView adInfoView;
    private OperationView adImageView;

    private void setupViews() {
        // The dialog is paused in onPause and onStop, resumed in onResume and destroyed in
        // onDestroy, so its state follows the fragment's.
        adDialog = new AdDialog(getContext(), getContext().getResources().getString(R.string.bj_main_ad_dialog_id), new OperationClickProvider());

        ptrLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptrframelayout);
        ptrHeader = new PullRefreshHeaderView(context);
        ptrLayout.setHeaderView(ptrHeader);
        ptrLayout.addPtrUIHandler(ptrHeader);
        // Each refresh registers the receiver before loading starts, so the broadcasts sent by
        // markAdLoaded and markDataLoaded can reach it. The receiver unregisters itself once both
        // flags are set, and the next refresh registers it again.
        ptrHandler = new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                localBroadcastManager.registerReceiver(refreshReceiver, new IntentFilter("com.android.action.REFRESH_COMPLETE"));
                loadHomeData();
                if (adInfoView != null)
                    adInfoView.forceRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Only the 1001 page, whose header holds the blocks that loadHomeData fills, can
                // be pulled down; any other type answers false and the pull is ignored.
                return type == 1001 ? super.checkCanDoRefresh(frame, content, header) : false;
            }
        };
        ptrLayout.setPtrHandler(ptrHandler);
        ptrLayout.disableWhenHorizontalMove(true);

        // The width must be read before initCarTypeViews, which sizes the drawer panel from it,
        // and before BrandGridAdapter binds, since that adapter derives each image width from it.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        adBanner = (AdBannerView) rootView.findViewById(R.id.sub_ad);

        // the banner is skipped only when ads are closed by config and the area code is 010
        if(!"1".equals(ConfigManager.getInstance().getString("qcp_ad_close")) || !"010".equals(BaojiaConfig.areaCode)) {
            String courierName = BaojiaConfig.getCourier().getAppName();
            String adBannerIds;
            if("DrivingTest".equals(courierName))
                adBannerIds = "579";
            else
                adBannerIds = "1039";
            // The banner ids depend on the host app name reported by the courier, and the scale
            // value is passed to the banner view as given.
            adBanner.setIds(adBannerIds);
            adBanner.setScale(0.20300752f);
        }

        // Creates the list, drawer, alert and loading views. loadCarTypeList below needs
        // loadingView from it, and loadHomeData needs the header views that it builds only for
        // type 1001.
        initCarTypeViews();

        loadCarTypeList();
        // the home blocks are views of the 1001 page's header only
        if (type == 1001) {
            loadHomeData();
        }

        // The operation view is paused in onStop and resumed in onResume.
        adImageView = (OperationView) rootView.findViewById(R.id.adImageView);
        adImageView.setIconId(getString(R.string.bj_main_bottom_ad_icon_id));
        adImageView.setProvider(new OperationClickProvider());

        // conditionMoreClose and drawerLayout are found in initCarTypeViews, so that call has to
        // come before these listeners are attached.
        conditionMoreClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (adInfoView != null)
                    adInfoView.onStop();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (adInfoView != null)
                    adInfoView.onStart();
                // Relocking after every close means a swipe cannot reopen the drawer. It opens
                // again only through a brand tap, which sets LOCK_MODE_UNLOCKED first.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The info ad is started only while the drawer is closed, the same rule the drawer
        // listener follows.
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            if (adInfoView != null)
                adInfoView.onStart();
        }

        // The banner is started here only while the end drawer is open.
        if(adBanner != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            adBanner.onStart();
        }
    }

    @Override
    public void onStop() {
        // Every ad view is paused or stopped here whatever the drawer state; onStart and onResume
        // start them again.
        super.onStop();
        if (adInfoView != null)
            adInfoView.onStop();

        if(adBanner != null) {
            adBanner.onStop();
        }
        if(adDialog != null) {
            adDialog.pause();
        }

        if(adImageView != null) {
            adImageView.pause();
        }
    }

    private void loadHomeData() {
        // Cached functions are shown at once so the grid has content before the network replies.
        // The same cached list is later merged with the server list to keep the red-dot state the
        // user has already cleared.
        final ArrayList<CommodityItem> cached = carTypeCache.getFunctions();
        if (cached != null && !cached.isEmpty()) {
            sortAndShowExtraFunctions(cached);
        }
        apiService.getTags(BaojiaConfig.deviceId, BaojiaConfig.areaCode).enqueue(new Callback<HomeDataResponse>() {
            @Override
            public void onResponse(Call<HomeDataResponse> call, Response<HomeDataResponse> response) {
                // The reply can arrive after the fragment has left its activity. Returning early
                // keeps it from touching detached views or a missing context, and in that case
                // neither flag is set.
                if(getActivity() == null)
                    return;

                HomeDataResponse homeResponse = response.body();

                if(homeResponse != null && homeResponse.getCode() == 1 && homeResponse.data != null) {
                    List<CommodityItem> items = homeResponse.data.boxList;

                    // The function grid and the tab badge change only on the 1001 page and only
                    // for a non-empty box list. A null or empty list leaves whatever the cache
                    // already showed.
                    if (type == 1001 && items != null && items.size() > 0) {
                        // The merged list is saved before it is shown, so the next cached load
                        // starts from the server order together with the kept red-dot flags.
                        ArrayList<CommodityItem> list = mergeRedPointVersions(cached, items);
                        carTypeCache.saveFunctions(list);
                        sortAndShowExtraFunctions(list);
                        updateTabBadge(items);
                    }

                    // The activity block is shown only when the reply has at least one activity; a
                    // null or empty list hides it.
                    List<CommodityItem> comos = homeResponse.data.activity;
                    if (comos != null && comos.size() > 0) {
                        commodityTryoutView.setData(comos);
                        commodityTryoutView.setVisibility(View.VISIBLE);
                    }
                    else {
                        commodityTryoutView.setVisibility(View.GONE);
                    }

                    if (homeResponse.data.brandTag != null && homeResponse.data.brandTag.size() > 0) {
                        brandLayout.setVisibility(View.VISIBLE);
                        if (brandAdapter != null) {
                            brandAdapter.setBrands(homeResponse.data.brandTag);
                        }
                    } else
                        brandLayout.setVisibility(View.GONE);

                    if (homeResponse.data.conditionTag != null && homeResponse.data.conditionTag.size() > 0) {
                        conditionLayout.setVisibility(View.VISIBLE);
                        if (conditionAdapter != null)
                            conditionAdapter.setConditionTags(homeResponse.data.conditionTag);
                    } else
                        conditionLayout.setVisibility(View.GONE);
                } else {
                    conditionLayout.setVisibility(View.GONE);
                }

                // Both flags are set on each reply that gets past the activity check, whatever its
                // content, so a pending pull-to-refresh is released.
                markAdLoaded();
                markDataLoaded();
                if (alertView != null)
                    alertView.hide();
            }

            @Override
            public void onFailure(Call<HomeDataResponse> call, Throwable e) {
                // A failure marks both flags too, so a pull-to-refresh can still finish.
                markAdLoaded();
                markDataLoaded();
            }
        });
    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set by markDataLoaded and markAdLoaded, and cleared together by refreshReceiver when it ends
     * a refresh.
     */
    private boolean dataLoaded = false;
    private boolean adLoaded = false;

    /**
     * A broadcast that arrives while either flag is still false is ignored, and the receiver stays
     * registered until a later broadcast finds both set.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the refresh completes only after both loads have reported back
            if (dataLoaded && adLoaded) {
                localBroadcastManager.unregisterReceiver(this);
                ptrLayout.refreshComplete();
                dataLoaded = false;
                adLoaded = false;
            }
        }
    };

    /**
     * The flag is set before the broadcast is sent, so the receiver sees the new value. When no
     * receiver is registered, only the flag changes.
     */
    private void markDataLoaded() {
        dataLoaded = true;
        localBroadcastManager.sendBroadcast(new Intent("com.android.action.REFRESH_COMPLETE"));
    }

    /**
     * The image size is given in pixels converted from 98 by 65 dp. The ids follow the same host
     * app name check that the banner uses.
     */
    private void setupAdInfoView() {
        adInfoView.setImageSize(DensityUtils.dp2px(98.0f), DensityUtils.dp2px(65.0f));
        String courierName = BaojiaConfig.getCourier().getAppName();
        String adIds;
        if("DrivingTest".equals(courierName)) {
            adIds = "1214";
        }
        else {
            adIds = "1212";
        }
        adInfoView.setIds(adIds);
    }

    /**
     * Ad zone ids that loadCladAds requests in a single call; their order here sets the order in
     * which the text links rotate.
     */
    public static final String[] adIds = new String[]{
            "1177", "1178", "1179"
    };

    private void loadCladAds() {
        // Joins the ids with commas and drops the trailing comma, for example "1177,1178,1179".
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        for(String s_ : adIds) {
            sb.append(s_).append(",");
        }
        MsgRequest.requestMsgs(sb.substring(0, sb.length() - 1), new ResponseListener<MsgResponse>() {
            @Override
            public void onResponse(MsgResponse response) {
                // The text links rotate in the order of adIds; a zone without an ad is left out.
                Map<String, Advert> data = response == null ? null : response.getData();
                List<Advert> ads = new ArrayList<>();
                for (String id : adIds) {
                    if (data != null && data.get(id) != null) {
                        ads.add(data.get(id));
                    }
                }
                // The switcher exists only in the 1001 header, which is also the only place this
                // method is called from. An empty result hides the whole text link row.
                if (adTextLinkSwitcher != null) {
                    adTextLinkSwitcher.setAds(ads);
                    adTextLinkLayout.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Client for the host app, used to set the tab badge and to open commands that openCommand
     * does not handle itself.
     */
    private AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    /**
     * Counts the entries whose is_new is exactly "1"; TextUtils.equals treats null as unequal.
     * With flags "1", "0", null and "1" the badge becomes 2.
     */
    private void updateTabBadge(List<CommodityItem> items) {
        int count = 0;
        for (CommodityItem item : items) {
            count += TextUtils.equals("1", item.is_new) ? 1 : 0;
        }

        if (courierClient != null) {
            courierClient.setTabBadge(BaojiaConfig.apiKey, count);
        }
    }

    private void markAdLoaded() {
        adLoaded = true;
        localBroadcastManager.sendBroadcast(new Intent("com.android.action.REFRESH_COMPLETE"));
    }

    /**
     * Builds the list to show from the server items, keeping the cached version and is_new of a
     * key whenever the server version is not newer. Cached entries are mapped by key, and with
     * duplicate keys the last one wins.
     */
    private ArrayList<CommodityItem> mergeRedPointVersions(List<CommodityItem> cached, List<CommodityItem> items) {
        /* copy cached keys */
        SimpleArrayMap<String, CommodityItem> cachedHashMap = new ArrayMap<>();
        if (cached != null && !cached.isEmpty()) {
            for (CommodityItem item : cached) {
                cachedHashMap.put(item.key, item);
            }
        }

        ArrayList<CommodityItem> result = new ArrayList<>();
        for (CommodityItem item : items) {
            String key = item.key;
            // A null version counts as -1, so it never beats a cached version. When both versions
            // are null, -1 <= -1 holds and the cached flags are kept.
            Integer version = item.version == null ? -1 : item.version;
            if (cachedHashMap.containsKey(key)){
                CommodityItem cachedItem = cachedHashMap.get(key);
                int cachedVersion = cachedItem.version == null ? -1 : cachedItem.version;
                // For example, cached key "a" has version 3 and is_new "0". A server version of 3
                // with is_new "1" ends up as "0", so a cleared dot stays cleared. A server version
                // of 4 keeps "1", so the dot shows again.
                if (version <= cachedVersion) {
                    item.version = cachedVersion;
                    item.is_new = cachedItem.is_new;
                }
            }
            // The server decides order and membership. A key the server no longer sends is
            // dropped, and a key missing from the cache keeps its own version and flags.
            result.add(item);
        }
        return result;
    }

    private void sortAndShowExtraFunctions(ArrayList<CommodityItem> items) {
        // The list is sorted in place and in ascending seq order. Equal seq values keep their
        // relative order because Collections.sort is stable.
        Collections.sort(items, new Comparator<CommodityItem>() {
            @Override
            public int compare(CommodityItem o1, CommodityItem o2) {
                if (o1.seq > o2.seq) {
                    return 1;
                } else if (o1.seq < o2.seq) {
                    return -1;
                }
                return 0;
            }
        });
        extraFunctionRecycler.setVisibility(View.VISIBLE);
        // There are at most four columns. With three items the grid uses three columns so they
        // fill the row. GridLayoutManager needs a span of at least 1, and both callers pass only
        // non-empty lists.
        if (items.size() > 4) {
            extraFunctionLayoutManager.setSpanCount(4);
        } else {
            extraFunctionLayoutManager.setSpanCount(items.size());
        }
        // The adapter contents are replaced, not appended, so a cached pass followed by a server
        // pass shows only the server list.
        extraFunctionAdapter.clearFunctions();
        extraFunctionAdapter.addFunctions(items);
        extraFunctionAdapter.notifyDataSetChanged();
    }

    private RecyclerView extraFunctionRecycler;
    private ExtraFunctionAdapter extraFunctionAdapter;
    private GridLayoutManager extraFunctionLayoutManager;

    private PtrFrameLayout ptrLayout;
    private PullRefreshHeaderView ptrHeader;
    private PtrHandler ptrHandler;

    private LinearLayout adTextLinkLayout;
    private TextLinkSwitcherView adTextLinkSwitcher;

    private ViewModuleCommodityTryout commodityTryoutView;

    private RecyclerView conditionRecycler;
    private View conditionLayout;
    private ConditionTagAdapter conditionAdapter;

    private RecyclerView brandRecycler;
    private View brandLayout;
    private BrandGridAdapter brandAdapter;

    private TextView conditionMoreTitle, conditionMoreClose;

    /**
     * Page type taken from the arguments; it picks the header, the refresh rule, the pseudo
     * section and the CarTypeAdapter mode.
     */
    private int type;
    /**
     * Screen width in pixels, used for the drawer width and the brand grid image width.
     */
    private int screenWidth;

    private PinnedSectionListView carListView;
    private CarTypeListAdapter carListAdapter;

    private ListView carSubList;
    private CarTypeAdapter carSubListAdapter;
    /**
     * Brand whose models the drawer lists. It is set on every brand tap and passed as the brand
     * filter when a model is opened.
     */
    private String selectedBrandName;

    private StickyListSideBar sideBar;

    private DrawerLayout drawerLayout;
    private RelativeLayout rightDrawerLayout;
    private PageAlertView alertView, subAlertView;

    private LayoutInflater layoutInflater;

    /**
     * Retrofit service for the brand, model and home data. Each call is enqueued, and Retrofit on
     * Android runs the callbacks on the main thread, so they update views directly.
     */
    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);
    private ExtraFunctionCache carTypeCache;

    private void initCarTypeViews() {
        sideBar = (StickyListSideBar) rootView.findViewById(R.id.sidebar);

        rightDrawerLayout = (RelativeLayout) rootView.findViewById(R.id.right_drawer_layout);
        ViewGroup.LayoutParams layoutParams = rightDrawerLayout.getLayoutParams();
        // The drawer panel spans the screen width minus a fixed margin, so a strip of the brand
        // list stays uncovered beside it.
        layoutParams.width = screenWidth - getResources().getDimensionPixelSize(R.dimen.bj_brand_sublist_margin);
        rightDrawerLayout.setLayoutParams(layoutParams);


        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        subAlertView = (PageAlertView) rootView.findViewById(R.id.subAlert);

        loadingView = rootView.findViewById(R.id.bj_loading_view);

        // Drawer
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        // The drawer starts locked closed, so a swipe cannot open it before any brand has been
        // chosen.
        drawerLayout.setScrimColor(0x11000000);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // List
        carListView = (PinnedSectionListView) rootView.findViewById(R.id.car_listView);
        carListView.setShadowVisible(false);

        conditionMoreTitle = (TextView) rootView.findViewById(R.id.condition_more_title);
        conditionMoreClose = (TextView) rootView.findViewById(R.id.condition_more_close);

        // Only the 1001 page inflates this header. On other pages every header field below stays
        // null, which is why the header-related code elsewhere checks for null or for type 1001.
        if (type == 1001) {
            // condition tags
            View mcontainter = LayoutInflater.from(getActivity()).inflate(R.layout.bj_header_findcar, null);

            //ad text link
            adTextLinkLayout = (LinearLayout) mcontainter.findViewById(R.id.linearlayout_ad_text_link);
            adTextLinkSwitcher = (TextLinkSwitcherView) mcontainter.findViewById(R.id.textswitcher_ad_text_link);
            loadCladAds();

            // activities
            commodityTryoutView = (ViewModuleCommodityTryout) mcontainter.findViewById(R.id.bj_commodity);
            commodityTryoutView.setGlideRequestManager(glideManager);

            // ad
            adInfoView = (AdInfoView) mcontainter.findViewById(R.id.ad_info_view);

            conditionLayout = mcontainter.findViewById(R.id.condition_layout);
            conditionRecycler = (RecyclerView) mcontainter.findViewById(R.id.condition_recyclerview);
            conditionRecycler.setNestedScrollingEnabled(false);
            conditionAdapter = new ConditionTagAdapter();
            conditionRecycler.setAdapter(conditionAdapter);
            conditionRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            conditionRecycler.addItemDecoration(new DividerItemDecoration(context, R.drawable.bj_shape_1px_divider));

            // brands
            brandLayout = mcontainter.findViewById(R.id.brand_layout);
            brandRecycler = (RecyclerView) mcontainter.findViewById(R.id.recyclerview);
            brandRecycler.setNestedScrollingEnabled(false);

            brandAdapter = new BrandGridAdapter();
            brandRecycler.setAdapter(brandAdapter);
            GridLayoutManager gm = new GridLayoutManager(context, 4);
            brandRecycler.setLayoutManager(gm);
            brandRecycler.addItemDecoration(new DividerItemDecoration(context, R.drawable.bj_shape_1px_divider));

            // The header is added as non-selectable. It shifts every list position by one, which
            // getPositionForLetter accounts for through getHeaderViewsCount.
            carListView.addHeaderView(mcontainter, null, false);

            extraFunctionRecycler = (RecyclerView) mcontainter.findViewById(R.id.recyclerview_extra_function);
            extraFunctionRecycler.setNestedScrollingEnabled(false);

            extraFunctionAdapter = new ExtraFunctionAdapter();
            extraFunctionRecycler.setAdapter(extraFunctionAdapter);
            extraFunctionLayoutManager = new GridLayoutManager(context, 4);
            extraFunctionRecycler.setLayoutManager(extraFunctionLayoutManager);
            setupAdInfoView();
        }


        carListAdapter = new CarTypeListAdapter();

        carListView.setAdapter(carListAdapter);

        // The side bar jumps within the list by letter through the adapter's LetterIndexer
        // methods.
        sideBar.setListView(carListView, carListAdapter);

        // sub list
        carSubList = (ListView) rootView.findViewById(R.id.car_sub_list);

        // CarTypeAdapter is given true only on the 1001 page.
        if (type == 1001) {
            carSubListAdapter = new CarTypeAdapter(context, true);
        } else {
            carSubListAdapter = new CarTypeAdapter(context, false);
        }
        carSubList.setAdapter(carSubListAdapter);

        carSubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header views, so they are subtracted to get the adapter
                // index that getModel expects.
                int headCount = carSubList.getHeaderViewsCount();
                CarItem item = carSubListAdapter.getModel(position - headCount);
                CarFilter filter = new CarFilter();
                filter.setBrand(selectedBrandName);
                // The raw list position, not the adapter index, is passed as the position string.
                CarInfoMainActivity.start(getActivity(), item.getAliasName(), item.getSerialID(), String.valueOf(position), brandSource, filter);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adDialog != null) {
            adDialog.resume();
        }
        if (adImageView != null) {
            adImageView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adDialog != null) {
            adDialog.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adInfoView != null)
            adInfoView.onDestroy();
        if(adBanner != null)
            adBanner.onDestroy();
        if(localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        if(adDialog != null)
            adDialog.destroy();
    }

    private View loadingView;

    /**
     * Loads the models of one master brand into the drawer. The title and the loading view update
     * at once, and the list changes only when the reply arrives.
     */
    private void loadCarSubList(long masterId, String brandName, final String brandSource) {
        conditionMoreTitle.setText(brandName);
        loadingView.setVisibility(View.VISIBLE);

        apiService.getMakesByMasterBrand(masterId).enqueue(new Callback<BrandListResponse>() {
            @Override
            public void onResponse(Call<BrandListResponse> call, Response<BrandListResponse> response) {
                if (getActivity() == null)
                    return;

                hideLoading();
                BrandListResponse brandList = response.body();

                // A reply with no body shows the empty alert and leaves the drawer list as it was.
                if ( brandList == null ) {
                    subAlertView.show("暂无报价车型", R.drawable.bj_alert_history);
                    return;
                }

                if ( brandList.getCode() == 1 && brandList.getData() != null && !brandList.getData().isEmpty()) {
                    List<CarItem> highlights = new ArrayList<CarItem>();
                    // Groups are flattened into one list, and each car is tagged with its group's
                    // name. For example, groups X with 2 cars and Y with 1 car give 3 rows, two
                    // tagged X and one tagged Y.
                    for (BrandListResponse.BrandGroup group : brandList.getData()) {
                        if (group.GroupList != null && group.GroupList.size() > 0) {
                            for (CarItem item : group.GroupList) {
                                item.setBrandName(group.GroupName);
                                highlights.add(item);
                            }
                        }
                    }

                    // Only a non-empty flattened list replaces the drawer contents and records
                    // brandSource.
                    if (highlights.size() > 0) {
                        carSubListAdapter.clear();
                        carSubListAdapter.setItems(highlights);
                        carSubListAdapter.notifyDataSetChanged();
                        CarTypePickFragment.this.brandSource = brandSource;
                        // Scrolls back to the first model, so a new brand does not open at the
                        // previous brand's scroll offset.
                        if(carSubListAdapter.getCount() > 0)
                            carSubList.setSelection(0);
                        if (carSubListAdapter.getCount() == 0) {
                            subAlertView.show("暂无报价车型", R.drawable.bj_alert_history);
                        } else {
                            subAlertView.hide();
                        }
                    }
                }
                else {
                    subAlertView.show("暂无报价车型", R.drawable.bj_alert_history);
                }
            }

            @Override
            public void onFailure(Call<BrandListResponse> call, Throwable e) {
                if (getActivity() == null)
                    return;

                hideLoading();

                // A network error shows the alert only if the drawer has nothing to show; brand
                // taps clear the list before calling here.
                if (carSubListAdapter.getCount() == 0) {
                    subAlertView.show("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    subAlertView.hide();
                }
            }

            public void hideLoading() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the full master brand list once, from setupViews; the pull-to-refresh path does not
     * call it.
     */
    private void loadCarTypeList() {
        loadingView.setVisibility(View.VISIBLE);

        apiService.getMasterBrandList().enqueue(new Callback<CarTypeResponse>() {
            @Override
            public void onResponse(Call<CarTypeResponse> call, Response<CarTypeResponse> response) {
                if (getActivity() == null)
                    return;

                loadingView.setVisibility(View.GONE);

                CarTypeResponse carTypeList = response.body();

                if (carTypeList != null && carTypeList.getCode() == 1) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    int versionCode = pref.getInt("version_code_car_type_list", 0);
                    int newVersionCode = carTypeList.getVersionCode();
                    // For example, a stored 5 and a new 4 means reset, while a new 6 does not. The
                    // new value is stored either way, so the next comparison uses it.
                    boolean reset = newVersionCode < versionCode;

                    pref.edit().putInt("version_code_car_type_list", newVersionCode).apply();

                    if (reset) {
                        // Clears the per-brand "hide_brand_tip" flags that brand taps write into
                        // this preferences file.
                        getActivity().getSharedPreferences(redPointPrefsName, Context.MODE_PRIVATE).edit().clear().apply();
                    }

                    showCarTypeList(carTypeList);
                }
            }

            @Override
            public void onFailure(Call<CarTypeResponse> call, Throwable e) {
                if (getActivity() == null)
                    return;

                if (carListAdapter.getCount() == 0) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    alertView.hide();
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private final String redPointPrefsName = "hide_red_point";

    /**
     * Groups brands by the first character of their spelling and appends one section per group to
     * the adapter. Sections are appended to the existing list rather than replacing it.
     */
    private void showCarTypeList(CarTypeResponse resp) {
        ArrayList<BrandInfo> brands = resp.getData();
        if (brands != null && brands.size() > 0) {
            TreeMap<String, List<BrandInfo>> sortedEntries = new TreeMap<String, List<BrandInfo>>();

            for (int i = 0; i < brands.size(); i++) {
                BrandInfo brandInfo = brands.get(i);
                // Takes the first character, case kept, so "a" and "A" would form separate
                // sections.
                String firstChar = brandInfo.getSpelling().substring(0, 1);

                if (!sortedEntries.containsKey(firstChar)) {
                    sortedEntries.put(firstChar, new ArrayList<BrandInfo>());
                }
                sortedEntries.get(firstChar).add(brandInfo);
            }

            final ArrayList<BrandInfo> lineEntries = new ArrayList<>();
            BrandInfo line = new BrandInfo();
            // On the 1000 page a pseudo section with one pseudo brand comes first. Its cover photo
            // holds the same fixed string as its title, which getView checks to hide the logo.
            if (type == 1000) {
                line.setName("全部车型");
                line.setCoverPhoto("全部车型");
                lineEntries.add(line);
                carListAdapter.sections.add(new Pair<String, List<BrandInfo>>("全部车型", lineEntries));
            }

            // TreeMap iterates its keys in ascending String order, so for single-character keys
            // the sections follow character code order, after any pseudo section.
            for (String key : sortedEntries.keySet()) {
                List<BrandInfo> value = sortedEntries.get(key);
                Pair<String, List<BrandInfo>> section = new Pair<String, List<BrandInfo>>(key, value);
                carListAdapter.sections.add(section);
            }

            carListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lays out each section as a pinned header row followed by its brands. Section i's header sits
     * at p + i, where p is the number of brands in earlier sections. With sizes 2 and 3 the
     * headers are at 0 and 3, the brands at 1, 2 and 4 to 6, and the count is 7.
     */
    class CarTypeListAdapter extends BaseAdapter implements SectionIndexer, StickyListSideBar.LetterIndexer, PinnedSectionListView.PinnedSectionListAdapter {

        List<Pair<String, List<BrandInfo>>> sections = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getCarTypeAt(position);
        }

        @Override
        public Object[] getSections() {
            return getSectionTitles();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Walks the sections checking for a header position. For sizes 2 and 3, position 3 matches
         * at i = 1 with p = 2, giving 1; position 4 matches nothing and gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            int p = 0;
            boolean isHead = false;
            for (int i = 0; i < sections.size(); i++) {
                if (position == p + i) {
                    isHead = true;
                    break;
                }
                p += sections.get(i).second.size();
            }
            return isHead ? 1 : 0;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        /**
         * One row per brand plus one header row per section; with no sections it is 0.
         */
        @Override
        public int getCount() {
            int count = 0;
            for (int i = 0; i < sections.size(); i++) {
                count += sections.get(i).second.size();
            }
            return count + sections.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 1) {
                return getSectionHeaderView(position, convertView, parent);
            } else {
                BrandViewHolder holder;
                if (convertView == null) {
                    convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.bj_layout_new_row_brand_item, null);
                    holder = new BrandViewHolder().bindViews(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (BrandViewHolder) convertView.getTag();
                }

                final BrandInfo entry = getCarTypeAt(position);
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        // On the 1000 page, position 1 is the pseudo brand right after the first
                        // header. Choosing it stores a null brand id and an empty name, then ends
                        // the activity with RESULT_OK.
                        if (CarTypePickFragment.this.type == 1000&&position==1) {
                            PrefsUtils.saveString(context, "car_brand_id", null);
                            PrefsUtils.saveString(context, "car_brand_name", "");
                            ((Activity) context).setResult(Activity.RESULT_OK);
                            ((Activity) context).finish();
                        } else {
                            EventLogger.logEventWithValue(CarTypePickFragment.this.context, "582_pplb", entry.getName());
                            drawerLayout.openDrawer(rightDrawerLayout);
                            carSubListAdapter.clear();
                            carSubListAdapter.notifyDataSetChanged();
                            selectedBrandName = entry.getName();
                            loadCarSubList(entry.getMasterID(), entry.getName(), "homeBrandList");
                            notifyDataSetChanged();
                        }
                        // Written on every tap, including the pseudo row; loadCarTypeList clears
                        // these flags when the server version goes down.
                        v.getContext().getSharedPreferences(redPointPrefsName, Context.MODE_PRIVATE).edit().putBoolean("hide_brand_tip" + entry.getMasterID(), true).apply();
                    }
                });
                if (entry != null) {
                    holder.nameView.setText(entry.getName());
                    // The pseudo brand has no logo. A real cover photo has its "{0}" token
                    // replaced with "1" before loading, and a null cover photo leaves the recycled
                    // logo view as it was.
                    if ("全部车型".equals(entry.getCoverPhoto())) {
                        holder.logoView.setVisibility(View.GONE);
                    } else if (entry.getCoverPhoto() != null) {
                        holder.logoView.setVisibility(View.VISIBLE);
                        String imageUrl = entry.getCoverPhoto().replace("{0}", "1");

                        glideManager.load(imageUrl).placeholder(placeholderDrawable).into(holder.logoView);
                    }

                    String tagurl = entry.getTagurl();
                    if (!TextUtils.isEmpty(tagurl)) {
                        holder.indicatorView.setVisibility(View.VISIBLE);
                        // A .png tag is loaded as given; any other URL gets a size suffix for 100
                        // by 100 added by ImageUrlUtils.
                        String img = tagurl.endsWith(".png")?tagurl: ImageUrlUtils.appendSuffixByDimensions(new ImageSize(100, 100), tagurl, 0);
                        glideManager.load(img).into(holder.indicatorView);
                    } else {
                        holder.indicatorView.setVisibility(View.GONE);
                    }
                } else {
                    Log.d("entry", "entry " + position + " is null");
                }
            }
            return convertView;
        }

        /**
         * Reuses the holder from a recycled header view, and reads the title from the section that
         * contains the position.
         */
        public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {

            SectionHeaderHolder holder;
            if (convertView == null) {
                holder = new SectionHeaderHolder();
                convertView = layoutInflater.inflate(R.layout.bj_view_city_header, parent, false);
                holder.headerText = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (SectionHeaderHolder) convertView.getTag();
            }

            int sectionIndex = getSectionForPosition(position);
            String title = sections.get(sectionIndex).first;

            holder.headerText.setText(title);

            return convertView;
        }

        /**
         * Maps a brand row to its section item. For sizes 2 and 3, position 4 fails section 0's
         * range of 0 to 2, then falls in section 1's range of 3 to 6, giving index 4 - 2 - 1 - 1 =
         * 0. Header positions return null.
         */
        public BrandInfo getCarTypeAt(int position) {
            if (getItemViewType(position) == 0) {
                int p = 0;
                for (int i = 0; i < sections.size(); i++) {
                    if (position >= p + i && position <= p + i + sections.get(i).second.size()) {
                        return sections.get(i).second.get(position - p - i - 1);
                    }
                    p += sections.get(i).second.size();
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Out-of-range sections are clamped to the first or last one. With no sections, the clamp
         * leaves -1, the loop does not run, and the method returns 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= sections.size()) section = sections.size() - 1;
            int p = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (section == i) {
                    return p + i;
                }
                p += sections.get(i).second.size();
            }
            return 0;
        }

        /**
         * The range runs from the header to the section's last brand, inclusive. Positions past
         * the last brand return -1.
         */
        @Override
        public int getSectionForPosition(int position) {
            int p = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (position >= p + i && position <= p + i + sections.get(i).second.size()) {
                    return i;
                }
                p += sections.get(i).second.size();
            }
            return -1;
        }

        public String[] getSectionTitles() {
            String[] titles = new String[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                titles[i] = sections.get(i).first;
            }
            return titles;
        }

        /**
         * Compares the letter case-insensitively with each section's first character and adds the
         * list's header view count, so the result is a ListView position. For example, a letter of
         * the second section with one header view gives 2 + 1 + 1 = 4 when the first section holds
         * 2.
         */
        @Override
        public int getPositionForLetter(char letter) {
            int p = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (("" + letter).equalsIgnoreCase(sections.get(i).first.charAt(0) + "")) {
                    return p + i + carListView.getHeaderViewsCount();
                }
                p += sections.get(i).second.size();
            }
            return -1;
        }

        private class SectionHeaderHolder {
            TextView headerText;
        }


        private class BrandViewHolder {
            View rowView;
            ImageView logoView;
            TextView nameView;
            ImageView indicatorView;

            protected BrandViewHolder bindViews(View v) {
                rowView = v.findViewById(R.id.row);
                logoView = (ImageView) v.findViewById(R.id.brand_img);
                nameView = (TextView) v.findViewById(R.id.brand_name);
                indicatorView = (ImageView) v.findViewById(R.id.imageview_indicator);
                return this;
            }
        }
    }

    /**
     * Grid of recommended brands in the 1001 header. A tap opens the drawer for that brand, tagged
     * "homeBrandRec".
     */
    private class BrandGridAdapter extends RecyclerView.Adapter {

        private List<BrandItem> brands = new ArrayList<>();


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCarItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCarItem((CarItemViewHolder) holder, position);
        }

        public CarItemViewHolder createCarItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bj_row_grid_cartype, parent, false);
            return new CarItemViewHolder(itemView);
        }

        public void bindCarItem(CarItemViewHolder holder, int position) {
            final BrandItem brand = brands.get(position);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.carImage.getLayoutParams();
            // Five images share the width left after 105 dp. For example, a 1080 px screen at 3x
            // density gives (1080 - 315) / 5 = 153 px.
            lp.width = (screenWidth - DensityUtils.dp2px(105.0f)) / 5;
            holder.carImage.setLayoutParams(lp);

            glideManager.load(brand.getCoverPhoto().replace("{0}", "3")).into(holder.carImage);

            holder.carName.setText(brand.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(context, "582_ppxc", brand.getName());

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerLayout.openDrawer(rightDrawerLayout);

                    // The old brand's models are cleared first, so they are not shown while the
                    // new list loads.
                    carSubListAdapter.clear();
                    carSubListAdapter.notifyDataSetChanged();
                    loadCarSubList(brand.getMasterID(), brand.getName(), "homeBrandRec");
                    carSubListAdapter.notifyDataSetChanged();
                    selectedBrandName = brand.getName();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shows at most 12 brands; any further ones from the server are kept but not
            // displayed.
            if(brands.size() <= 12)
                return brands.size();
            else
                return 12;
        }

        public void setBrands(List<BrandItem> brands) {
            this.brands.clear();
            this.brands.addAll(brands);
            notifyDataSetChanged();
        }
    }


    /**
     * Grid of condition tags in the 1001 header. Each tag's type and value decide which screen
     * opens.
     */
    private class ConditionTagAdapter extends RecyclerView.Adapter {

        private List<ConditionTag> conditionTags = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createConditionHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindConditionTag((CarItemViewHolder) holder, position);
        }

        public CarItemViewHolder createConditionHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bj_row_grid_condition_tag, parent, false);
            return new CarItemViewHolder(itemView);
        }

        public void bindConditionTag(CarItemViewHolder holder, int position) {
            final ConditionTag tagItem = conditionTags.get(position);

            holder.carName.setText(tagItem.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(context, "582_ppxc", tagItem.getName());

                    // Type 1 passes the value as a string, type 2 as a number, and type 3 as one
                    // of four named screens; any other type or value does nothing.
                    switch (tagItem.getType()) {
                        case 1:
                            BaojiaContainerActivity.enter(getContext(), tagItem.getValue(), 0);
                            break;
                        case 2 :
                            try {
                                // A value that does not parse as an integer opens nothing.
                                BaojiaContainerActivity.enter(getContext(), "", Integer.parseInt(tagItem.getValue()));
                            }
                            catch (Exception e) {

                            }
                            break;
                        case 3:
                            switch (tagItem.getValue()) {
                                case "redu":
                                    DepreciateActivity.start(context, "", "");
                                    break;
                                case "energy":
                                    BaojiaContainerActivity.enter(getContext(), "", -1);
                                    break;
                                case "suv":
                                    BaojiaContainerActivity.enterSuvList(context);
                                    break;
                                case "hot":
                                    CommonActivity.start(context, HotCarFragment.class.getName(), "热销");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Like the brand grid, it shows at most 12 tags.
            if (conditionTags.size() <= 12) {
                return conditionTags.size();
            } else {
                return 12;
            }
        }

        public void setConditionTags(List<ConditionTag> conditionTags) {
            this.conditionTags.clear();
            this.conditionTags.addAll(conditionTags);
            notifyDataSetChanged();
        }
    }

    /**
     * Shared by the brand and condition grids; condition binding uses only carName.
     */
    public class CarItemViewHolder extends RecyclerView.ViewHolder {

        ImageView carImage;
        TextView carName;

        public CarItemViewHolder(View itemView) {
            super(itemView);
            carImage = (ImageView) itemView.findViewById(R.id.car_img);
            carName = (TextView) itemView.findViewById(R.id.car_name);
        }
    }

    /**
     * Light grey fill shown while a Glide image loads. It is static, so it is one drawable shared
     * by every load that uses it.
     */
    public static ColorDrawable placeholderDrawable = new ColorDrawable(0xffe9e9e9);

    /**
     * Function grid in the 1001 header. It pads its count to whole rows of four and turns taps
     * into in-app screens or host app commands.
     */
    private class ExtraFunctionAdapter extends RecyclerView.Adapter {

        private ArrayList<CommodityItem> functions = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFunctionHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFunction((FunctionViewHolder) holder, position);
        }

        public CommodityItem getFunction(int position) {
            // Returns null for the padding cells past the real list, and bindFunction hides those
            // cells.
            return position >= functions.size() ? null : functions.get(position);
        }

        public void addFunctions(ArrayList<CommodityItem> items) {
            functions.addAll(items);
        }

        public FunctionViewHolder createFunctionHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bj_item_extra_function, parent, false);
            return new FunctionViewHolder(itemView);
        }

        public void bindFunction(final FunctionViewHolder holder, int position) {
            final CommodityItem function = getFunction(position);
            if (function == null) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                String imageUrl;
                // The icon is used when present, otherwise icon_v2. A URL ending in "jpg" gets a
                // 100 by 100 size suffix, and an empty result loads no image.
                if (!TextUtils.isEmpty(function.icon)) {
                    imageUrl = function.icon;
                } else {
                    imageUrl = function.icon_v2;
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl.endsWith("jpg")) {
                        ImageSize size = new ImageSize(100, 100);
                        imageUrl = ImageUrlUtils.appendSuffixByDimensions(size, imageUrl, 0);
                    }
                    glideManager.load(imageUrl).placeholder(placeholderDrawable)
                            .into(holder.iconView);
                }
                holder.nameView.setText(function.name);
                holder.redDotView.setVisibility(TextUtils.equals(function.is_new, "1") ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCommand(function.cmd);
                        // The first tap on a flagged item hides its dot, saves is_new "0" through
                        // the cache so mergeRedPointVersions keeps it cleared, and recounts the
                        // badge from the adapter's list.
                        if (TextUtils.equals(function.is_new, "1")) {
                            holder.redDotView.setVisibility(View.GONE);
                            function.is_new = "0";
                            carTypeCache.updateFunction(function);
                            updateTabBadge(functions);
                        }
                        EventLogger.logEventWithValue(context, "600_bjdqicon", function.name);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            int count = functions.size();
            // Pads to full rows only past four items. For example, 6 becomes 6 + 4 - 2 = 8 with
            // two hidden cells, 8 stays 8, and 3 stays 3 to match a three-column span.
            if (count > 4 && count % 4 != 0) {
                return count + 4 - count % 4;
            }
            return count;
        }

        public void clearFunctions() {
            functions.clear();
        }

        /**
         * Strips a "url:" or "app:" prefix, matches four fixed addresses to in-app screens, and
         * passes any other command to the host app's openUrl.
         */
        private void openCommand(String cmd) {
            if (cmd.startsWith("url:"))
                cmd = cmd.replace("url:", "");
            else if(cmd.startsWith("app:"))
                cmd = cmd.replace("app:", "");

            if (TextUtils.equals(cmd, "autopaiwz://baojia/ranksale")) {
                CommonActivity.start(context, HotCarFragment.class.getName(), "热销");
            } else if (TextUtils.equals(cmd, "autopaiwz://baojia/depreciate")) {
                DepreciateActivity.start(context, "", "");
            } else if (TextUtils.equals(cmd, "autopaiwz://baojia/garage")) {
                MyCarCollectionActivity.start(context, false);
            } else if (TextUtils.equals(cmd, "autopaiwz://baojia/calculator")) {
                BuyCarCalculatorActivity.start(context);
            } else {
                if(courierClient != null) {
                    courierClient.openUrl(getActivity(), cmd, "");
                }
            }
        }
    }


    /**
     * Holds the icon, name and red-dot views of one function cell.
     */
    private static class FunctionViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView redDotView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imageview_function);
            nameView = (TextView) itemView.findViewById(R.id.textview_function);
            redDotView = (ImageView) itemView.findViewById(R.id.imageview_red_point);
        }
    }


}
