/*
 * Builds and maintains a side-by-side table that compares car parameters. Loading takes two
 * network steps. loadParamConfig fetches the parameter catalog into category groups and gives
 * every parameter an empty value list. fetchCompareData then fetches car details, and bindCarData
 * appends one (car id, value) pair per car to each parameter. refreshTable sorts every parameter
 * into differing, identical or all-empty rows and updates the header, adapter and filter popup by
 * action code: 1 rebuilds, 2 adds a column, 3 removes one. The header strip, detail rows and
 * ask-price rows share one horizontal offset, which syncScrollX and the adapter's stored scrollX
 * keep in step, while cars are added through the brand picker and removed by each header column's
 * delete button.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.model.config.CarCompareItem;
import cn.branonex.baojia.model.config.CarConfigItem;
import cn.branonex.baojia.model.config.CarDetailResponse;
import cn.branonex.baojia.model.config.CarParamsDetailModel;
import cn.branonex.baojia.model.config.CompareConfigResponse;
import cn.branonex.baojia.ui.SelectCarBrandActivity;
import cn.branonex.baojia.ui.adapter.CarCompareAdapter;
import cn.branonex.baojia.utils.ToastUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.carconfig.ComparisonScrollView;
import cn.branonex.baojia.widget.carconfig.ScrollSyncCallback;
import cn.branonex.baojia.widget.filter.CarConfigPopup;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.network.ApiFactory;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汽车对比报告
 */

public class CarCompareFragment extends Fragment {

    private ClToolbar toolbar;
    /**
     * Inflated once in onCreateView and returned again when the view is re-created, so initViews
     * and the first load run only once per fragment instance.
     */
    private View rootView;
    /** 空白提示容器*/
    private PageAlertView alertView;
    /**加载进度条  */
    private View loadingView;
    /**  显示隐藏相同项 */
    private ImageView diffIcon;
    /**  显示隐藏相同项 */
    private TextView diffText;
    /**  头布局 */
    private ComparisonScrollView topScrollView;
    /**  列表 */
    private RecyclerView recyclerView;
    /**  帮助按钮 */
    private ImageView helpButton;
    /**  头布局”+“按钮*/
    private View addCarButton;
    /**  适配器 */
    private CarCompareAdapter adapter;
    /** 筛选弹出框 */
    private CarConfigPopup filterPopup;
    /** 详情数据*/
    private Map<String, CarParamsDetailModel> carParamDetails = new HashMap<>();
    /**
     * Cars currently in the table, in column order; bindCarData appends, removeCar deletes, and
     * its size drives the empty, one-car and ten-car checks.
     */
    private List<CarCompareItem> carList = new ArrayList<>();
    /** 总数据*/
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> allGroups = new ArrayList<>();
    /** 需要显示的数据*/
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> visibleGroups = new ArrayList<>();
    /** 有差异的数据*/
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> diffGroups = new ArrayList<>();
    /** 所有参数的值*/
    private Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> paramValues = new HashMap<>();
    /**显示的标记参数值*/
    private Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> markedParams = new HashMap<>();
    /** 存储要显示的有差异结果*/
    private Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> differingParams = new HashMap<>();
    /**
     * Gates the help button's filter popup; refreshTable sets it true when the first car column is
     * added and false when the last one is removed.
     */
    private boolean canAddCar = true;
    /** Set while the brand picker that this table's add button opened is up: only its car is added. */
    private boolean addingCar = false;
    /**
     * True while every shown row is listed, false while only differing rows are; toggleDiffRows
     * flips it and the popup's header index is resolved against the matching group list.
     */
    private boolean showAllRows = true;
    /** 判断是否从车型对比过来的数据*/
    private boolean fromCarType = false;
    /** 默认加载为1，未加载为0*/
    private int loadState = 0;
    /** 判断是否第一次显示 */
    private boolean firstShow = true;
    /**
     * Entry mode from the arguments: 0 and 2 load from carTypeId, 1 loads by series and waits
     * until the page is visible; only 0 marks the data as fromCarType.
     */
    private int enterType;
    private String seriesId;
    /**
     * Retrofit service for both requests; each call is enqueued, so callbacks arrive later and
     * check getActivity() before touching views.
     */
    CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    private String carTypeId;
    private String seriesYear;
    /**
     * Creates the series entry mode (enter type 1); the series id later scopes getStylesByIds, and
     * no car ids are passed for this mode.
     */
    public static CarCompareFragment newInstanceBySeries(String seriesId, String seriesYear) {
        CarCompareFragment fragment = new CarCompareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_enter_type", 1);
        bundle.putString("extra_string_series_id", seriesId);
        bundle.putString("extra_string_series_year", seriesYear);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The action value becomes the enter type as given, and the ids string is passed unchanged to
     * getStylesByIds by refreshContent.
     */
    public static CarCompareFragment  newInstanceByType(int action, String typeIds) {
        CarCompareFragment fragment = new CarCompareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_enter_type", action);
        bundle.putString("extra_string_car_type_id", typeIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Redraws the table rows after a configuration change; any exception, including one thrown
     * while adapter is still null, is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            //异常保护
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so car selections posted while the
        // brand picker covers this screen still arrive.
        EventBus.getDefault().register(this);
        // Missing keys leave enterType at 0 and the id strings null, which refreshContent then
        // reports as no car chosen.
        if (getArguments() != null) {
            enterType = getArguments().getInt("extra_enter_type", 0);
            seriesId = getArguments().getString("extra_string_series_id");
            seriesYear = getArguments().getString("extra_string_series_year");
            carTypeId = getArguments().getString("extra_string_car_type_id");
        }
    }

    //首次可见时加载内容
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call loads; loadState keeps later calls from reloading. If the
        // view is not built yet (alertView null), clearing firstShow lets onCreateView do the load
        // instead.
        if(isVisibleToUser && loadState == 0){
            firstShow = false;
            loadState = 1;
            if(alertView != null){
                 //刷新内容
                refreshContent();
            }
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_compare, null);
            initToolbar();
            initViews();
            // Mode 1 loads only after setUserVisibleHint has marked the page shown; every other
            // mode loads as soon as the view exists.
            if(enterType != 1){// 1:车系页带过来的对比车型
                //刷新内容
                refreshContent();
            }else{ //车系页带过来的，已可见过才刷新，否则等待可见
                if(!firstShow){
                    //刷新内容
                    refreshContent();
                }
            }
        }
        return rootView;
    }

