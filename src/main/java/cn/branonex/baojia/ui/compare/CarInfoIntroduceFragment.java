/*
 * Shows one car series: its header with prices, origin, entrance buttons and cover image, a list
 * of its models filtered by model year and grouped by displacement and power, a footer with up to
 * three competing series, and an optional bottom ask-price bar. onCreate reads the arguments and
 * fires a tracking post, and onCreateView builds the header, footer and adapter once before
 * requesting the series. A successful response flows through bindSeriesInfo into categoryMap and
 * then bindHeadInfo, which builds the year tabs and clicks the first one. Only after that is the
 * competitor request sent. onClick dispatches clicks on the cover image, the footer more button
 * and the ask-price bar.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarPictureEvent;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.model.CarSeriesResponse;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.model.CompetList;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.model.MarketAttribute;
import cn.branonex.baojia.model.RefParams;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.adapter.CarListAdapter;
import cn.branonex.baojia.utils.ImageUrlUtils;
import cn.branonex.baojia.utils.level.CarLevelUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 车系报价信息
 */
public class CarInfoIntroduceFragment extends Fragment implements View.OnClickListener {

    /**
     * Series id read from the arguments; it keys the tracking post, the series request and the
     * competitor request, and is passed on to competitor pages.
     */
    private String seriesId;
    private String seriesName;
    private String allSpell;

    /**
     * Optional filter from the arguments, copied into the tracking request only when present.
     */
    private CarFilter referInfo;
    /**
     * Built fresh in each loadSeriesInfo call and serialized to JSON by Gson.
     */
    private RefParams requestParams;


    /**
     * URL opened by the bottom ask-price bar; set in bindSeriesInfo, so it stays null until the
     * series has been bound.
     */
    private String bottomEntranceLink;

    /**
     * 底部入口跳转参数
     */
    private String bottomEntranceJump;

    /**
     * Both come from the arguments; refer is also handed to the adapter each time a year tab is
     * selected.
     */
    private String refer;
    private String pos;

    /**
     * Header row of the RecyclerView; it must be inflated before the adapter is created, because
     * initViews passes it to setHeaderView.
     */
    private View headView;

    private View headImgLayout;
    private ImageView headImage;
    private TextView imgCount;

    private TextView referencePrice;
    private TextView guidePrice;
    private TextView carName;
    private TextView origin;
    private TextView displacement;

    private LinearLayout buttonLayout;
    private LinearLayout cateLayout;


    /**
     * Footer row of the RecyclerView; hidden when no competitor data arrives.
     */
    private View footView;

    private TextView footTitle;
    private LinearLayout footList;
    private View footMoreBtn;


    /**
     * The bound series, kept after its model list has been cleared; only its market attribute is
     * read later, by the more-button click.
     */
    private CarSerial seriesInfo;

    /**
     * Id of the first model seen; while it is empty the next model fills it and posts the
     * default-selection event, so the event fires once per fragment instance.
     */
    private String firstCarId;


    /************************************数据*************************************************/
    private HashMap<String, List<Pair<String, List<CompareCar>>>> categoryMap = new HashMap<>();
    /**
     * Receives the header, footer and compare listener in initViews, and one year's grouped model
     * list per tab click.
     */
    private CarListAdapter adapter;

    /************************************界面*************************************************/
    private View rootView;
    /**
     * Shows the empty-data and network-error states; hidden once a series response with models
     * arrives.
     */
    private PageAlertView alertView;
    private View loadingView;

    /**
     * Made visible only after a successful bind.
     */
    private RecyclerView recyclerView;

    /**
     * Bottom ask-price bar, shown only when the response's showBottomEntrance equals 1.
     */
    private View askPriceView;
    private TextView askPriceTitle;
    private TextView askPriceSubtitle;

    /**
     * Glide request manager bound to this fragment in onAttach, so image loads follow the
     * fragment's lifecycle; it is set before any bind can use it.
     */
    RequestManager requestManager;

    /**
     * -1 means not yet computed; set from the first model whose price parses.
     */
    private int priceLevel = -1;

    /**
     * Index of the highlighted year tab in cateLayout; the next tab click uses it to reset that
     * tab to gray.
     */
    private int selectedCateIndex = 0;

    /**
     * Stays an empty string when the arguments are missing or there is no current user; it is sent
     * as-is with the series request.
     */
    private String cityId = "";


    //加载时占位
    private ColorDrawable placeholderDrawable = new ColorDrawable(0xFFE9E9E9);


