/*
 * Shows the success screen after a price enquiry, then offers one follow-up chosen by a show type:
 * a trade-in valuation request, a list of loan products with an application, or a car mortgage or
 * second-hand car offer. Each factory method writes its arguments into a Bundle, and onCreate
 * copies them into fields. onCreateView builds the views once, and initContent then shows the
 * matching header section, starts that type's network requests and wires the confirm button. Loan
 * products load page by page into a RecyclerView whose header holds the sections and whose footer
 * drives load-more. Submitting a loan relies on state filled earlier: loanUserInfo, refParams and
 * the configLoaded flag.
 */
package cn.branonex.baojia.ui.compare;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.R;
import cn.branonex.baojia.ServiceType;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.model.BottomLinks;
import cn.branonex.baojia.model.CarListResponse;
import cn.branonex.baojia.model.LoanPackage;
import cn.branonex.baojia.model.LoanUserInfo;
import cn.branonex.baojia.model.RefParams;
import cn.branonex.baojia.ui.ApplyForLoanActivity;
import cn.branonex.baojia.ui.adapter.LoanAdapter;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.baojia.utils.ToastUtils;
import cn.branonex.baojia.widget.AutoScaleImageVIew;
import cn.branonex.baojia.widget.LoadMoreFooterView;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;
import com.google.gson.Gson;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 询价成功页面：置换询价、车抵押询价、贷款询价
 */
public class AskResultFragment extends Fragment implements View.OnClickListener {
    /**
     * 城市名称
     */
    private static final String EXTRA_STRING_CITY_NAME = "extra_string_city_name";
    /**
     * 城市ID
     */
    private static final String EXTRA_STRING_CITY_ID = "extra_string_city_id";
    /**
     * 展现类型
     */
    private static final String EXTRA_SHOW_TYPE = "extra_show_type";
    /**
     * 车抵押
     */
    private static final int SHOW_MORTGAGE = 1001;
    /**
     * 置换
     */
    private static final int SHOW_DISPLACE = 1002;
    /**
     * 贷款
     */
    private static final int SHOW_LOAN = 1003;
    /**
     * 车型ID
     */
    private static final String EXTRA_STRING_CAR_TYPE_ID = "extra_string_car_type_id";
    /**
     * 车型价格
     */
    private static final String EXTRA_STRING_CAR_PRICE = "extra_string_car_price";
    /**
     * 姓名
     */
    private static final String EXTRA_STRING_LOAN_NAME = "extra_string_loan_name";
    /**
     * 电话
     */
    private static final String EXTRA_STRING_PHONE = "extra_string_phine";
    /**
     * 车系userCode
     */
    private static final String EXTRA_STRING_CAR_SERIES_NAME_SPELL = "extra_string_car_series_name_spell";
    /**
     * 置换channelId
     */
    private static final String EXTRA_STRING_VALUE_CHANNEL_ID = "extra_string_value_channel_id";

    /**
     * 置换图片
     */
    private static final String EXTRA_STRING_VALUE_TIP_IMG = "extra_string_value_tip_img";

    /**
     * Header line that shows the title chosen from enterType in onCreate.
     */
    private TextView resultContent;

    /**
     * The three layouts below (mortgage, valuation, loan) and secondHandImg all sit in the list
     * header. initContent makes at most one of them visible for the current show type.
     */
    private View mortgageLayout;
    private TextView mortgageContent;
    private TextView mortgageApplyButton;
    private View valuationLayout;
    private TextView carEvaluationTitle;
    private AutoScaleImageVIew carEvaluationTipImg;
    private View loanLayout;
    private TextView loanContent;
    private AutoScaleImageVIew secondHandImg;

    private TextView backButton;
    private TextView sureButton;
    private View headView;
    private View loadingView;
    private ClToolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Assigned in onAttach. It must exist before initContent loads the tip image or the
     * second-hand image.
     */
    com.bumptech.glide.RequestManager glideManager;

    private LoadMoreFooterView loadMoreFooter;
    private LoanAdapter loanProductAdapter;