    private void initToolbar() {
        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle("配置对比");
        // The back arrow closes the whole hosting activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        // Without an attached context no views or adapter are created.
        if(getContext() == null ){
            return;
        }
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        diffIcon = (ImageView) rootView.findViewById(R.id.bj_carinfo_compare_show_img);
        diffText = (TextView) rootView.findViewById(R.id.bj_carinfo_compare_show_text);
        topScrollView = (ComparisonScrollView) rootView.findViewById(R.id.bj_carinfo_compare_top_scrollView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_carinfo_compare_main_listview);
        // The adapter receives the same carParamDetails map that bindCarData later fills, so
        // details added after this point are visible to it without another call.
        adapter = new CarCompareAdapter(getContext(), carParamDetails);
        final StickyRecyclerHeadersDecoration headerDecoration = new StickyRecyclerHeadersDecoration(adapter);

        // Dragging the header stores the offset in the adapter for rows bound later and moves
        // every live row to it.
        topScrollView.setOnScrollListener(new ComparisonScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ComparisonScrollView scrollView, int x, int y, int oldx, int oldy) {
                adapter.setScrollX(scrollView.getScrollX());
                syncScrollX(x);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Picks the last laid-out child, the row most recently scrolled into view, and
                // aligns it with the stored offset so a freshly bound row does not appear at a
                // stale horizontal position.
                View view = CarCompareFragment.this.recyclerView.getLayoutManager().getChildAt(CarCompareFragment.this.recyclerView.getLayoutManager().getChildCount() - 1);

                if (view == null) {
                    return;
                }

                RecyclerView.ViewHolder vh = CarCompareFragment.this.recyclerView.getChildViewHolder(view);

                if (vh instanceof CarCompareAdapter.DetailHolder) {
                    ((CarCompareAdapter.DetailHolder) vh).scrollView.scrollTo(adapter.getScrollX(), 0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The header strip is locked while the list is being dragged and unlocked when
                // scrolling stops, so a vertical drag does not also move the header sideways.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    topScrollView.setCanScroll(false);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    topScrollView.setCanScroll(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Sticky headers are cached by the decoration; invalidating them on every full data change
        // keeps group titles in step with the rebuilt groups.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerDecoration.invalidateHeaders();
            }
        });
        // Horizontal scrolling inside any row reports its offset here so the header and the other
        // rows follow.
        adapter.setScrollSync(new ScrollSyncCallback() {
            @Override
            public void onScroll(int scrollX) {
                syncScrollX(scrollX);
            }
        });

        helpButton = (ImageView) rootView.findViewById(R.id.bj_carinfo_help_choose_btn);
        // Hidden until car data arrives; rebuildTopCars or the first added column shows it.
        helpButton.setVisibility(View.GONE);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canAddCar) {
                    filterPopup.showAtLocation(v, Gravity.CENTER, 0, 1);
                }
            }
        });

        // Inflated on its own and handed to the header scroll view on each setColumns or addColumn
        // call, where it sits beside the car columns.
        addCarButton = LayoutInflater.from(getContext()).inflate(R.layout.bj_car_compare_table_top_add_button, null, false);
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the coming CarSelectedEvent as meant for this table; onEventCarSelected
                // clears it after one use and onResume clears it if nothing was picked.
                addingCar = true;
                SelectCarBrandActivity.enter(v.getContext());
            }
        });
        rootView.findViewById(R.id.bj_carinfo_compare_show_different).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDiffRows();
            }
        });
        // The table body stays hidden until rebuildTopCars has real columns to show.
        rootView.findViewById(R.id.main_layout).setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        //初始化过滤Pop
        if (filterPopup == null) {
            filterPopup = new CarConfigPopup(getContext());
            filterPopup.setUseFirstLevel(true);
            filterPopup.setOnItemClickListener(new CarConfigPopup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int header) {
                    // Converts a group index into an adapter position by summing the parameter
                    // counts of earlier groups; group titles are drawn by the sticky decoration,
                    // not as rows. For example, with groups of 5 and 3 rows, header 2 gives
                    // position 8.
                    int position = 0;
                    for (int i = 0; i < header; i++) {
                        // The index refers to the groups the table shows (all or differing rows),
                        // which the popup lists too.
                        position += (showAllRows ? visibleGroups : diffGroups).get(i).second.size();
                    }
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);

                }
            });
        }
    }

    /**
     * Pushes one offset to the header and to every detail and ask-price holder the adapter tracks;
     * rows not in those lists pick the offset up from adapter.getScrollX when scrolled into view.
     */
    private void syncScrollX(int x) {
        topScrollView.scrollTo(x, 0);

        for (CarCompareAdapter.DetailHolder holder : adapter.getDetailHolders()) {
            holder.scrollView.scrollTo(x, 0);
        }

        for (CarCompareAdapter.AskPriceHolder holder : adapter.getAskPriceHolders()) {
            holder.scrollView.scrollTo(x, 0);
        }
    }

    /** 隐藏或者显示相同对比带的数据*/
    public void toggleDiffRows() {
        // With fewer than two cars nothing can differ, so the toggle does nothing.
        if (carList.size() < 2) {
            return;
        }
        // Flips the adapter, the popup's level mode and the button's label and icon together; the
        // label names the action the next tap performs.
        if (showAllRows) {
            showAllRows = false;
            adapter.setShowConfig(false);
            filterPopup.setUseFirstLevel(false);
            diffText.setText("显示全部");
            diffIcon.setBackgroundResource(R.drawable.bj_icon_carinfo_compare_show_different);
        } else {
            showAllRows = true;
            adapter.setShowConfig(true);
            filterPopup.setUseFirstLevel(true);
            diffText.setText("隐藏相同");
            diffIcon.setBackgroundResource(R.drawable.bj_icon_carinfo_compare_show_all);
        }
    }

    private void refreshContent() {
        // The loading view is shown first and each early return hides it again before showing the
        // empty alert; an enterType outside 0 to 2 matches no case and starts no request.
        loadingView.setVisibility(View.VISIBLE);
        switch (enterType) {
            case 0:
                toolbar.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(carTypeId)) {
                    loadingView.setVisibility(View.GONE);
                    alertView.showAlert("请选择对比车型", R.drawable.bj_alert_history);
                    return;
                }
                loadParamConfig(carTypeId);
                fromCarType = true;
                break;
            case 1:
                if (TextUtils.isEmpty(seriesId)) {
                    loadingView.setVisibility(View.GONE);
                    alertView.showAlert("请选择对比车型", R.drawable.bj_alert_history);
                    return;
                }
                // In series mode no car ids are sent; getStylesByIds gets null ids together with
                // the series id.
                loadParamConfig(null);
                break;
            case 2:
                toolbar.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(carTypeId)) {
                    loadingView.setVisibility(View.GONE);
                    alertView.showAlert("请选择对比车型", R.drawable.bj_alert_history);
                    return;
                }
                loadParamConfig(carTypeId);
                break;
        }
    }


    /**
     * 加载配置参数
     */
    private void loadParamConfig(final String carTypeId) {
        // The parameter argument shadows the field, so the ids passed in are the ones forwarded to
        // fetchCompareByCarType.
        if(getContext() == null){
            return;
        }
        api.getParameterList().enqueue(new Callback<CompareConfigResponse>() {
            @Override
            public void onResponse(Call<CompareConfigResponse> call2, Response<CompareConfigResponse> response2) {
                if (getActivity() == null) {
                    return;
                }
                CompareConfigResponse response = response2.body();
                // Only a body with code 1 and non-null data counts as success; anything else,
                // including an error body, shows the no-content alert.
                if (response != null && response.getCode() == 1 && response.getData() != null) {
                    List<CarConfigItem> data = response.getData();//汽车对比的所有参数
                    // Each top-level item becomes a group titled by its name and hint, holding its
                    // child params as rows. The same group object is appended to all, visible and
                    // differing lists, and refreshTable later replaces the latter two.
                    for(int i=0; i < data.size(); i++) {
                        Pair<String, String> title = Pair.create(data.get(i).getName(), data.get(i).getShow_hint());//title的标题
                        List<CarConfigItem> items = data.get(i).getParams();//选择栏的数据
                        Pair<Pair<String, String>, List<CarConfigItem>> group = Pair.create(title, items);
                        allGroups.add(group);
                        visibleGroups.add(group);
                        diffGroups.add(group);
                        for (CarConfigItem item : items) {
                            // Every parameter starts with first element "0" and an empty per-car
                            // list, which bindCarData fills with one pair per car.
                            Pair<String, List<Pair<String, String>>> value = Pair.create("0", new ArrayList<Pair<String, String>>());//参数:值
                            paramValues.put(item, value);
                        }
                    }
                    // The car request is chained here so parameter rows always exist before car
                    // values are bound to them.
                    fetchCompareByCarType(carTypeId);
                } else {
                    loadingView.setVisibility(View.GONE);
                    alertView.showAlert("暂无内容", R.drawable.bj_alert_history);
                }
            }

            @Override
            public void onFailure(Call<CompareConfigResponse> call2, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
            }
        });
    }

    /**
     * 获取对比数据
     * @param carIds 车的id
     * @param action 操作的判断条件
     * @param carId  车型的id
     */
    private void fetchCompareData(String carIds, final int action, final int carId) {
        if(getContext() == null){
            return;
        }
        // The ids string and the series id are sent as given; a null ids string is the series-mode
        // case.
        api.getStylesByIds(carIds, seriesId)
                .enqueue(new Callback<CarDetailResponse>() {
                    @Override
                    public void onResponse(Call<CarDetailResponse> call2, Response<CarDetailResponse> response2) {
                        if (getActivity() == null) {
                            return;
                        }
                        CarDetailResponse response = response2.body();
                        // A successful but empty result, or a failure, shows an alert only when the
                        // table has no car yet. Otherwise the current table is left unchanged and
                        // nothing is reported.
                        if (response != null && response.getCode() == 1 && response.getData() != null && !response.getData().isEmpty()) {
                            // The action and car id travel through unchanged so refreshTable knows
                            // whether to rebuild the header, add a column or remove one.
                            bindCarData(response.getData(), action, carId);
                        } else if (carList.isEmpty()) {
                            loadingView.setVisibility(View.GONE);
                            alertView.showAlert("暂无数据", R.drawable.bj_icon_network_no_result);
                        }
                    }

                    @Override
                    public void onFailure(Call<CarDetailResponse> call2, Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (carList.isEmpty()) {
                            loadingView.setVisibility(View.GONE);
                            alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
                        }
                    }
                });
    }

    private void bindCarData(List<CarCompareItem> carDetailList, int action, int carId) {
        // New cars are appended after existing ones, so a car added later becomes the last column.
        for (CarCompareItem car : carDetailList) {
            carList.add(car);
        }

        // For every catalog parameter, each new car contributes exactly one (car id, value) pair,
        // in car order; every switch branch adds one, so list length equals the car count and
        // index 0 is the first car's value.
        for (Map.Entry<CarConfigItem, Pair<String, List<Pair<String, String>>>> entry : paramValues.entrySet()) {
            String id = entry.getKey().getId();
            String code = entry.getKey().getCode();
            List<Pair<String, String>> carValues = entry.getValue().second;
            for (CarCompareItem car : carDetailList) {
                String value = "";
                // The code picks where the value comes from: NowMsrp and Dealer_Quoted_Price read
                // market attributes, BodyColor is always empty, and any other code looks up the
                // car's param whose param_id equals the parameter id.
                switch (code) {
                    case "NowMsrp":
                        // A car without market attributes gets an empty price, which refreshTable
                        // treats the same as a missing value.
                        value = car.getMarket_attribute() == null ? "" : car.getMarket_attribute().getOfficial_refer_price();
                        carValues.add(Pair.create(car.getCar_id(), value));
                        break;
                    case "Dealer_Quoted_Price":
                        value = car.getMarket_attribute() == null ? "" : car.getMarket_attribute().getDealer_price_min();
                        carValues.add(Pair.create(car.getCar_id(), value));
                        if (car.getParams() != null) {
                            for (CarParamsDetailModel model : car.getParams()) {
                                if (model.getParam_id().equals(id)) {
                                    if (!TextUtils.isEmpty(model.getActivity_url())) {
                                        entry.getKey().setActivity_text(entry.getKey().getName());
                                        entry.getKey().setActivity_url(entry.getKey().getName());
                                        // Details are keyed by car id only, so a later matching
                                        // parameter for the same car overwrites an earlier one in
                                        // this map.
                                        carParamDetails.put(car.getCar_id(), model);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    case "BodyColor":
                        value = "";
                        carValues.add(Pair.create(car.getCar_id(), value));
                        break;
                    default:
                        // When the car has no params, or none matches this id, the value stays
                        // empty, so the column still gets a placeholder and list lengths stay
                        // aligned.
                        if (car.getParams() != null) {
                            for (CarParamsDetailModel model : car.getParams()) {
                                if (model.getParam_id().equals(id)) {
                                    value = model.getParam_val();
                                    if (!TextUtils.isEmpty(model.getActivity_url())) {
                                        carParamDetails.put(car.getCar_id(), model);
                                    }
                                    break;
                                }
                            }
                        }
                        carValues.add(Pair.create(car.getCar_id(), value));
                }
            }
        }
        // Values are bound to the shared paramValues map first, so the rebuild sees old and new
        // cars together.
        refreshTable(action, carId);
    }


    /**
     * Classifies each parameter from its per-car values and rebuilds the shown and differing group
     * lists, then applies the header or column change named by action.
     */
    private void refreshTable(int action, final int carId) {
        if(getContext() == null){
            return;
        }
        if (carList.size() > 0) {
            //获得汽车对比的所有参数
            markedParams.clear();
            differingParams.clear();
            List<CarConfigItem> visibleParams = new ArrayList<>();
            List<CarConfigItem> diffParams = new ArrayList<>();  //有差异的汽车对比检索参数
            for (Map.Entry<CarConfigItem, Pair<String, List<Pair<String, String>>>> entry : paramValues.entrySet()) {
                CarConfigItem key = entry.getKey();//检索参数
                Pair<String, List<Pair<String, String>>> carItem = entry.getValue();
                boolean isAllSame = true;
                // Compares every car's value with the first car's using TextUtils.equals, so null
                // and equal strings match; one mismatch is enough to mark the row as differing.
                for (Pair<String, String> carParam : carItem.second) {
                    if (!TextUtils.equals(carParam.second, carItem.second.get(0).second)) {//每一行检索栏的值
                        isAllSame = false;
                        break;
                    }
                }
                // Only checked when all values are equal, so an empty first value means the whole
                // row is empty.
                boolean isAllNull = TextUtils.isEmpty(carItem.second.get(0).second);
                //汽车对比的参数值是否有差异
                if (!isAllSame) {
                    differingParams.put(entry.getKey(), entry.getValue());
                    markedParams.put(entry.getKey(), entry.getValue());
                    visibleParams.add(key);
                    diffParams.add(key);
                } else if (!isAllNull) {//值都相同但不为空
                    Pair<String, List<Pair<String, String>>> markedItem = Pair.create("1", entry.getValue().second);
                    markedParams.put(entry.getKey(), markedItem);
                    visibleParams.add(key);
                }
            }
            //  添加筛选   分类
            visibleGroups.clear();
            diffGroups.clear();
            for (Pair<Pair<String, String>, List<CarConfigItem>> group : allGroups) {
                Pair<String, String> title = group.first;
                List<CarConfigItem> params = group.second;//选项
                List<CarConfigItem> visibleItems = new ArrayList<>();
                List<CarConfigItem> diffItems = new ArrayList<>();
                for (CarConfigItem param : params) {
                    if (visibleParams.contains(param)) { //需要显示的数据
                        visibleItems.add(param);
                    }
                    if (diffParams.contains(param)) { //有差异列表数据
                        diffItems.add(param);
                    }
                }
                if (visibleItems.size() != 0) {
                    visibleGroups.add(Pair.create(title, visibleItems));
                }
                if (diffItems.size() != 0) {
                    diffGroups.add(Pair.create(title, diffItems));
                }
            }
        } else {
            // With no cars, the shown group list is emptied.
            visibleGroups.clear();
        }
        switch (action) {
            case 1://重建头布局
                rebuildTopCars();
                break;
            case 2://添加
                // The newest car is the last one bindCarData appended; its id must parse as an
                // int, since it becomes the column view id and the delete key.
                CompareCar currentCar = carList.get(carList.size() - 1);//拿到最近添加的项目
                int returnCarId = Integer.parseInt(currentCar.getCar_id());
                View topLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.bj_car_compare_table_top_carlist, null, false);
                TextView carTextView = (TextView) topLayoutView.findViewById(R.id.m_ct_carname_textview);
                Button deleteButton = (Button) topLayoutView.findViewById(R.id.m_ct_delete_car_item_button);
                topLayoutView.setId(returnCarId);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCar(returnCarId);
                    }
                });
                // Series mode prefixes the model year plus "款 " when market attributes exist;
                // other modes prefix the series alias, which requires getSerial() to be non-null.
                if (enterType == 1) {
                    carTextView.setText((carList.get(carList.size() - 1).getMarket_attribute() == null ? "" : carList.get(carList.size() - 1).getMarket_attribute().getYear() + "款 ") + carList.get(carList.size() - 1).getCar_name());
                } else {
                    carTextView.setText(String.format("%s %s",
                            carList.get(carList.size() - 1).getSerial().getAliasName(),
                            carList.get(carList.size() - 1).getCar_name()));
                }
                // The carId argument is the id addCar requested, and it is used as the column key
                // both here and in the adapter.
                topScrollView.addColumn(topLayoutView, addCarButton, fromCarType, carId + "");
                filterPopup.setData(visibleGroups, diffGroups);
                adapter.addColumn(carId);
                // The first car turns the table on and re-enables the filter popup.
                if (carList.size() == 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    helpButton.setVisibility(View.VISIBLE);
                    canAddCar = true;
                }
                break;
            case 3://删除
                // The column keyed by carId is removed from the header and the adapter after the
                // group lists have been recomputed without that car.
                topScrollView.removeColumn(carId);
                filterPopup.setData(visibleGroups, diffGroups);
                adapter.removeColumn(carId);
                // Once the last car is gone the list is hidden, not removed, so it can reappear
                // when a car is added.
                if (carList.size() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    helpButton.setVisibility(View.GONE);
                    canAddCar = false;
                }
                break;
        }
    }

    /**
     * 重建顶部车辆布局
     */
    private void rebuildTopCars() {
        // Replaces the whole header with one column per car in carList order, each view id set to
        // the car id, then shows the table and pushes the current row maps to the adapter and
        // popup. Car ids must be numeric, since each is parsed as an int.
        if(getContext() == null){
            return;
        }
        ArrayList<Pair<String, View>> topCarViews = new ArrayList<>();
        int mCarId = -1;
        for(int i = 0; i < carList.size();i++){//遍历车系数据
            mCarId = Integer.parseInt(carList.get(i).getCar_id());
            final int carId = mCarId;
            View topCarItemView = LayoutInflater.from(getContext()).inflate(R.layout.bj_car_compare_table_top_carlist, null, false);
            TextView carTextView = (TextView) topCarItemView.findViewById(R.id.m_ct_carname_textview);
            Button deleteButton = (Button) topCarItemView.findViewById(R.id.m_ct_delete_car_item_button);
            topCarItemView.setId(mCarId);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCar(carId);
                }
            });
            if (enterType == 1) {
                // Series mode shows only the car name here, unlike the add path, which also
                // prefixes the year.
                carTextView.setText(carList.get(i).getCar_name());
            } else {
                carTextView.setText(String.format("%s %s", carList.get(i).getSerial().getAliasName(), carList.get(i).getCar_name()));
            }
            topCarViews.add(Pair.create(mCarId + "", topCarItemView));
        }

        helpButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        alertView.hideAlert();
        topScrollView.setColumns(topCarViews, addCarButton, fromCarType);
        // Car-type entry (fromCarType) is passed to both the header and the adapter so their
        // column layout matches.
        adapter.setStretched(fromCarType);
        adapter.setData(visibleGroups, diffGroups, markedParams, differingParams);
        filterPopup.setData(visibleGroups, diffGroups);
    }


    /**
     * 按车型id加载对比数据并重建表格
     * @param carIds 车型id
     */
    private void fetchCompareByCarType(String carIds) {
        // Action 1 with car id -1: a full header rebuild needs no single column key.
        fetchCompareData(carIds, 1, -1);
    }

    /**
     * 移除车型
     * @param carId
     */
    private void removeCar(int carId) {
        // Only the first car with a matching id is removed. Its pair is stripped from every
        // parameter list, which is built anew while the keys and first elements are kept; an
        // unknown id changes nothing, but the table still refreshes with action 3.
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getCar_id().equals(carId + "")) {
                carList.remove(i);
                Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> param_values = new HashMap<>();
                for (Map.Entry<CarConfigItem, Pair<String, List<Pair<String, String>>>> entry : paramValues.entrySet()) {
                    List<Pair<String, String>> temp = new ArrayList<>();
                    for (Pair<String, String> carItem : entry.getValue().second) {
                        if (!carItem.first.equals(carId + "")) {
                            temp.add(Pair.create(carItem.first, carItem.second));
                        }
                    }
                    Pair<String, List<Pair<String, String>>> value = Pair.create(entry.getValue().first, temp);
                    param_values.put(entry.getKey(), value);
                }
                paramValues.clear();
                paramValues.putAll(param_values);
                break;
            }
        }
        refreshTable(3, carId);
    }


    /**
     * Refuses duplicates by comparing the id as a string with each car's id, and caps the table at
     * ten cars, checked before any request is made.
     */
    private void addCar(int carId) {
        if(getContext() == null ){
            return;
        }
        for (CarCompareItem car : carList) {
            if (TextUtils.equals(carId + "", car.getCar_id())) {
                ToastUtils.showToast(getContext(), "该车型已在对比列表中");
                return;
            }
        }
        if (carList.size() >= 10) {
            ToastUtils.showToast(getContext(), "最多只能对比10个车型");
            return;
        }
        // Action 2 makes refreshTable append one header column and one adapter column for this id.
        fetchCompareData(String.format("%d", carId), 2, carId);
    }


    @Subscribe
    public void onEventCarSelected(CarSelectedEvent event) {
        // The event id is parsed as an int and must be numeric. Empty ids are ignored, and so are
        // cars picked for other screens.
        if (addingCar && !TextUtils.isEmpty(event.carId)) {
            // Cleared before adding, so a repeated event for the same pick is ignored.
            addingCar = false;
            addCar(Integer.parseInt(event.carId));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and empties the adapter's holder lists, the same lists
        // syncScrollX walks.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            List<CarCompareAdapter.DetailHolder> detailHolders = adapter.getDetailHolders();
            if (detailHolders != null) {
                detailHolders.clear();
            }
            List<CarCompareAdapter.AskPriceHolder> askPriceHolders = adapter.getAskPriceHolders();
            if (askPriceHolders != null) {
                askPriceHolders.clear();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this screen returns to the front, any pending add request is dropped, so a car
        // picked later for another screen is not added here.
        addingCar = false;

    }


}