    /**
     * Created at field initialization; used to open entrance links and the bottom-entrance link.
     */
    private AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    CarPriceApi carApi;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them, so data
     * arrives through newInstance arguments while the API client is created here.
     */
    public CarInfoIntroduceFragment() {
        carApi = ApiFactory.create(CarPriceApi.class);
    }

    /**
     * The bundle keys written here must match those read in onCreate. The filter goes in as a
     * Serializable.
     */
    public static CarInfoIntroduceFragment newInstance(String serialId, String serialName, String pos, String refer, CarFilter referInfo) {
        CarInfoIntroduceFragment fragment = new CarInfoIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_string_series_id", serialId);
        bundle.putString("extra_string_series_name", serialName);
        bundle.putString("pos", pos);
        bundle.putString("refer", refer);
        bundle.putSerializable("referInfo",referInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binding Glide here makes requestManager available before onCreateView can start any image
     * load.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestManager = Glide.with(this);
    }

    /**
     * Reads the arguments, then sends the tracking post. cityId is filled only when arguments
     * exist and a current user is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriesId = getArguments().getString("extra_string_series_id");
            seriesName = getArguments().getString("extra_string_series_name");
            pos = getArguments().getString("pos");
            refer = getArguments().getString("refer");
            // The cast only happens when a value is present, so referInfo stays null otherwise and
            // is skipped in loadSeriesInfo.
            if(getArguments().getSerializable("referInfo") != null) {
                referInfo = (CarFilter) getArguments().getSerializable("referInfo");
            }
            if (BaojiaConfig.currentUser != null) {
                cityId = BaojiaConfig.currentUser.getCityId();
            }
        }
        // Runs on every onCreate, independent of the view; it touches no views, so it is safe
        // before onCreateView.
        loadSeriesInfo();
    }

    /**
     * Builds a RefParams with the series id, refer, pos, current time and the submit value
     * "getSerByID", then posts it as JSON via pushEvent. Both callbacks are empty, so the outcome
     * never affects the page.
     */
    private void loadSeriesInfo() {
        if (getContext() != null) {
            requestParams = new RefParams();
            if (referInfo != null) {
                requestParams.setReferInfo(referInfo);
            }
            requestParams.setSerialId(seriesId);
            requestParams.setRefer(refer);
            requestParams.setPos(pos);
            requestParams.setTimestamp(System.currentTimeMillis());
            requestParams.setSubmit("getSerByID");
            carApi.pushEvent(new Gson().toJson(requestParams)).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * rootView is cached, so when the fragment's view is recreated (for example, coming back from
     * the back stack) the same view is returned without re-inflating, re-logging or refetching.
     * Inflating with a null parent means the layout's root parameters are not resolved against the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_carinfo_introduce, null);
            // Logged only on the first view creation, because of the rootView check above.
            EventLogger.logEventWithValue(getContext(), "604_chexi", "综述");
            initViews();
            loadCarSeries();
        }
        return rootView;
    }

