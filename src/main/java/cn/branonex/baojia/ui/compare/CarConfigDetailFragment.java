/*
 * Shows the full configuration of one car model: a header with cover image, prices and action
 * buttons, followed by a list of parameters grouped under sticky headers. When the view is first
 * created the calls run as a chain. loadCarConfig calls getCarTitle, which fetches the parameter
 * group definitions into paramGroups. getCarDetail then fetches this car's values, builds the
 * toolbar and calls bindParams. bindParams keeps only the parameters that have a value and passes
 * them to bindCarInfo, which fills the header, the adapter and the jump popup. Separately,
 * onCreate posts a tracking request whose reply is ignored. The compare store drives the compare
 * label, the toolbar badge and a short badge animation.
 */
package cn.branonex.baojia.ui.compare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.model.MarketAttribute;
import cn.branonex.baojia.model.RefParams;
import cn.branonex.baojia.model.config.CarCompareItem;
import cn.branonex.baojia.model.config.CarConfigItem;
import cn.branonex.baojia.model.config.CarDetailResponse;
import cn.branonex.baojia.model.config.CarParamsDetailModel;
import cn.branonex.baojia.model.config.CompareConfigResponse;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarExpenseCalculatorActivity;
import cn.branonex.baojia.ui.adapter.ConfigAdapter;
import cn.branonex.baojia.utils.ImageUrlUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.filter.CarConfigPopup;
import cn.branonex.baojia.widget.menu.CompareMenuHelper;
import cn.branonex.baojia.widget.menu.MenuItemHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.ScreenUtils;
import com.google.gson.Gson;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarConfigDetailFragment extends Fragment implements View.OnClickListener {

    ImageView helpButton;
    CarConfigPopup helpPopup;
    View headView;
    View headImageLayout;
    ImageView headImage;
    TextView headImageCount;
    TextView referencePriceView;
    TextView guidePriceView;
    TextView askPriceView;
    TextView buyCarView;
    TextView compareView;
    ConfigAdapter paramAdapter;

    private PageAlertView alertView;
    private View loadingView;
    private View compareBadge;

    private String carTypeId;
    private String referSource;
    private CarFilter referInfo;
    private String position;
    private CarSerial series;
    private String carName;
    private MarketAttribute marketInfo;

    /**
     * Each entry pairs (group name, show hint) with that group's parameter items. getCarTitle
     * appends all groups from the server. bindParams then replaces the contents in place with only
     * the groups that keep at least one item, so the adapter and the popup later receive this same
     * list instance.
     */
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> paramGroups = new ArrayList<>();
    /**
     * Maps parameter id to this car's value string, filled by bindParams from the first returned
     * car; the adapter receives it to look up each row's value.
     */
    private Map<String, String> paramValues = new HashMap<>();
    /**
     * Colors parsed from the BodyColor parameter's JSON value as packed ARGB ints; bindParams
     * appends to it and the adapter receives it.
     */
    private List<Integer> selectedColorIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private ClToolbar toolbar;
    private MenuItem compareMenuItem;

    private RefParams carRequest;
    private View rootView;
    private CarCompareStore compareStore;
    /**
     * Screen width in pixels, set in initViews; bindCarInfo uses it as the cover image width.
     */
    private int coverWidth;

    /**
     * The argument keys written here are read back in onCreate. pos and refer go into the tracking
     * request, and refer is also passed on to the activities opened from this screen.
     */
    public static CarConfigDetailFragment newInstance(String carTypeId, String pos, String referSource) {
        CarConfigDetailFragment fragment = new CarConfigDetailFragment();
        Bundle b = new Bundle();
        b.putString("extra_string_car_type_id", carTypeId);
        b.putString("pos", pos);
        b.putString("refer", referSource);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Created at field initialisation, so it is ready before onCreate issues the first request.
     */
    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The request manager is bound to this fragment, so Glide ties the cover image load to the
        // fragment's lifecycle.
        glideManager = Glide.with(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            compareStore = new CarCompareStore(getContext());
        }
        if (getArguments() != null) {
            carTypeId = getArguments().getString("extra_string_car_type_id");
            position = getArguments().getString("pos");
            referSource = getArguments().getString("refer");
        }
        // 提交车款请求参数，结果不处理
        loadCarInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the compare store on every resume, so the label and badge reflect cars added or
        // removed on other screens.
        refreshCompareButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused if the fragment's view is requested again. This
        // keeps loadCarConfig to one run; a second run would append the server's groups to
        // paramGroups a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_config_detail, null);
            initViews();
            // 加载车详情列表
            loadCarConfig();
        }
        return rootView;
    }

    /**
     * Builds a RefParams with the car id, refer source and current time. pos is added only when
     * non-empty and referInfo only when set. The object is serialised with Gson and sent through
     * pushEvent. It returns early without a context, so nothing is sent in that case.
     */
    private void loadCarInfo() {
        if (getContext() == null) return;
        carRequest = new RefParams();
        if (referInfo != null) {
            carRequest.setReferInfo(referInfo);
        }
        if (!TextUtils.isEmpty(position)) {
            carRequest.setPos(position);
        }
        carRequest.setCarId(carTypeId);
        carRequest.setRefer(referSource);
        carRequest.setTimestamp(System.currentTimeMillis());
        carRequest.setSubmit("getCarByID");
        String json = new Gson().toJson(carRequest);
        Call<ApiResponse> call2 = apiService.pushEvent(json);
        call2.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Runs only after getCarDetail succeeds, because the title needs the series alias name; series
     * must be non-null here.
     */
    private void setupToolbar() {
        if (getContext() == null) return;
        // actionbar
        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle(series.getAliasName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        // Adds the compare item with id 1 in group 0; the click listener below checks that same
        // id, so the two numbers must stay in step.
        compareMenuItem = CompareMenuHelper.addMenuItem(
                toolbar.getMenu(),
                getContext(),
                0, 1, 1,
                "对比");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    BaojiaContainerActivity.startCompare(getContext());
                    EventLogger.logEventWithValue(getContext(), "604_chekuan", "对比");
                }
                // Returning false reports the click as not consumed, after the compare screen has
                // been opened and the event logged.
                return false;
            }
        });
    }

    private void initViews() {
        if (getContext() == null)
            return;
        // The header must exist before setHeaderView is called below.
        initHeadView();
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        compareBadge = rootView.findViewById(R.id.bj_car_compare_anim_badge);
        helpButton = (ImageView) rootView.findViewById(R.id.bj_carinfo_help_choose_btn);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_carinfo_compare_main_listview);
        paramAdapter = new ConfigAdapter(getContext());
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(paramAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(paramAdapter);
        recyclerView.addItemDecoration(decoration);
        // The sticky decoration caches header views. Invalidating them on onChanged makes the
        // group headers redraw after setConfigData replaces the data. Only onChanged is handled,
        // not the range callbacks.
        paramAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }
        });
        // The header view occupies adapter position 0, which is why the popup's jump offset starts
        // at 1.
        paramAdapter.setHeaderView(headView);

        helpButton.setOnClickListener(this);
        // The popup is built only once. Its item index selects a group, and the row is found by
        // adding up the sizes of the earlier groups. Example: with group sizes 3, 5 and 2,
        // choosing index 2 gives 1 + 3 + 5 = 9.
        if (helpPopup == null) {
            helpPopup = new CarConfigPopup(getContext());
            helpPopup.setOnItemClickListener(new CarConfigPopup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // 累计前面各分组的条目数，跳到所选分组（列表头占第一行）
                    int pos = 1;
                    for (int i = 0; i < position; i++) {
                        pos += paramGroups.get(i).second.size();
                    }
                    // Stopping any running fling first keeps it from overriding the jump; offset 0
                    // puts the group's first row at the top.
                    recyclerView.stopScroll();
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            });
        }
        coverWidth = ScreenUtils.getScreenWidth(getContext());
    }

    private void initHeadView() {
        if (getContext() == null)
            return;
        // Inflated without a parent, like the root view. All four clickable views route to
        // onClick, which tells them apart by identity.
        headView = View.inflate(getContext(), R.layout.bj_car_config_detail_head, null);
        headImageLayout = headView.findViewById(R.id.bj_car_config_detail_head_img_layout);
        headImage = (ImageView) headView.findViewById(R.id.bj_car_config_detail_head_img);
        headImageCount = (TextView) headView.findViewById(R.id.bj_car_config_detail_head_img_count);
        referencePriceView = (TextView) headView.findViewById(R.id.bj_car_config_detail_head_reference_price);
        guidePriceView = (TextView) headView.findViewById(R.id.bj_car_config_detail_head_guide_price);
        askPriceView = (TextView) headView.findViewById(R.id.bj_car_config_detail_head_ask_price);
        buyCarView = (TextView) headView.findViewById(R.id.bj_car_config_detail_head_buy_car);
        compareView = (TextView) headView.findViewById(R.id.bj_car_config_detail_head_compare);

        headImageLayout.setOnClickListener(this);
        askPriceView.setOnClickListener(this);
        buyCarView.setOnClickListener(this);
        compareView.setOnClickListener(this);
    }

    /**
     * With no car id, a message is shown and no request is made; otherwise the spinner stays up
     * until the chain ends in bindCarInfo or an alert.
     */
    private void loadCarConfig() {
        if (TextUtils.isEmpty(carTypeId)) {
            loadingView.setVisibility(View.GONE);
            alertView.showAlert("暂无车款信息", R.drawable.bj_alert_history);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // 回调获取参数结构，->getCarDetail
        getCarTitle();
    }

    private void getCarTitle() {
        if (getContext() == null) {
            return;
        }
        Call<CompareConfigResponse> call2 = apiService.getParameterList();
        call2.enqueue(new Callback<CompareConfigResponse>() {
            @Override
            public void onResponse(Call<CompareConfigResponse> call, Response<CompareConfigResponse> response) {
                // Replies that arrive after the fragment has left its activity are dropped, so no
                // views are touched then.
                if (getActivity() == null) {
                    return;
                }
                CompareConfigResponse result = response.body();
                // Only code 1 with non-null data counts as success; anything else ends the chain
                // with an empty-content alert.
                if (result == null || result.getCode() != 1 || result.getData() == null) {
                    loadingView.setVisibility(View.GONE);
                    alertView.showAlert("暂无内容", R.drawable.bj_alert_history);
                    return;
                }
                List<CarConfigItem> configInfos = result.getData();
                for (int i = 0; i < configInfos.size(); i++) {
                    // The group key keeps both the name and the show hint, because the adapter and
                    // the popup are handed these pairs as they stand.
                    Pair<Pair<String, String>, List<CarConfigItem>> pair = Pair.create(Pair.create(configInfos.get(i).getName(), configInfos.get(i).getShow_hint()), configInfos.get(i).getParams());
                    paramGroups.add(pair);
                }
                // The car's values are requested only after the group definitions are in place,
                // because bindParams filters those definitions.
                getCarDetail();
            }

            @Override
            public void onFailure(Call<CompareConfigResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
            }
        });
    }

    private void getCarDetail() {
        if (getContext() == null)
            return;
        // The car id goes in the first argument and the second argument is an empty string; an
        // empty data list is treated like a failure.
        Call<CarDetailResponse> call2 = apiService.getStylesByIds(carTypeId, "");
        call2.enqueue(new Callback<CarDetailResponse>() {
            @Override
            public void onResponse(Call<CarDetailResponse> call, Response<CarDetailResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                CarDetailResponse result = response.body();
                if (result == null || result.getCode() != 1 || result.getData() == null || result.getData().isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    alertView.showAlert("暂无数据", R.drawable.bj_alert_history);
                    return;
                }
                // Only the first returned element supplies the name, series and market info; the
                // compare button and the header read these fields later.
                carName = result.getData().get(0).getCar_name();
                series = result.getData().get(0).getSerial();
                marketInfo = result.getData().get(0).getMarket_attribute();
                // The toolbar is built before bindCarInfo so that compareMenuItem exists when
                // refreshCompareButton updates its badge.
                setupToolbar();
                bindParams(result.getData());
            }

            @Override
            public void onFailure(Call<CarDetailResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
            }
        });
    }

    /**
     * An item is kept only when this car has a non-empty value for its id. A BodyColor item is
     * kept only if its value parses to at least one color, and groups left with no items are
     * dropped. Example: a group with A="4.8m" and B="" keeps only A, and a group whose values are
     * all empty disappears. Only the first car's parameters are read.
     */
    private void bindParams(List<CarCompareItem> cars) {
        for (CarParamsDetailModel value : cars.get(0).getParams()) {
            paramValues.put(value.getParam_id(), value.getParam_val());
        }
        List<Pair<Pair<String, String>, List<CarConfigItem>>> result = new ArrayList<>();
        for (Pair<Pair<String, String>, List<CarConfigItem>> pair : paramGroups) {
            List<CarConfigItem> pairConfigs = pair.second;
            List<CarConfigItem> configData = new ArrayList<>();
            for (CarConfigItem item : pairConfigs) {
                if (!TextUtils.isEmpty(paramValues.get(item.getId()))) {
                    if (item.getCode().equals("BodyColor")) {
                        selectedColorIds.addAll(parseColors(paramValues.get(item.getId())));
                        if (selectedColorIds.size() != 0) {
                            configData.add(item);
                        }
                    } else {
                        configData.add(item);
                    }
                }
            }
            if (configData.size() != 0) {
                result.add(Pair.create(pair.first, configData));
            }
        }
        // The list is cleared and refilled, not reassigned, so every holder of the list sees the
        // filtered groups.
        paramGroups.clear();
        paramGroups.addAll(result);
        bindCarInfo();
    }

    /**
     * Expects a JSON array of objects, each with a Value string that Color.parseColor accepts,
     * such as "#RRGGBB". A malformed array, a non-object element or an unparseable or missing
     * Value throws. The catch sits outside the loop, so parsing stops there and only the colors
     * read before the error are returned.
     */
    private List<Integer> parseColors(String s) {
        List<Integer> result = new ArrayList<>();
        try {
            JSONArray objects = new JSONArray(s);
            for (int i = 0; i < objects.length(); i++) {
                result.add(Color.parseColor(((JSONObject) objects.get(i)).optString("Value")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    RequestManager glideManager;
    /**
     * A fixed opaque color shown in the cover area until the image loads.
     */
    ColorDrawable placeholderDrawable = new ColorDrawable(0xFFE9E9E9);

    private void bindCarInfo() {
        // 设置头部信息，配置参数数据
        ImageSize size = ImageUrlUtils.parseSizeFromUrl(series.getCoverPhoto());
        // The cover is scaled to the screen width while keeping the size parsed from its URL.
        // Example: width 1080 and size 640x480 give scale 1.6875 and height 810. If the computed
        // height is 0, the height falls back to two thirds of the width, here 720.
        float scale = coverWidth * 1.0f / size.width;
        ViewGroup.LayoutParams layoutParams = headImage.getLayoutParams();
        int height = (int) (size.height * scale);
        layoutParams.width = coverWidth;
        layoutParams.height = height == 0 ? layoutParams.width * 2 / 3 : height;
        headImage.setLayoutParams(layoutParams);

        glideManager.load(series.getCoverPhoto()).placeholder(placeholderDrawable).into(headImage);
        // The picture count is inserted with %s, so whatever value the series returns is shown as
        // it is.
        headImageCount.setText(String.format("%s张图片", series.getPic_group_count()));
        // Without market info both prices show fixed zero texts; an empty dealer price shows a
        // no-data text instead.
        if (marketInfo != null) {
            referencePriceView.setText(TextUtils.isEmpty(marketInfo.getDealer_price()) ? "暂无" : marketInfo.getDealer_price());
            guidePriceView.setText(String.format("指导价 %s", marketInfo.getOfficial_refer_price()));
        } else {
            referencePriceView.setText("0");
            guidePriceView.setText("指导价 0万");
        }

        refreshCompareButton();

        // The adapter and the popup both receive the filtered paramGroups. The popup's second list
        // is passed empty.
        paramAdapter.setConfigData(paramGroups, paramValues, selectedColorIds);
        helpPopup.setData(paramGroups, new ArrayList<Pair<Pair<String, String>, List<CarConfigItem>>>());
        helpPopup.setUseFirstLevel(true);

        // Final state after a successful load: the list and help button are visible, and the
        // spinner and any alert are hidden.
        recyclerView.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        alertView.hideAlert();
    }

    /**
     * Reads the compare count for the toolbar badge and checks whether this car is already in the
     * store. If it is, the label is greyed and its click listener removed, so the car cannot be
     * added twice from here.
     */
    private void refreshCompareButton() {
        if (getContext() == null)
            return;
        CompareMenuHelper.updateBadge(compareMenuItem, compareStore.getCompareCount());
        if (compareStore.isInCompare(carTypeId)) {
            compareView.setText("已加入对比");
            compareView.setOnClickListener(null);
            compareView.setTextColor(getContext().getResources().getColor(R.color.bj_divider));
        } else {
            compareView.setText("加入对比");
            // The added entry copies carName and series, which are set only once getCarDetail
            // succeeds. The label and badge are refreshed from the animation's end callback.
            compareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompareCar compareCar = new CompareCar();
                    compareCar.setCar_id(carTypeId);
                    compareCar.setCar_name(carName);
                    compareCar.setSeriesName(series.getAliasName());
                    compareCar.setSeriesLogo(series.getPicture());
                    compareStore.addCompareCar(compareCar);
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    playCompareAnimation(location, v.getWidth(), v.getHeight());
                    EventLogger.logEventWithValue(v.getContext(), "604_chekuan", "加入对比");
                }
            });
            compareView.setTextColor(getContext().getResources().getColor(R.color.bj_black));
        }
    }

    /**
     * Slides the badge view from the tapped button to the toolbar's compare item over 500 ms. It
     * starts from the button's horizontal centre and half a height above its top, and ends at the
     * item view's position. Nothing animates when the item view cannot be found.
     */
    private void playCompareAnimation(int[] location, int width, int height) {
        View view = MenuItemHelper.getItemView(compareMenuItem);
        if (view != null) {
            int[] imageLocation = new int[2];
            view.getLocationInWindow(imageLocation);
            ObjectAnimator translationX = ObjectAnimator.ofFloat(compareBadge, "translationX",
                    location[0] + width / 2, imageLocation[0]);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(compareBadge, "translationY",
                    location[1] - height / 2, imageLocation[1]);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationX, translationY);
            set.setDuration(500L);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The badge is visible only while the animation runs and is hidden again on
                    // its end.
                    compareBadge.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    compareBadge.setVisibility(View.INVISIBLE);
                    // Refreshing once the badge lands switches the label to its added state and
                    // updates the badge count.
                    refreshCompareButton();
                }
            });
            set.start();
        }
    }

    //<editor-fold desc="Event Listener">
    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view identity. The cover, ask-price and buy-car branches each
        // open an activity with the current car id and log the named event.
        if (v == headImageLayout) {
            // Needs series, so a cover click is handled correctly only after the detail request
            // has succeeded.
            BaojiaContainerActivity.startCarImages(v.getContext(), series.getSerialID(), series.getAliasName(), carTypeId, carTypeId, referSource);
            EventLogger.logEventWithValue(v.getContext(), "604_chekuan", "封面图片");
        } else if (v == askPriceView) {
            AskFloorPriceActivity.startWithCar(
                    getContext(),
                    carTypeId,
                    1000,
                    1,
                    referSource,
                    0
            );
            EventLogger.logEventWithValue(v.getContext(), "604_chekuan", "询问底价");
        } else if (v == buyCarView) {
            CarExpenseCalculatorActivity.start(getContext(), carTypeId, null, true);
            EventLogger.logEventWithValue(v.getContext(), "604_chekuan", "购车计算");
        } else if (v == helpButton) {
            // The popup is shown centred on the screen and lists the filtered groups set in
            // bindCarInfo.
            helpPopup.showAtLocation(v, Gravity.CENTER, 0, 1);
        }
    }
    //</editor-fold>
}
