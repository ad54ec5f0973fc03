/*
 * Shows a paged list of cars filtered by price range, car type and country, and lets the user
 * change each filter and open a car's detail screen. The current filter is held as indices into
 * parallel label and value arrays. onCreate seeds two of the indices from the arguments, the views
 * show the labels, and loadCars turns the values into a request. Every load goes through loadCars,
 * which records the call as currentCall; the shared responseCallback then appends results to cars,
 * advances page and updates the footer and alert view. A filter change runs resetResults before
 * loadCars, so the next request starts again at page 1 with an empty list.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarListResponse2;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.adapter.CarPickAdapter;
import cn.branonex.baojia.utils.CarViewUtils;
import cn.branonex.baojia.widget.LoadMoreFooterView;
import com.dratetia.libraries.clui.tips.PageAlertView;

import com.dratetia.support.network.ApiFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickCarResultFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Handler handler;
    private View loadingView;
    /**
     * True until the first non-empty page arrives; while it is true, a page-1 result does not
     * scroll the list to the top.
     */
    private boolean firstLoad;
    /**
     * Next page to request, starting at 1. It is raised only after a page with items arrives, so a
     * failed or empty load asks for the same page again.
     */
    private int page;
    /**
     * The label at index i pairs with the value at the same index in priceValues, and priceIndex
     * selects both, so the two arrays must keep the same length and order; for example "5-8万" is
     * sent as "5-8".
     */
    private String[] priceLabels;
    private String[] priceValues;
    private int priceIndex;
    private String[] carTypeLabels;
    /**
     * Level sent as the l parameter, paired by index with carTypeLabels. The value -1 has no level
     * and routes the request to the new-energy list instead. The values are not in ascending
     * order, so lookups search them rather than use them as positions.
     */
    private int[] carTypeValues;
    private int carTypeIndex;
    private String[] countryLabels;
    /**
     * Sent as the g parameter, paired by index with countryLabels.
     */
    private int[] countryValues;
    private int countryIndex;
    private Context context;
    private TextView priceText;
    private TextView countryText;
    private ListView resultList;
    private LoadMoreFooterView footer;
    private PageAlertView alertView;
    private CarPickAdapter adapter;
    private List<CarListResponse2.CarListItem> cars;
    private DrawerLayout drawerLayout;
    private LinearLayout moreConditionLayout;
    private TextView moreTitleText;
    private TextView moreCloseText;
    /**
     * Most recent request. Callbacks for any other call are dropped, so only the latest filter's
     * results reach the list.
     */
    private Call<CarListResponse2> currentCall;

    /**
     * pIndex should equal one of the priceValues strings and lIndex one of the carTypeValues;
     * onCreate maps them to indices and falls back to index 0 when no entry matches.
     */
    public static Fragment newInstance(String pIndex, int lIndex) {
        PickCarResultFragment fragment = new PickCarResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pIndex", pIndex);
        bundle.putInt("lIndex", lIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts on page 1 with every filter at index 0, the unrestricted entry, before any arguments
     * are applied.
     */
    public PickCarResultFragment() {
        this.handler = new Handler();
        this.firstLoad = true;
        this.page = 1;
        this.priceLabels = new String[]{"全部", "5万以下", "5-8万", "8-15万", "15-20万", "20-30万", "30-50万", "50-100万", "100-200万", "100万以上", "200万以上"};
        this.priceValues = new String[]{"0-10000", "0-5", "5-8", "8-15", "15-20", "20-30", "30-50", "50-100", "100-200", "100-10000", "200-10000"};
        this.priceIndex = 0;
        this.carTypeLabels = new String[]{"全部", "小型车", "紧凑型车", "中型车", "中大型车", "豪华车", "MPV", "跑车", "面包车", "新能源车"};
        this.carTypeValues = new int[]{0, 2, 3, 5, 4, 6, 7, 9, 11, -1};
        this.carTypeIndex = 0;
        this.countryLabels = new String[]{"不限", "合资", "进口", "自主", "德系", "日系", "韩系", "美系", "欧系"};
        this.countryValues = new int[]{0, 2, 4, 1, 8, 12, 16, 10, 11};
        this.countryIndex = 0;
        this.cars = new ArrayList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String pIndex = bundle.getString("pIndex");
            int lIndex = bundle.getInt("lIndex");
            int i = 0;
            // Linear search for pIndex. An empty or null pIndex selects index 0 at once, and a
            // value with no match leaves priceIndex at 0. Example: "8-15" gives index 3, labelled
            // 8-15万.
            while (i < this.priceValues.length) {
                if (!TextUtils.isEmpty(pIndex)) {
                    if (TextUtils.equals(this.priceValues[i], pIndex)) {
                        this.priceIndex = i;
                        break;
                    }
                    i++;
                } else {
                    this.priceIndex = 0;
                    break;
                }
            }
            i = 0;
            // An lIndex of -1 picks the last entry, the new-energy type; otherwise the first equal
            // value wins, e.g. lIndex 5 gives index 3 and lIndex 4 gives index 4. A missing key
            // reads as 0 and so also selects index 0.
            while (i < this.carTypeValues.length) {
                if (lIndex == -1) {
                    this.carTypeIndex = this.carTypeValues.length - 1;
                    break;
                } else if (this.carTypeValues[i] == lIndex) {
                    this.carTypeIndex = i;
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and loaded only once. When the fragment's view is recreated, the
        // cached rootView is detached from its old parent so it can be returned again without
        // reloading.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.bj_activity_pick_car_result, null);
            this.context = inflater.getContext();
            setUp();
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }

    /**
     * initViews must run first because bindConditionViews and loadCars use the views it looks up.
     */
    private void setUp() {
        initViews();
        bindConditionViews();
        loadCars();
    }

    /**
     * Clears paging state and the shown list before a filter change. The list becomes invisible
     * (4) and the spinner gone (8) until the callback shows results. It does not touch the filter
     * indices, so callers may set them before or after it, but always before loadCars.
     */
    private void resetResults() {
        this.resultList.setVisibility(4);
        this.loadingView.setVisibility(8);
        if (this.adapter.getCount() > 0) {
            this.resultList.setSelection(0);
        }
        this.page = 1;
        this.alertView.hide();
        this.cars.clear();
        this.adapter.clearItems();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Requests the current page with 20 items per page, using the current filter indices; s is
     * always 4. The loading view appears only for page 1, and later pages rely on the footer.
     */
    private void loadCars() {
        if (this.page == 1) {
            this.loadingView.setVisibility(0);
        }
        Call<CarListResponse2> call;
        Map<String, Integer> map = new HashMap<>();
        map.put("g", this.countryValues[this.countryIndex]);
        map.put("s", 4);
        // -1 marks the new-energy category, which is queried without a level
        if (this.carTypeValues[this.carTypeIndex] == -1) {
            call = this.api.getEnergyList(this.priceValues[this.priceIndex], map, this.page, 20);
        } else {
            map.put("l", this.carTypeValues[this.carTypeIndex]);
            call = this.api.getCarpickList(this.priceValues[this.priceIndex], map, this.page, 20);
        }
        // Recorded before enqueueing so the callback can tell this call from earlier ones still in
        // flight.
        this.currentCall = call;
        call.enqueue(this.responseCallback);
    }

    private void bindConditionViews() {
        // Shows the current price and country labels; the car type is shown instead by the
        // selected item in the condition bar.
        this.priceText.setText(String.format("价格区间:%s 〉", new Object[]{this.priceLabels[this.priceIndex]}));
        this.countryText.setText(String.format("国别:%s 〉", new Object[]{this.countryLabels[this.countryIndex]}));
        this.priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceMenu();
            }
        });
        this.countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryMenu();
            }
        });
        this.moreCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 8388613 is Gravity.END, the side the condition drawer opens from.
                drawerLayout.closeDrawer(8388613);
            }
        });
    }

    /**
     * Rebuilds the drawer with one item per price label, marks the current one selected, then
     * opens it. Choosing an item logs the label, stores its index, updates the price text, closes
     * the drawer and reloads from page 1.
     */
    private void showPriceMenu() {
        TextView view;
        int index;
        this.moreTitleText.setText("价格区间");
        this.moreConditionLayout.removeAllViews();
        for (index = 0; index < this.priceLabels.length; index++) {
            final String label = this.priceLabels[index];
            final int i = index;
            view = CarViewUtils.createMoreConditionItem(this.context, label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(v.getContext(), "582_tjxc", priceLabels[i]);
                    priceIndex = i;
                    priceText.setText(String.format("价格区间:%s 〉", new Object[]{label}));
                    drawerLayout.closeDrawer(8388613);
                    resetResults();
                    loadCars();
                }
            });
            this.moreConditionLayout.addView(view);
            this.moreConditionLayout.addView(CarViewUtils.createDivider(this.context));
            if (index == this.priceIndex) {
                view.setSelected(true);
            }
        }
        this.drawerLayout.openDrawer(8388613);
    }

    /**
     * Same flow as showPriceMenu, but for the country filter, writing countryIndex and
     * countryText.
     */
    private void showCountryMenu() {
        TextView view;
        int index;
        this.moreTitleText.setText("国别");
        this.moreConditionLayout.removeAllViews();
        for (index = 0; index < this.countryLabels.length; index++) {
            final String label = this.countryLabels[index];
            final int i = index;
            view = CarViewUtils.createMoreConditionItem(this.context, label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(v.getContext(), "582_tjxc", countryLabels[i]);
                    countryIndex = i;
                    countryText.setText(String.format("国别:%s 〉", new Object[]{label}));
                    drawerLayout.closeDrawer(8388613);
                    resetResults();
                    loadCars();
                }
            });
            this.moreConditionLayout.addView(view);
            this.moreConditionLayout.addView(CarViewUtils.createDivider(this.context));
            if (index == this.countryIndex) {
                view.setSelected(true);
            }
        }
        this.drawerLayout.openDrawer(8388613);
    }

    private void initViews() {
        ViewGroup conditionLayout = (ViewGroup) this.rootView.findViewById(R.id.baojia_condition);
        // Adds one item and one divider per car type to the condition bar, pre-selecting the type
        // chosen in onCreate. A tap resets results, stores the new index, moves the selection and
        // reloads.
        for (int i = 0; i < this.carTypeValues.length; i++) {
            final int index = i;
            TextView view = CarViewUtils.createConditionItem(this.context, this.carTypeLabels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(v.getContext(), "582_tjxc", carTypeLabels[index]);
                    resetResults();
                    carTypeIndex = index;
                    CarViewUtils.selectItem(conditionLayout, index);
                    loadCars();
                }
            });
            conditionLayout.addView(view);
            conditionLayout.addView(CarViewUtils.createDivider(this.context));
            if (i == this.carTypeIndex) {
                view.setSelected(true);
            }
        }
        this.drawerLayout = (DrawerLayout) this.rootView.findViewById(R.id.drawer_layout);
        this.moreConditionLayout = (LinearLayout) this.rootView.findViewById(R.id.baojia_more_condition);
        this.priceText = (TextView) this.rootView.findViewById(R.id.baojia_p_condition_tv);
        this.countryText = (TextView) this.rootView.findViewById(R.id.baojia_g_condition_tv);
        this.moreTitleText = (TextView) this.rootView.findViewById(R.id.condition_more_title);
        this.moreCloseText = (TextView) this.rootView.findViewById(R.id.condition_more_close);
        this.alertView = (PageAlertView) this.rootView.findViewById(R.id.bj_alert);
        this.resultList = (ListView) this.rootView.findViewById(R.id.pick_car_result_listview);
        // The footer's load-more action calls loadCars with the current page, so it fetches the
        // page after the last one that arrived.
        this.footer = new LoadMoreFooterView(getActivity(), R.drawable.bj_selector_shape_list_item_white);
        this.footer.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCars();
            }
        });
        this.footer.setListView(this.resultList);
        // Added as not selectable, so taps on the footer do not reach the item click listener.
        this.resultList.addFooterView(this.footer, null, false);
        this.adapter = new CarPickAdapter(getActivity());
        this.resultList.setAdapter(this.adapter);
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are subtracted to turn the list position into an adapter index. The
                // detail screen gets the filter as labels, not request values, plus the raw list
                // position as a string.
                MobclickAgent.onEvent(getActivity(), "YichePickCarResult", adapter.getCar(position - resultList.getHeaderViewsCount()).getName());
                CarFilter filter = new CarFilter();
                filter.setPrice(priceLabels[priceIndex]);
                filter.setCountry(countryLabels[countryIndex]);
                filter.setSubsec_name(carTypeLabels[carTypeIndex]);
                CarListResponse2.CarListItem carItem = adapter.getCar(position - resultList.getHeaderViewsCount());
                CarInfoMainActivity.start(context, carItem.getName(), carItem.getSerialID(), String.valueOf(position), "homeFilter", filter);
            }
        });
        this.loadingView = this.rootView.findViewById(R.id.bj_loading_view);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built once per fragment and used by every loadCars call.
     */
    CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    /**
     * One callback instance serves every page and filter request; the comparison with currentCall
     * decides which responses count.
     */
    private Callback<CarListResponse2> responseCallback = new Callback<CarListResponse2>() {
        @Override
        public void onResponse(Call<CarListResponse2> call, Response<CarListResponse2> response) {
            // The response can arrive after the fragment is detached; without an activity the
            // views are not updated. A response to a superseded request is ignored.
            if (getActivity() != null && call == currentCall) {
                // The spinner is hidden before the body is checked, so it also goes away on an
                // error reply.
                loadingView.setVisibility(8);
                CarListResponse2 listResponse2 = response.body();
                // A missing body, a code other than 1, or missing data or list is shown as a
                // network error; page and cars are left as they were.
                if (listResponse2 == null || listResponse2.getCode() != 1 || listResponse2.getData() == null || listResponse2.getData().getList() == null) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    return;
                }
                List<CarListResponse2.CarListItem> tmpCars = listResponse2.getData().getList();
                // Past the check above, tmpCars is never null. A non-empty page is appended, an
                // empty later page only ends paging, and an empty first page shows the no-cars
                // alert.
                if (page != 1 || (tmpCars != null && tmpCars.size() != 0)) {
                    if (tmpCars == null || tmpCars.size() == 0) {
                        footer.showNoMore();
                    } else {
                        cars.addAll(tmpCars);
                        // The adapter is refilled from the whole accumulated list rather than
                        // given only the new items.
                        adapter.clearItems();
                        adapter.setItems(cars);
                        adapter.notifyDataSetChanged();
                        // After a filter change, the list scrolls back to the top when the first
                        // page arrives; the very first load keeps the list where it is.
                        if (page == 1 && !firstLoad && adapter.getCount() > 0) {
                            resultList.setSelection(0);
                        }
                        firstLoad = false;
                        // A page shorter than 20 means the last page was reached: 13 items ends
                        // paging, while 20 keeps the load-more footer.
                        if (tmpCars.size() < 20) {
                            footer.showNoMore();
                        } else {
                            footer.showMore(false);
                        }
                        page = page + 1;
                    }
                    resultList.setVisibility(0);
                } else if (tmpCars == null || tmpCars.size() == 0) {
                    // Reached only on page 1 with no items; the list is not made visible here.
                    alertView.show("没有相关车", R.drawable.bj_alert_history);
                    footer.showNoMore();
                }
            }
        }

        @Override
        public void onFailure(Call<CarListResponse2> call, Throwable throwable) {
            if (getActivity() != null && call == currentCall) {
                loadingView.setVisibility(8);
                // With nothing loaded, the failure is shown as a full-page alert. Otherwise the
                // footer shows a retry message only when cars holds whole 20-item pages, e.g. 40
                // cars, since a shorter last page had already ended paging; with 35 cars nothing
                // changes.
                if (cars == null || cars.size() == 0) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                } else if (cars.size() % 20 == 0) {
                    footer.showMessage("点击重新加载", true);
                    alertView.hide();
                }
            }
        }
    };
}