    /**
     * 初始化基础试图
     */
    private void initViews() {
        // Head and foot views are inflated first because the adapter takes them as header and
        // footer. The loading view stays visible until one of the loadCarSeries callbacks hides
        // it.
        if (getContext() != null) {
            initHeadView();
            initFootView();
            alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
            loadingView = rootView.findViewById(R.id.bj_loading_view);
            loadingView.setVisibility(View.VISIBLE);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_carinfo_main);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            adapter = new CarListAdapter(getContext());
            adapter.setHeaderView(headView);
            adapter.setFooterView(footView);
            // Forwards the add-to-compare button to sendViewLocation so its on-screen position can
            // be broadcast.
            adapter.setCompareListener(new CarListAdapter.CompareAddListener() {
                @Override
                public void onAddClick(View view) {
                    sendViewLocation(view);
                }
            });
            recyclerView.setAdapter(adapter);

            // The ask-price bar shares onClick with the cover image and the more button; onClick
            // tells them apart by identity.
            askPriceView = rootView.findViewById(R.id.bj_carinfo_ask_price);
            askPriceTitle = (TextView) rootView.findViewById(R.id.bj_carinfo_ask_price_title);
            askPriceSubtitle = (TextView) rootView.findViewById(R.id.bj_carinfo_ask_price_subtitle);
            askPriceView.setOnClickListener(this);
        }
    }

    /**
     * 初始化头布局
     */
    private void initHeadView() {
        // Looks up every header widget that bindHeadInfo later fills. The button and year-tab
        // containers start empty.
        if (getContext() != null) {
            headView = View.inflate(getContext(), R.layout.bj_carinfo_introduce_list_head, null);
            headImgLayout = headView.findViewById(R.id.bj_carinfo_introduction_img_layout);
            headImage = (ImageView) headView.findViewById(R.id.bj_carinfo_introduction_img);
            imgCount = (TextView) headView.findViewById(R.id.bj_carinfo_introduction_img_count);

            referencePrice = (TextView) headView.findViewById(R.id.bj_carinfo_introduction_reference_price);
            guidePrice = (TextView) headView.findViewById(R.id.bj_carinfo_introduction_guide_price);

            carName = (TextView) headView.findViewById(R.id.bj_carinfo_introduction_car_name);
            origin = (TextView) headView.findViewById(R.id.bj_carinfo_introduction_orgin);
            displacement = (TextView) headView.findViewById(R.id.bj_carinfo_introduction_cc);

            buttonLayout = (LinearLayout) headView.findViewById(R.id.bj_carinfo_introduction_button_layout);

            cateLayout = (LinearLayout) headView.findViewById(R.id.bj_carinfo_introduction_cate);


            // Only the cover-image area is wired to onClick here; entrance buttons and year tabs
            // get their own listeners in bindHeadInfo.
            headImgLayout.setOnClickListener(this);
        }
    }

    /**
     * 初始化底部布局
     */
    private void initFootView() {
        // The more button gets its listener only in bindCompeteCars, so it does nothing until
        // competitor data arrives.
        if (getContext() != null) {
            footView = View.inflate(getContext(), R.layout.bj_carinfo_introduce_list_foot, null);
            footTitle = (TextView) footView.findViewById(R.id.bj_carinfo_introduce_list_foot_title_name);
            footList = (LinearLayout) footView.findViewById(R.id.bj_carinfo_introduce_list_foot_list);
            footMoreBtn = footView.findViewById(R.id.bj_carinfo_introduce_list_foot_title_morebtn);
        }
    }

    /**
     * 加载到详细的车系信息
     */
    private void loadCarSeries() {
        // Requests the series and its model list by seriesId and cityId, plus a fixed "0"
        // argument. The response drives everything else shown on the page.
        if (getContext() != null) {

            carApi.getInfoAndModelList(seriesId, cityId, "0").enqueue(new Callback<CarSeriesResponse>() {
                @Override
                public void onResponse(Call<CarSeriesResponse> call, Response<CarSeriesResponse> response) {
                    // The callback can arrive after the fragment has detached, so views are
                    // touched only while a context still exists.
                    if (getContext() != null) {
                        // Success means code 1, non-null data and at least one model. Any other
                        // response shows the no-series alert. The competitor request is made only
                        // on success, because getCompeteCarData requires categoryMap, which
                        // bindSeriesInfo fills, to be non-empty.
                        if (response != null && response.body() != null && response.body().getCode() == 1 && response.body().getData() != null && response.body().getData().getList() != null && response.body().getData().getList().size() > 0) {
                            alertView.hideAlert();
                            bindSeriesInfo(response.body().getData());
                            recyclerView.setVisibility(View.VISIBLE);

                            //获取竞争车系数据
                            getCompeteCarData();
                        } else {
                            alertView.showAlert("没有相关车系信息",R.drawable.bj_alert_history);
                        }
                        // The spinner is hidden in both branches, so the page never keeps loading
                        // after a response.
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<CarSeriesResponse> call, Throwable t) {
                    // On failure the spinner is hidden and the network-error alert is shown,
                    // guarded by getActivity rather than getContext.
                    if (getActivity() != null) {
                        loadingView.setVisibility(View.GONE);
                        alertView.showAlert("网络异常",R.drawable.bj_icon_network_error);
                    }
                }
            });
        }
    }

    /**
     * 将请求到的数据rebase成页面需要的形式
     *
     * @param seriesInfo 接口请求回来的数据
     */
    private void bindSeriesInfo(final CarSerial seriesInfo) {
        // Re-checks the list so it can also be called on its own. Everything below assumes at
        // least one model.
        if (seriesInfo != null && seriesInfo.getList() != null && seriesInfo.getList().size() != 0) {
            allSpell = seriesInfo.getAllSpell();
            final List<CompareCar> list = seriesInfo.getList();
            final List<String> yearList = new ArrayList<>(); //年份列表
            final List<Pair<Float, Float>> groupList = new ArrayList<>(); //根据排量功率 将车款分组 (排序需要用的唯一性标识， 同时也是分组的依据)

            // The first pass collects distinct model years in arrival order, computes priceLevel
            // once, and fixes the first model id.
            for (CompareCar car : list) {
                if (car.getMarket_attribute() != null && !yearList.contains(car.getMarket_attribute().getYear())) {
                    yearList.add(car.getMarket_attribute().getYear()); //存到年份列表中
                }
                // The dealer minimum price is preferred, with the official reference price as
                // fallback. For example, "12.58万" becomes "12.58", rounds to 13, and gives level
                // 5. If parsing throws, priceLevel stays -1 and the next model is tried.
                if (priceLevel == -1 && car.getMarket_attribute() != null) {
                    //只取一次，根据经销商最小价计算价格等级
                    String minPrice;
                    if (!TextUtils.isEmpty(car.getMarket_attribute().getDealer_price_min())) {
                        minPrice = car.getMarket_attribute().getDealer_price_min();
                    } else {
                        minPrice = car.getMarket_attribute().getOfficial_refer_price();
                    }
                    if (!TextUtils.isEmpty(minPrice)) {
                        String replace = minPrice.replace("万", "");
                        try {
                            priceLevel = getPriceLevel(Math.round(Float.parseFloat(replace)));
                        } catch (Exception ignore) {
                        }
                    }
                }

                // Only the first model in response order fills this, and that posts a
                // CarPictureEvent of type 14300 with its id over EventBus.
                if (TextUtils.isEmpty(firstCarId)) {
                    firstCarId = car.getCar_id();
                    //发送默认选中车型数据
                    EventBus.getDefault().post(new CarPictureEvent().setType(14300).setCarId(firstCarId));
                }
            }

            //根据年份倒序排列
            Collections.sort(yearList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareYears((String) lhs, (String) rhs);
                }

                // Orders years numerically, newest first; for example "2019", "2021", "2020"
                // become 2021, 2020, 2019. A year that is not a number makes parseFloat throw, and
                // nothing here catches it. "全部" is inserted only after this sort, so it never
                // reaches parseFloat and always ends up at index 0, which bindHeadInfo treats as
                // the default tab.
                int compareYears(String lhs, String rhs) {
                    float v1 = Float.parseFloat(lhs);
                    float v2 = Float.parseFloat(rhs);
                    return (v1 > v2) ? -1 : ((v1 < v2) ? 1 : 0);
                }
            });
            //放置“全部”年份在首位
            yearList.add(0, "全部");

            //将排量和最大功率分组
            for (final CompareCar car : list) {
                // Each model yields a group key. It is (exhaust, max power) when an exhaust string
                // is present, otherwise (0, peak power), which marks electric models. contains
                // relies on Pair.equals, so models with equal values share one group.
                if (!TextUtils.isEmpty(car.getExhaust_str())) {
                    Pair<Float, Float> pair = new Pair<>(car.getExhaust(), car.getMax_power());
                    if (!groupList.contains(pair)) {
                        groupList.add(pair);
                    }
                } else {
                    Pair<Float, Float> pair = new Pair<>(0f, car.getPeak_power());
                    if (!groupList.contains(pair)) {
                        groupList.add(pair);
                    }
                }
            }

            // Sorts groups by exhaust ascending, then by power. Electric groups, with exhaust 0,
            // come first; for example (1.5,124), (0,150), (1.5,110) sort to (0,150), (1.5,110),
            // (1.5,124).
            Collections.sort(groupList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return comparePairs((Pair<Float, Float>) lhs, (Pair<Float, Float>) rhs);
                }

                // Compares the unboxed first values, then the second values, and returns 0 only
                // when both match.
                int comparePairs(Pair<Float, Float> lhs, Pair<Float, Float> rhs) {
                    return lhs.first > rhs.first ? 1 : (lhs.first < rhs.first ? -1 : (lhs.second > rhs.second ? 1 : (lhs.second < rhs.second ? -1 : 0)));
                }
            });
            //根据年份将车款分类
            for (String year : yearList) {
                // For every year, including "全部", builds the ordered (label, models) list for that
                // tab. Groups with no models for the year are dropped, and a year with no groups
                // gets no map entry, so clicking that tab changes nothing.
                final List<Pair<String, List<CompareCar>>> categoryList = new ArrayList<>();
                for (Pair<Float, Float> pair : groupList) {
                    // The label comes from the last matching model: "exhaust/max power add-press
                    // type" for fuel groups, or "电动车/peak power" when the group's exhaust is 0.
                    String exhaustStr = "";

                    List<CompareCar> carGroupList = new ArrayList<>();
                    for (CompareCar car : list) {
                        // Every model is stamped with the series name, id and logo, so the adapter
                        // rows carry their series identity; repeating this on each pass leaves the
                        // same values.
                        car.setSeriesName(seriesName);
                        car.setSeriesId(seriesInfo.getSerialID());
                        car.setSeriesLogo(seriesInfo.getPicture());
                        // The "全部" tab matches on power group alone. Other tabs also need a market
                        // attribute whose year equals the tab's year.
                        if (TextUtils.equals(year, "全部")) {
                            if (car.isInPowerGroup(pair.first, pair.second)) {
                                exhaustStr = pair.first != 0 ? String.format("%s/%s %s", car.getExhaust_str(), car.getMax_power_str(), car.getAdd_press_type()) : String.format("电动车/%s", car.getPeak_power_str());
                                carGroupList.add(car);
                            }
                        } else {
                            if (car.getMarket_attribute() != null) {
                                if (TextUtils.equals(car.getMarket_attribute().getYear(), year) && car.isInPowerGroup(pair.first, pair.second)) {
                                    exhaustStr = pair.first != 0 ? String.format("%s/%s %s", car.getExhaust_str(), car.getMax_power_str(), car.getAdd_press_type()) : String.format("电动车/%s", car.getPeak_power_str());
                                    carGroupList.add(car);
                                }
                            }
                        }
                    }

                    if (carGroupList.size() != 0) {
                        //根据款型价格 升序排列
                        Collections.sort(carGroupList, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareCars((CompareCar) lhs, (CompareCar) rhs);
                            }

                            // Sorts by official reference price, ascending, after removing "万". A
                            // missing attribute or unparseable price throws inside the try and
                            // leaves that side at 0. If lhs parses to 12.5 but rhs fails, rhs
                            // counts as 0 and sorts first. If lhs fails, both stay 0 and the pair
                            // compares equal.
                            int compareCars(CompareCar lhs, CompareCar rhs) {
                                float s1 = 0;
                                float s2 = 0;
                                try {
                                    s1 = Float.parseFloat(lhs.getMarket_attribute().getOfficial_refer_price().replace("万", ""));
                                    s2 = Float.parseFloat(rhs.getMarket_attribute().getOfficial_refer_price().replace("万", ""));
                                } catch (Exception ignore) {
                                }
                                return s1 > s2 ? 1 : (s1 < s2 ? -1 : 0);
                            }
                        });
                        categoryList.add(new Pair<>(exhaustStr, carGroupList));
                    }
                }
                // Years without any group are never put in the map.
                if (categoryList.size() > 0) {
                    categoryMap.put(year, categoryList);
                }
            }
            // seriesInfo.getList() is the same list the loops above walked, so it is cleared only
            // after grouping. categoryMap keeps its own ArrayLists of the same model objects, so
            // clearing does not empty the tabs.
            this.seriesInfo = seriesInfo;
            this.seriesInfo.getList().clear();
            // The link is used by the ask-price click. The jump value and entrance title configure
            // the adapter's ask button.
            bottomEntranceLink = seriesInfo.getBottomEntranceLink();
            bottomEntranceJump = this.seriesInfo.BottomEntranceJump;
            adapter.setAskFlag(bottomEntranceJump);
            adapter.setAskButtonText(seriesInfo.getBottomEntranceTitle());

            // askFlag is true only when showBottomEntrance is exactly 1.
            bindHeadInfo(this.seriesInfo, yearList, seriesInfo.getShowBottomEntrance() == 1, seriesInfo.getBottomEntranceTitle(), seriesInfo.BottomEntranceSubTitle, seriesInfo.getEntranceList());
        }
    }

    /**
     * 根据不通车系的id,获取对应的竞争车款数据
     */
    private void getCompeteCarData() {
        // Runs only after a successful bind has filled categoryMap. A response with code 1 and
        // data passes that list on; anything else, including failure, passes null, which hides the
        // footer.
        if (getContext() != null && categoryMap.size() != 0) {
            carApi.getCompetList(seriesId).enqueue(new Callback<CompetList>() {
                @Override
                public void onResponse(Call<CompetList> call, Response<CompetList> response) {
                    if (getActivity() != null) {
                        CompetList responseData = response.body();
                        if (responseData != null && responseData.getCode() == 1 && responseData.getData() != null) {
                            bindCompeteCars(responseData.getData());
                        } else {
                            bindCompeteCars(null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CompetList> call, Throwable t) {
                    if (getActivity() != null) {
                        bindCompeteCars(null);
                    }
                }
            });
        }
    }

    /**
     * 绑定头部试图
     */
    private void bindHeadInfo(final CarSerial data, final List<String> yearList, boolean askFlag, String bottomEntranceTitle, String bottomEntranceSubTitle, List<CarSerial.Entrance> entranceList) {
        // Fills the header from the series data, builds the entrance buttons and year tabs,
        // selects the first tab, and toggles the ask-price bar.
        if (getContext() != null) {
            if (data != null) {
                carName.setText(data.getAliasName());
                MarketAttribute market_attribute = data.getMarket_attribute();
                if (market_attribute != null) {
                    // Shows "country | level". Without a market attribute the prices fall back to
                    // "0" and "指导价 0万" and the origin text is left unchanged.
                    origin.setText(String.format("%s | %s", market_attribute.country_name, market_attribute.getCar_level_name()));
                    referencePrice.setText(market_attribute.getDealer_price());
                    guidePrice.setText(String.format("指导价 %s", market_attribute.getOfficial_refer_price()));
                } else {
                    referencePrice.setText("0");
                    guidePrice.setText("指导价 0万");
                }

                displacement.setText(data.Displacement);

                // Buttons are cleared before rebuilding so a second bind does not duplicate them.
                // Null entries are skipped, and each button gets width 0 with weight 1, so all
                // share the row equally.
                if (entranceList != null && !entranceList.isEmpty()) {
                    buttonLayout.removeAllViews();
                    buttonLayout.setVisibility(View.VISIBLE);
                    for (final CarSerial.Entrance entrance : entranceList) {
                        if(entrance == null){
                            continue;
                        }
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.bj_carinfo_introduce_list_head_button, null);
                        TextView nameView = (TextView) view.findViewById(R.id.bj_carinfo_introduction_head_button_name);
                        TextView describeView = (TextView) view.findViewById(R.id.bj_carinfo_introduction_head_button_describe);
                        if (TextUtils.isEmpty(entrance.subTitle)) {
                            describeView.setVisibility(View.GONE);
                        } else {
                            // Colors only the first occurrence of each highlight string, found
                            // with indexOf; for example subTitle "限时优惠3000" with hText "3000"
                            // spans 4 to 8. An hColor that Color.parseColor rejects throws, and
                            // the catch leaves that part uncolored.
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(entrance.subTitle);
                            if (entrance.hText != null) {
                                for (String hText : entrance.hText) {
                                    if (entrance.subTitle.contains(hText)) {
                                        try {
                                            int start = entrance.subTitle.indexOf(hText);
                                            int end = hText.length() + start;
                                            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(entrance.hColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } catch (Throwable e) {
                                        }
                                    }
                                }
                            }
                            describeView.setText(spannableStringBuilder);
                            describeView.setVisibility(View.VISIBLE);
                        }
                        nameView.setText(entrance.title);
                        // Opens the entrance's link through the courier client and logs the
                        // entrance title.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (courierClient != null)  {
                                    courierClient.openUrl(getActivity(), entrance.link, "");
                                    EventLogger.logEventWithValue(getContext(), "625_chexirk", entrance.title);
                                }
                            }
                        });
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.weight = 1;
                        buttonLayout.addView(view, lp);
                    }
                } else {
                    buttonLayout.setVisibility(View.GONE);
                }

                // Width is fixed at 150dp and height scales by the width and height parsed from
                // the cover URL. For a 600x400 image on a 3x screen, w=450, scale=0.75, h=300.
                // When the scaled height is 0, height falls back to two thirds of the width.
                ImageSize imageSize = ImageUrlUtils.parseSizeFromUrl(data.getCoverPhoto());
                int w = DensityUtils.dp2px(150);
                float scale = w * 1.0f / imageSize.width;
                int h = (int) (imageSize.height * scale);
                ViewGroup.LayoutParams lp = headImage.getLayoutParams();
                lp.width = w;
                lp.height = h == 0 ? lp.width * 2 / 3 : h;
                headImage.setLayoutParams(lp);

                requestManager.load(data.getCoverPhoto())
                        .placeholder(placeholderDrawable).into(headImage);

                // Shows the picture-group count followed by 张.
                imgCount.setText(String.format("%s张", data.getPic_group_count()));

                // Tabs are rebuilt from yearList: index 0 shows "全部" as-is, other years get 款
                // appended, for example "2020款". Each tab is tagged with its year.
                cateLayout.removeAllViews();
                int index = 0;
                for (final String year : yearList) {
                    final TextView textView = new TextView(getContext());
                    textView.setTag(year);
                    textView.setText(index == 0 ? year : String.format("%s款", year));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setPadding(DensityUtils.dp2px(10), DensityUtils.dp2px(10), DensityUtils.dp2px(10), DensityUtils.dp2px(10));
                    textView.setTextColor(getContext().getResources().getColor(R.color.bj_gray));
                    textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bj_selector_car_click));
                    final int cateIndex = index;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The previously selected tab is looked up by selectedCateIndex before
                            // the index changes, so it can be reset to gray. The switch happens
                            // only when categoryMap has the year, and then the adapter receives
                            // that year's groups.
                            TextView child = (TextView) cateLayout.getChildAt(selectedCateIndex);
                            if (child != null && categoryMap != null && categoryMap.get(year) != null) {
                                child.setTextColor(getContext().getResources().getColor(R.color.bj_gray));
                                textView.setTextColor(getContext().getResources().getColor(R.color.bj_blue));
                                selectedCateIndex = cateIndex;
                                adapter.setData(categoryMap.get(year),refer);
                            }
                        }
                    });
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the first tab gets a left margin.
                    if (index == 0) {
                        lp2.leftMargin = DensityUtils.dp2px(5);
                    }
                    cateLayout.addView(textView, lp2);
                    index++;
                }
                // yearList always contains "全部", so child 0 exists. Every model adds a group, so
                // the "全部" map entry exists and this click loads all models into the adapter.
                // Since selectedCateIndex starts at 0, the previous and new tab are the same view,
                // which ends up blue.
                cateLayout.getChildAt(0).performClick();

                // The bottom bar's title and subtitle come from the bottom-entrance fields of the
                // response.
                if (askFlag) {
                    askPriceView.setVisibility(View.VISIBLE);
                    askPriceTitle.setText(bottomEntranceTitle);
                    askPriceSubtitle.setText(bottomEntranceSubTitle);
                } else {
                    askPriceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 绑定竞争车系
     */
    private void bindCompeteCars(final List<CompetList.CompetSeries> data) {
        // Shows at most three competitors, stopping at index 3, and appends them to footList. Each
        // image width is a third of the screen width minus 20dp, and height is two thirds of that.
        // On a 1080px, 3x screen: (1080-60)/3=340 wide and 226 high.
        if (getContext() != null) {
            if (data != null && data.size() != 0) {
                footView.setVisibility(View.VISIBLE);

                footTitle.setText(String.format("%s的竞争车系",seriesName));

                footMoreBtn.setOnClickListener(this);

                for (int i = 0; i < data.size(); i ++) {
                    if (i == 3) {
                        break;
                    }
                    final CompetList.CompetSeries item = data.get(i);
                    final View itemLayout = View.inflate(getContext(), R.layout.bj_row_carinfo_compete_car, null);
                    ImageView itemImg = (ImageView) itemLayout.findViewById(R.id.bj_compete_car_item_pic);
                    TextView text = (TextView) itemLayout.findViewById(R.id.bj_compete_car_item_content);
                    text.setText(item.getName());

                    //重新计算图片的宽高
                    int comPareCarImgWidth = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(20)) / 3;
                    int comPareCarImgHeight = comPareCarImgWidth * 2 / 3;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemImg.getLayoutParams();
                    layoutParams.width = comPareCarImgWidth;
                    layoutParams.height = comPareCarImgHeight;
                    itemImg.setLayoutParams(layoutParams);
                    String picturePrev = item.getPicture();
                    // A "{0}" placeholder in the picture URL is replaced with "3" before loading.
                    if(item.getPicture().contains("{0}")){
                        picturePrev = picturePrev.replace("{0}","3");
                    }
                    requestManager.load(picturePrev).placeholder(placeholderDrawable).into(itemImg);
                    final int itemIndex = i;
                    // Opens the competitor's series page with its list index as pos and "CompSer"
                    // as refer, passing a filter that carries the current series id, then logs the
                    // click.
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CarFilter filter = new CarFilter();
                            filter.setSer_id(seriesId);
                            CarInfoMainActivity.start(v.getContext(), item.getName(), item.getSerialID(), String.valueOf(itemIndex), "CompSer",filter);
                            EventLogger.logEventWithValue(v.getContext(), "604_chexi", "竞争车系");
                        }
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(comPareCarImgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = DensityUtils.dp2px(5);
                    lp.rightMargin = DensityUtils.dp2px(5);
                    footList.addView(itemLayout, lp);
                }
            } else {
                footView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 向指定页发送添加对比的位置
     */
    private void sendViewLocation(View view) {
        // Fills a two-element array with the view's x and y screen position and posts it, with the
        // view's width and height, as a CarPictureEvent of type 14100.
        int[] async = new int[2];
        view.getLocationOnScreen(async);
        EventBus.getDefault().post(
                new CarPictureEvent().setType(14100).setLocation(async).setWidth(view.getWidth()).setHeight(view.getHeight())
        );
    }

    /**
     * Maps a rounded price to a band with inclusive upper bounds: (0,3]→1, (3,5]→2, (5,8]→3,
     * (8,10]→4, (10,15]→5, (15,20]→6, (20,30]→7, (30,50]→8, (50,100]→9, above 100→10. Zero or
     * negative prices stay -1. For example, 13 gives 5 and 3 gives 1.
     */
    private int getPriceLevel(int price)  {
        int level = -1;
        if(price <= 3 && price > 0 ) {
            level =  1;
        } else if(price <= 5 && price > 3) {
            level =  2;
        } else if (price <= 8 && price > 5) {
            level =  3;
        } else if (price <= 10 && price > 8) {
            level = 4;
        } else if(price <= 15 && price > 10) {
            level =   5;
        } else if(price <= 20 && price > 15) {
            level =  6;
        } else if(price <= 30 && price > 20) {
            level = 7;
        } else if(price <= 50 && price > 30) {
            level = 8;
        } else if(price <= 100 && price > 50) {
            level = 9;
        } else if(price > 100) {
            level = 10;
        }
        return  level;
    }

    /**
     * These overrides only delegate to Fragment. rootView, categoryMap and seriesInfo stay in
     * fields across onDestroyView, which lets onCreateView reuse the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v == headImgLayout) {
            EventBus.getDefault().post(new CarPictureEvent().setType(14200).setValue("3"));
            EventLogger.logEventWithValue(getContext(), "604_chexi", "封面图片");
        } else if (v == footMoreBtn) {
            // Assumes seriesInfo was bound; its market attribute may be missing. The more button gets a
            // listener only after competitor data arrives, which happens after binding.
            MarketAttribute marketAttribute = seriesInfo.getMarket_attribute();
            // A dealer range loses "万" and each end is rounded. For example, "12.58-20.98万"
            // becomes "13-21". A single value such as "15.5万" becomes "15.5". If parsing fails,
            // the string keeps only the 万 removal.
            String price = marketAttribute != null ? marketAttribute.getDealer_price() : null;
            if (!TextUtils.isEmpty(price)) {
                price = price.replace("万", "");
                try {
                    String[] split = price.split("-");
                    if (split.length == 2)  {
                        String s1 = split[0];
                        String s2 = split[1];
                        Float v1 = Float.valueOf(s1);
                        Float v2 = Float.valueOf(s2);
                        price = Math.round(v1)   + "-" +  Math.round(v2);
                    }
                } catch (Exception e) {

                }

            }
            // Opens the competitor list with the price text, the level id derived from the level
            // name (an empty name when there is no attribute), and the series id.
            BaojiaContainerActivity.enterCompeteCarList(v.getContext(), price, CarLevelUtils.getLevelId(marketAttribute != null ? marketAttribute.getCar_level_name() : ""), seriesId);
            EventLogger.logEventWithValue(v.getContext(), "582_cxview", "竞争车系列表");
        } else if (v == askPriceView) {
            // Opens the bottom-entrance link saved in bindSeriesInfo and logs the click.
            if (courierClient != null) {
                courierClient.openUrl(getActivity(), bottomEntranceLink, "");
                EventLogger.logEventWithValue(getContext(), "604_chexi", "询问底价-底部可配入口");
            }
        }
    }
}