    /**
     * Entry route read from the "enter_type" argument, defaulting to 1. It picks the title (1, 2
     * or 3) and decides which analytics events are logged on back and on loan confirm.
     */
    private int enterType;
    private String titleText = "免费询价成功";
    /**
     * One of SHOW_MORTGAGE, SHOW_DISPLACE or SHOW_LOAN. Without arguments it stays 0, so no
     * section is shown.
     */
    private int showType;
    private String carTypeId;
    /**
     * Car price as text, in the unit shown with "万". It is parsed as a float for the down-payment
     * line and sent unchanged with the product request and the application.
     */
    private String carPrice;
    private String userName;
    /**
     * Filled by getLoanInfomation on the loan path only. In every other path it stays null, and
     * submitLoanApplication then skips all the profile fields.
     */
    private LoanUserInfo loanUserInfo;
    private String cityName;
    private String userPhone;
    /**
     * Next page to request, starting at 1. It is reset on a fresh load and advanced only after a
     * page that returns products.
     */
    private int pageIndex = 1;
    private String cityId;
    /**
     * May be null. Each use checks it before opening a page.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);
    /**
     * Set once the remote config request returns code 1. Until then, the loan confirm button
     * retries the config request instead of submitting.
     */
    private boolean configLoaded;
    /**
     * Counts failed config requests. After one has failed, the next loadInterestingConfig call
     * submits the loan application directly.
     */
    private int configFailCount;


    /**
     * Kept across view re-creation so onCreateView inflates and initialises only once per fragment
     * instance.
     */
    private View rootView;
    /**
     * Tracking data serialised to JSON both in the loan request and in the follow-up event push.
     * fillRefParams fills it at the end of initContent.
     */
    private RefParams refParams = new RefParams();
    private String channelId;
    private String tipImageUrl;
    private String seriesSpell;//选择好的车系userCode
    /**
     * Set only by getSecondHandLink. When it is empty, secondHandClickListener builds a series
     * page address from seriesSpell instead.
     */
    private String secondHandUrl;
    private String refer;
    private String pos;

    /**
     * Builds the mortgage-type screen. Only the car type and series code are stored, so the city,
     * price and phone fields stay null for this type.
     */
    public static AskResultFragment newInstanceForCarType(int enterType, String carTypeId, String userCode) {
        AskResultFragment fragment = new AskResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("enter_type", enterType);
        bundle.putInt(EXTRA_SHOW_TYPE, SHOW_MORTGAGE);
        bundle.putString(EXTRA_STRING_CAR_TYPE_ID, carTypeId);
        bundle.putString(EXTRA_STRING_CAR_SERIES_NAME_SPELL, userCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the trade-in type screen. channelId, the city and the phone are what
     * submitReplacement later sends, and imgUrl becomes the valuation tip image.
     */
    public static AskResultFragment newInstanceForCity(int enterType, String cityId, String cityName, String channelId, String phone, String imgUrl) {
        AskResultFragment fragment = new AskResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("enter_type", enterType);
        bundle.putInt(EXTRA_SHOW_TYPE, SHOW_DISPLACE);
        bundle.putString(EXTRA_STRING_CITY_ID, cityId);
        bundle.putString(EXTRA_STRING_CITY_NAME, cityName);
        bundle.putString(EXTRA_STRING_PHONE, phone);
        bundle.putString(EXTRA_STRING_VALUE_CHANNEL_ID, channelId);
        bundle.putString(EXTRA_STRING_VALUE_TIP_IMG, imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the loan type screen. "refer" is stored only when it is non-null; otherwise onCreate
     * reads null for it.
     */
    public static AskResultFragment newInstanceForLoan(int enterType, String carTypeId, String carPrice, String cityId, String cityName, String userNmae, String phone, String pos, String refer) {
        AskResultFragment fragment = new AskResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("enter_type", enterType);
        bundle.putInt(EXTRA_SHOW_TYPE, SHOW_LOAN);
        bundle.putString(EXTRA_STRING_CAR_TYPE_ID, carTypeId);
        bundle.putString(EXTRA_STRING_CAR_PRICE, carPrice);
        bundle.putString(EXTRA_STRING_CITY_ID, cityId);
        bundle.putString(EXTRA_STRING_CITY_NAME, cityName);
        bundle.putString(EXTRA_STRING_LOAN_NAME, userNmae);
        bundle.putString(EXTRA_STRING_PHONE, phone);
        bundle.putString("pos", pos);
        if (refer != null) {
            bundle.putString("refer", refer);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Glide is bound to this fragment, so its image loads follow the fragment's lifecycle.
        glideManager = com.bumptech.glide.Glide.with(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing show type falls back to SHOW_LOAN. Keys that are absent come back as null
            // strings.
            showType = getArguments().getInt(EXTRA_SHOW_TYPE, SHOW_LOAN);
            enterType = getArguments().getInt("enter_type", 1);
            seriesSpell = getArguments().getString(EXTRA_STRING_CAR_SERIES_NAME_SPELL);
            carTypeId = getArguments().getString(EXTRA_STRING_CAR_TYPE_ID);
            carPrice = getArguments().getString(EXTRA_STRING_CAR_PRICE);
            cityId = getArguments().getString(EXTRA_STRING_CITY_ID);
            cityName = getArguments().getString(EXTRA_STRING_CITY_NAME);
            userName = getArguments().getString(EXTRA_STRING_LOAN_NAME);
            userPhone = getArguments().getString(EXTRA_STRING_PHONE);
            channelId = getArguments().getString(EXTRA_STRING_VALUE_CHANNEL_ID);
            tipImageUrl = getArguments().getString(EXTRA_STRING_VALUE_TIP_IMG);
            refer = getArguments().getString("refer");
            pos = getArguments().getString("pos");
            // Any enterType other than 1, 2 or 3 keeps the default title.
            switch (enterType) {
                case 1:
                    titleText = "免费询价成功";
                    break;
                case 2:
                    titleText = "提交置换成功";
                    break;
                case 3:
                    titleText = "预约试驾成功";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once. If the fragment's view is destroyed and rebuilt, the same
        // rootView is returned without re-running the network calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_ask_result, null);
            initToolbar();
            initViews();
            initContent();
        }
        return rootView;
    }

    private void initToolbar() {
        // With no context attached, the toolbar is skipped. initViews makes the same check, and if
        // it bails out the later view fields stay null.
        if (getContext() == null) return;
        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle(titleText);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        if (getContext() == null) return;
        initHeadViews();
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // The footer is created in code rather than found in the layout. initContent later
        // attaches it to the list and to the adapter.
        loadMoreFooter = new LoadMoreFooterView(getContext(), R.drawable.bj_selector_shape_list_item_white);
        backButton = (TextView) rootView.findViewById(R.id.btn_back);
        sureButton = (TextView) rootView.findViewById(R.id.btn_sure);
    }


    private void initHeadViews() {
        // The header is inflated apart from rootView and is handed to the adapter as its header
        // view. That is why these lookups use headView and not rootView.
        headView = View.inflate(getContext(), R.layout.bj_row_headview_ask_result, null);
        resultContent = (TextView) headView.findViewById(R.id.result_content);

        mortgageLayout = headView.findViewById(R.id.mortgage_layout);
        mortgageContent = (TextView) headView.findViewById(R.id.mortgage_content);
        mortgageApplyButton = (TextView) headView.findViewById(R.id.mortgage_apply_button);

        valuationLayout = headView.findViewById(R.id.valuation_layout);
        carEvaluationTitle = (TextView) headView.findViewById(R.id.car_evaluation_title);
        carEvaluationTipImg = (AutoScaleImageVIew) headView.findViewById(R.id.car_evaluation_tip_img);

        loanLayout = headView.findViewById(R.id.loan_layout);
        secondHandImg = (AutoScaleImageVIew) headView.findViewById(R.id.secondhand_layout);
        loanContent = (TextView) headView.findViewById(R.id.load_content);

    }

    private void initContent() {
        resultContent.setText(titleText);
        backButton.setOnClickListener(this);
        // Load-more always asks for page type 1, which appends the page at pageIndex without
        // clearing the list.
        loadMoreFooter.setListView(recyclerView);
        loadMoreFooter.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(1);
            }
        });

        loanProductAdapter = new LoanAdapter(getContext());
        loanProductAdapter.setHeaderView(headView);
        loanProductAdapter.setFooterView(loadMoreFooter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(loanProductAdapter);

        // Each branch sets the visibility of all four header parts so that exactly the chosen one
        // shows. The displace branch and both mortgage branches also remove the footer, because
        // only the loan list pages.
        switch (showType) {
            case SHOW_DISPLACE:
                mortgageLayout.setVisibility(View.GONE);
                valuationLayout.setVisibility(View.VISIBLE);
                loanLayout.setVisibility(View.GONE);
                secondHandImg.setVisibility(View.GONE);

                loadMoreFooter.reset();
                loanProductAdapter.removeFooter();
                // The app name is wrapped in a red font tag, and Html.fromHtml turns that into
                // styled text.
                carEvaluationTitle.setText(Html.fromHtml(String.format("同时帮我的 <font color='#f82d2d'>%s</font> 估个价", BaojiaConfig.appName)));
                glideManager.load(tipImageUrl).into(carEvaluationTipImg);
                sureButton.setOnClickListener(valuationClickListener);
                break;
            case SHOW_LOAN:
                mortgageLayout.setVisibility(View.GONE);
                valuationLayout.setVisibility(View.GONE);
                loanLayout.setVisibility(View.VISIBLE);
                secondHandImg.setVisibility(View.GONE);

                String first = "0";
                try {
                    // The down payment is 30% of the price, rounded half-up to one decimal. For
                    // example, "20" gives 6.0 and shows "首付 6.0万". A null or non-numeric price
                    // throws, so "0" is kept.
                    double v = 0.3F * Float.parseFloat(carPrice);
                    first = String.valueOf(new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                } catch (Exception e) {
                }
                loanContent.setText(Html.fromHtml(String.format("首付 <font color='#f82d2d'>%s万</font>，还款<font color='#f82d2d'>36</font>个月", first)));
                // Fills loanUserInfo before the first page loads. Page type 0 clears the adapter
                // and starts from page 1.
                getLoanInfomation();
                loadPage(0);
                sureButton.setOnClickListener(loanClickListener);
                break;
            case SHOW_MORTGAGE:
                // The DrivingTest app gets a second-hand car offer with a fixed image. Every other
                // app gets the mortgage offer, which stays hidden until getMortgageData succeeds.
                if (TextUtils.equals(BaojiaConfig.getCourier().getAppName(), ServiceType.DrivingTest.toString())) {
                    mortgageLayout.setVisibility(View.GONE);
                    valuationLayout.setVisibility(View.GONE);
                    loanLayout.setVisibility(View.GONE);
                    secondHandImg.setVisibility(View.VISIBLE);

                    glideManager.load("http://img.app.example/g1/img/p/baojia/v6.jpg").into(secondHandImg);

                    loadMoreFooter.reset();
                    loanProductAdapter.removeFooter();
                    sureButton.setVisibility(View.VISIBLE);
                    sureButton.setText("查看更多二手车");
                    sureButton.setOnClickListener(secondHandClickListener);
                    secondHandImg.setOnClickListener(secondHandClickListener);
                    // Fetches an optional override address. If the user taps first, the click
                    // falls back to the series page address.
                    getSecondHandLink();
                } else {
                    mortgageLayout.setVisibility(View.GONE);
                    valuationLayout.setVisibility(View.GONE);
                    loanLayout.setVisibility(View.GONE);
                    secondHandImg.setVisibility(View.GONE);

                    loadMoreFooter.reset();
                    loanProductAdapter.removeFooter();
                    sureButton.setVisibility(View.GONE);
                    getMortgageData();
                }
                break;
            default:
                break;
        }
        // Runs for every show type, so the config may already be loaded before the loan confirm
        // button is tapped. At this point configFailCount is still 0, so no submission can start
        // from here.
        loadInterestingConfig();
        fillRefParams();
    }

    private void getLoanInfomation() {
        // Starts from the stored loan profile, or an empty one if none is saved. The city, name
        // and phone passed in the arguments then replace whatever it held.
        loanUserInfo = PrefsUtils.getApplyLoanModel(getContext());
        if (loanUserInfo == null) {
            loanUserInfo = new LoanUserInfo();
        }
        if (TextUtils.isEmpty(loanUserInfo.userTel)) {
            AppCourierClient courier = Courier.getInstance().createClient(AppCourierClient.class);
            if (courier != null) {
                loanUserInfo.userTel = courier.getLoginUserPhone(getContext());
            }
        }
        loanUserInfo.cityId = cityId;
        if (TextUtils.isEmpty(cityName)) {
            // A missing city name falls back to "北京". Only the display name is replaced; cityId is
            // left as given.
            cityName = "北京";
        }
        loanUserInfo.cityName = cityName;
        loanUserInfo.userName = userName;
        loanUserInfo.userTel = userPhone;

    }

    /**
     * pageType 0 is the first load and 2 is a refresh: both clear the list and restart at page 1.
     * Type 1 is load-more and appends to the list. Each request asks for 20 products, a 0.3
     * down-payment ratio and 36 months, matching the line built in initContent.
     */
    private void loadPage(int pageType) {
        loadingView.setVisibility(View.VISIBLE);
        if (pageType == 0 || pageType == 2) {
            loanProductAdapter.clear();
            pageIndex = 1;
        }
        if (pageType == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Marks the footer as busy until the callback clears it. Both callback branches reset it.
        loadMoreFooter.setIsRefresh(true);
        apiService.getFinanceList(carTypeId, carPrice, cityId, 0.3f, 36, pageIndex, 20).enqueue(new Callback<CarListResponse>() {
            @Override
            public void onResponse(Call<CarListResponse> call, Response<CarListResponse> response) {
                // Once the activity is gone, the callback returns before touching any views.
                if (getActivity() == null) return;
                CarListResponse car = response.body();
                if (car == null || car.getCode() != 1 || car.data == null) {
                    ToastUtils.showToast(getContext(), "请求数据异常");
                    loadMoreFooter.showMessage("获取数据异常", true);
                } else {
                    // An empty page means two different things. With nothing shown yet it is an
                    // error. After earlier pages it means the end of the list, so the load-more
                    // listener is removed to stop further requests.
                    if (car.data.list == null || car.data.list.isEmpty()) {
                        if (loanProductAdapter.isEmpty()) {
                            ToastUtils.showToast(getContext(), car.getMsg());
                            loadMoreFooter.showMessage("获取数据异常", true);
                        } else {
                            loadMoreFooter.setOnMoreListener(null);
                            loadMoreFooter.showMessage("没有更多数据", false);
                        }
                    } else {
                        loanProductAdapter.addProducts(car.data.list);
                        loadMoreFooter.showMore(true);
                        // Advanced only after products arrive, so a failed or empty page is
                        // requested again at the same index.
                        pageIndex++;
                    }
                }
                loadingView.setVisibility(View.GONE);
                loadMoreFooter.setIsRefresh(false);
            }

            @Override
            public void onFailure(Call<CarListResponse> call, Throwable t) {
                if (getActivity() == null) return;
                loadMoreFooter.showMessage("网络异常", true);
                loadingView.setVisibility(View.GONE);
                loadMoreFooter.setIsRefresh(false);
            }
        });

    }

    private void loadInterestingConfig() {
        // The config path is read before the configLoaded check. An empty value falls back to a
        // default page name.
        String baojiaInterestingUrl = OnlineConfigAgent.getInstance().getConfigParams(getContext(), "baojia_interesting_url");
        if (configLoaded) return;
        baojiaInterestingUrl = TextUtils.isEmpty(baojiaInterestingUrl) ? "v1-session-start.html" : baojiaInterestingUrl;
        apiService.getRemoteUrl(baojiaInterestingUrl).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // Only a body with code 1 counts as loaded. A missing body or any other code
                    // adds to the failure count instead.
                    configLoaded = true;
                } else {
                    configFailCount++;
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                configFailCount++;
                configLoaded = false;
            }
        });
        // The request is asynchronous, so this checks failures recorded by earlier calls, not by
        // the request just queued. For example, the first confirm tap after one failed config
        // request submits the loan at once.
        if (configFailCount >= 1) {
            submitLoanApplication();
        }

    }

    private void getSecondHandLink() {
        // The request carries no parameters. The reply is read as a JSON object with code,
        // data.isopen and data.url.
        apiService.getTkescLink().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // A missing response body is ignored, and nothing is updated on
                // failure. secondHandUrl is set only when code is 1 and isopen is non-zero.
                JSONObject object = response.body();
                if (object == null) return;
                int code = object.optInt("code");
                if (code == 1) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        int isopen = data.optInt("isopen", 0);
                        if (isopen != 0) {
                            secondHandUrl = data.optString("url");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the mortgage offer for carTypeId. The section stays hidden unless the reply has code 1
     * and data.
     */
    public void getMortgageData() {
        loadingView.setVisibility(View.VISIBLE);
        apiService.getBottomLinks(carTypeId).enqueue(new Callback<BottomLinks>() {
            @Override
            public void onResponse(Call<BottomLinks> call, Response<BottomLinks> response) {
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                final BottomLinks links = response.body();
                if (links == null || links.getCode() != 1 || links.data == null) {
                    loadingView.setVisibility(View.GONE);
                } else {

                    // Integer division turns the price into whole 万 and drops the remainder. For
                    // example, 156000 becomes 15 and shows "15万".
                    int max = links.data.getPrice() / 10000;
                    final String mortgageContentStr = String.format("你的 <font color='#2ea6f2'>%s</font> 最高帮你贷款<font color='#2ea6f2'>%d万</font>元!<br><font color='#2ea6f2'>选择车抵贷，只押证不押车!</font>", links.data.name, max);
                    mortgageContent.setText(Html.fromHtml(mortgageContentStr));
                    // The listener captures links, so the address it opens is the one from this
                    // reply. The event is logged only when courierClient exists.
                    mortgageApplyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //车抵押申请
                            if (courierClient != null) {
                                courierClient.openUrl(getActivity(), links.data.url, "");
                                EventLogger.logEventWithValue(getContext(), "625_xjcg", "免费询价>成功_车抵贷>立即申请");
                            }
                        }
                    });
                    mortgageLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<BottomLinks> call, Throwable t) {
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 置换询价
     */
    public void submitReplacement() {
        // The event is logged before the request, so it records the tap even when the request then
        // fails.
        EventLogger.logEventWithValue(getContext(), "625_xjcg", "免费询价>成功_置换>确定");
        loadingView.setVisibility(View.VISIBLE);
        // Sends the trade-in details taken from the displace factory arguments, plus the device id
        // and app name from BaojiaConfig.
        apiService.submitDisplaceValuation(channelId, cityId, cityName, userPhone, BaojiaConfig.deviceId, BaojiaConfig.appName).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                ApiResponse result = response.body();
                if (result != null) {
                    // Code 1 closes the screen after the toast. Any other code shows the server's
                    // message and keeps the screen open, so the user can retry.
                    if (result.getCode() == 1) {
                        ToastUtils.showToast(getContext(), "您的订单已提交成功，稍后我们会联系您");
                        getActivity().finish();
                    } else {
                        ToastUtils.showToast(getContext(), result.getMsg());
                    }
                } else {
                    ToastUtils.showToast(getContext(), "网络异常");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                ToastUtils.showToast(getContext(), "网络异常");
            }
        });
    }

    /**
     * 贷款询价
     */
    public void submitLoanApplication() {
        // Only enterType 1 or 2 logs an event. The log happens before validation, so rejected
        // attempts are also counted.
        if (enterType == 2) {
            EventLogger.logEventWithValue(getContext(), "625_xjcg", "置换购车>成功>确定贷款");
        } else if (enterType == 1) {
            EventLogger.logEventWithValue(getContext(), "625_xjcg", "免费询价>成功_贷款>确定贷款");
        }
        List<LoanPackage> packages = loanProductAdapter.getSelectedProducts();
        // Checked in this order: a city must be set, and then between one and three products must
        // be selected. Only after that is the loading view shown and the request sent.
        if (TextUtils.isEmpty(cityId)) {
            ToastUtils.showToast(getContext(), "请选择城市");
        } else if (packages == null) {
            ToastUtils.showToast(getContext(), "您还没有选择金融产品");
        } else if (packages.size() == 0) {
            ToastUtils.showToast(getContext(), "您还没有选择金融产品");
        } else if (packages.size() > 3) {
            ToastUtils.showToast(getContext(), "一次最多申请3个金融产品");
        } else {
            loadingView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // Each product becomes "PackageId_ProductId_PromotionId", with "0" for a null
            // promotion, and the entries are joined by commas. For example, two picks give
            // "12_7_0,15_3_9".
            for (int i = 0; i < packages.size(); i++) {
                LoanPackage pack = packages.get(i);
                builder.append(pack.PackageId);
                builder.append("_");
                builder.append(pack.ProductId);
                builder.append("_");
                builder.append(pack.ProductPromotionId == null ? "0" : pack.ProductPromotionId);
                if (i != (packages.size() - 1)) {
                    builder.append(",");
                }
            }
            String schemes = builder.toString();
            Map<String, String> options = new HashMap<String, String>();
            try {
                options.put("username", userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            options.put("call_time", String.valueOf(System.currentTimeMillis()));
            options.put("usertel", userPhone);
            options.put("cityid", cityId);
            options.put("from", BaojiaConfig.getServiceTag());
            options.put("carid", carTypeId);
            options.put("carprice", carPrice);
            options.put("schemes", schemes);
            options.put("flag", "2");
            // Serialises refParams as filled by fillRefParams. The same JSON is pushed again after
            // a successful submission.
            options.put("refparams", new Gson().toJson(refParams));

            // Each profile field is an index into the matching value array in
            // ApplyForLoanActivity. A negative index means the field was not filled in, so it is
            // left out of the request.
            if (loanUserInfo != null) {
                if (loanUserInfo.certificateType >= 0) {
                    options.put("certificatetype", String.valueOf(ApplyForLoanActivity.CERTIFICATE_TYPE_VALUES[loanUserInfo.certificateType]));
                }
                if (!TextUtils.isEmpty(loanUserInfo.certificateNumber)) {
                    options.put("certificatenumber", loanUserInfo.certificateNumber);
                }
                if (loanUserInfo.career >= 0) {
                    options.put("career", "" + ApplyForLoanActivity.CAREER_VALUES[loanUserInfo.career]);
                }
                if (loanUserInfo.income >= 0) {
                    options.put("income", "" + ApplyForLoanActivity.INCOME_VALUES[loanUserInfo.income]);
                }
                if (loanUserInfo.insurance >= 0) {
                    options.put("insurance", "" + ApplyForLoanActivity.INSURANCE_VALUES[loanUserInfo.insurance]);
                }
                if (loanUserInfo.funds >= 0) {
                    options.put("funds", "" + ApplyForLoanActivity.FUNDS_VALUES[loanUserInfo.funds]);
                }
                if (loanUserInfo.credit >= 0) {
                    options.put("credit", "" + ApplyForLoanActivity.CREDIT_VALUES[loanUserInfo.credit]);
                }
                if (loanUserInfo.houseState >= 0) {
                    options.put("housestate", "" + ApplyForLoanActivity.HOUSE_STATE_VALUES[loanUserInfo.houseState]);
                }
                if (loanUserInfo.maritalStatus >= 0) {
                    options.put("maritalstatus", "" + ApplyForLoanActivity.MARITAL_STATUS_VALUES[loanUserInfo.maritalStatus]);
                }
                if (loanUserInfo.education >= 0) {
                    options.put("education", "" + ApplyForLoanActivity.EDUCATION_VALUES[loanUserInfo.education]);
                }
                if (loanUserInfo.isHaveDrivingLicense >= 0) {
                    options.put("ishavedrivinglicense", "" + ApplyForLoanActivity.DRIVING_LICENSE_VALUES[loanUserInfo.isHaveDrivingLicense]);
                }
            }

            apiService.submitAutoloan(options).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (getActivity() == null) return;
                    loadingView.setVisibility(View.GONE);
                    ApiResponse result = response.body();
                    // A missing result shows a network error, as in submitReplacement.
                    if (result == null) {
                        ToastUtils.showToast(getContext(), "网络异常");
                        return;
                    }
                    // On success, the event push is sent and its result is ignored. The toast
                    // shows and the screen closes without waiting for the push.
                    if (result.getCode() == 1) {
                        apiService.pushEvent(new Gson().toJson(refParams)).enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {

                            }
                        });
                        ToastUtils.showToast(getContext(), "您的订单已提交成功，稍后我们会联系您");
                        getActivity().finish();
                    } else {
                        // A failed submission with an empty message shows nothing and leaves the
                        // loading view hidden, so the user can tap again.
                        if (!TextUtils.isEmpty(result.getMsg())) {
                            ToastUtils.showToast(getContext(), result.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (getActivity() == null) return;
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.showToast(getContext(), "网络异常");
                }
            });
        }
    }

    /**
     * Runs at the end of initContent, before any submission can use refParams. pos is set only
     * when it is non-empty, while refer is copied even when it is null.
     */
    private void fillRefParams() {
        if (!TextUtils.isEmpty(pos)) {
            refParams.setPos(pos);
        }
        refParams.setSubmit("orderLoan");
        // The timestamp is taken when the screen is set up, not when the application is sent.
        refParams.setTimestamp(System.currentTimeMillis());
        refParams.setCarId(carTypeId);
        refParams.setRefer(refer);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here. The activity is finished first, then the event for
        // the entry route and show type is logged.
        if (v == backButton) {
            getActivity().finish();
            if (enterType == 2) {
                EventLogger.logEventWithValue(getContext(), "625_xjcg", "置换购车>成功>返回");
            } else if (enterType == 1) {
                String showEvent = "";
                switch (showType) {
                    case SHOW_DISPLACE:
                        showEvent = "免费询价>成功_置换>返回";
                        break;
                    case SHOW_LOAN:
                        showEvent = "免费询价>成功_贷款>返回";
                        break;
                    case SHOW_MORTGAGE:
                        showEvent = "免费询价>成功_车抵贷>返回";
                        break;
                }
                EventLogger.logEventWithValue(getContext(), "625_xjcg", showEvent);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private View.OnClickListener valuationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitReplacement();
        }
    };

    /**
     * Submits only after the remote config has loaded. Otherwise the tap retries the config
     * request, which submits by itself once an earlier attempt has failed.
     */
    private View.OnClickListener loanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (configLoaded) {
                submitLoanApplication();
            } else {
                loadInterestingConfig();
            }
        }
    };
    private View.OnClickListener secondHandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the button and the image share this listener, so each tap from either logs the
            // same events.
            EventLogger.logEventWithValue(getContext(), "582_cxview", "二车手");
            EventLogger.logEvent(getContext(), "second_hand_car_single_enter");
            String url;

            // With no override address, a series page address is built from seriesSpell and a
            // channel segment picked by app name. The QueryViolations app uses its own segment and
            // adds a query string, while all other apps share one form.
            if (TextUtils.isEmpty(secondHandUrl)) {
                EventLogger.logEvent(getContext(), "second_hand_car_serial_enter");
                if (ServiceType.QueryViolations.toString().equals(BaojiaConfig.getCourier().getAppName())) {
                    url = String.format("http://m.taoche.com/dratetia/%s/%s/%s", "chelunwz", seriesSpell, "?versions=2");
                } else if (ServiceType.DrivingTest.toString().equals(BaojiaConfig.getCourier().getAppName())) {
                    url = String.format("http://m.taoche.com/dratetia/%s/%s/%s", "chelunjz", seriesSpell, "");
                } else {
                    url = String.format("http://m.taoche.com/dratetia/%s/%s/%s", "chelunjz", seriesSpell, "");
                }
                if (courierClient != null) {
                    courierClient.openUrl(getActivity(), url, "同系二手车");
                }

            } else {
                if (courierClient != null) {
                    courierClient.openUrl(getActivity(), secondHandUrl, "");
                }
            }

            // Logged after every tap, whichever address was opened and even when courierClient is
            // null.
            EventLogger.logEventWithValue(getContext(), "604_chexi", "同款二手车");
        }

    };

}
