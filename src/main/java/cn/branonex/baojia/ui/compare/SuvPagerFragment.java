/*
 * Lists SUVs filtered by SUV class and price range, paged 20 at a time. The class is picked from a
 * row of items and the price from a side drawer. Each choice stores an index into a pair of
 * parallel arrays, then resets the list and reloads page 1 with loadCars. The footer loads further
 * pages with the same indices. The cars list, page and currentCall are shared by every load. Only
 * the response to the newest request updates the screen, so quick filter changes cannot mix
 * results.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Callback;
import retrofit2.Response;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.analytics.EventLogger;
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

/**
 * SUV车型筛选页
 * Use the {@link SuvPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SuvPagerFragment extends Fragment implements View.OnClickListener {

    private DrawerLayout drawer;
    private ViewGroup moreConditionContainer;
    private TextView priceFilterText;
    private TextView closeMoreButton;
    private Context context;

    private PageAlertView alertView;
    private ListView listView;
    private LoadMoreFooterView loadMoreFooter; // 车型系列分页
    private CarPickAdapter adapter;
    private View loadingView;
    private View rootView;

    /**
     * Matches priceRanges index by index, so both arrays must keep the same length and order.
     */
    private String[] priceLabels = {"不限", "5万以下", "5-8万", "8-12万", "12-18万", "18-25万", "25-40万", "40-80万", "80万以上"};
    /**
     * Each range is "min-max" in the units of the matching label. 9999 is the upper bound used for
     * open-ended entries such as "不限" and "80万以上".
     */
    private String[] priceRanges = {"0-9999", "0-5", "5-8", "8-12", "12-18", "18-25", "25-40", "40-80", "80-9999"};
    /**
     * Index 0, no price limit, is the starting filter.
     */
    private int priceIndex = 0;

    private String[] suvNames = {"全部SUV", "小型SUV", "紧凑型SUV", "中型SUV", "中大型SUV", "大型SUV"};
    /**
     * Matches suvNames index by index; the chosen id is sent as the "l" parameter.
     */
    private int[] suvIds = {8, 13, 14, 15, 16, 17};
    private int suvIndex = 0;
    /**
     * Holds every page loaded under the current filters; the adapter is refilled from it after
     * each page.
     */
    private List<CarListResponse2.CarListItem> cars = new ArrayList<CarListResponse2.CarListItem>();

    CarPriceApi api = ApiFactory.create(CarPriceApi.class);

    private int page = 1;
    /**
     * The newest list request; responses and failures of any earlier call are ignored.
     */
    private Call<CarListResponse2> currentCall;
    public SuvPagerFragment() {
    }

    public static Fragment newInstance() {
        SuvPagerFragment fragment = new SuvPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.bj_fragment_cartype_pager_suv, null);
            this.context = inflater.getContext();
            setUp();
        } else {
            // The cached root is detached from its previous parent, since a view can only have one
            // parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The views must be bound before bindFilters uses them. The first load then runs with both
     * indices at 0: all SUVs, any price.
     */
    private void setUp() {
        bindViews();
        bindFilters();
        loadCars();
    }

    /**
     * Clears the loaded cars and page number so the next loadCars starts from page 1 of the new
     * filters.
     */
    private void resetList() {
        listView.setVisibility(View.INVISIBLE);
        // 清空数据状态
        loadingView.setVisibility(View.GONE);
        if (adapter.getCount() > 0) {
            listView.setSelection(0);
        }
        page = 1;
        alertView.hide();
        cars.clear();
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }


    private void loadCars() {
        if(page == 1)
            loadingView.setVisibility(View.VISIBLE);

        Map<String, Integer> paramMap = new HashMap<String, Integer>();
        // The class id and price range come from the current indices, so a load-more keeps the
        // filters that were in effect for the earlier pages.
        paramMap.put("l", suvIds[suvIndex]);
        paramMap.put("g", 0);
        paramMap.put("s", 4);

        currentCall = api.getCarpickList(priceRanges[priceIndex], paramMap, page, 20);
        currentCall.enqueue(new Callback<CarListResponse2>() {
            @Override
            public void onResponse(Call<CarListResponse2> call, Response<CarListResponse2> response) {
                // Example: changing the price filter while page 2 is loading replaces currentCall,
                // so the old page-2 response returns here and is dropped.
                if(getActivity() == null || call != currentCall)
                    return;

                loadingView.setVisibility(View.GONE);
                CarListResponse2 carListResponse = response.body();
                // A response code other than 1 or a missing list is shown as a network error.
                if(carListResponse == null || carListResponse.getCode() != 1 || carListResponse.getData() == null || carListResponse.getData().getList() == null){
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    return;
                }
                List<CarListResponse2.CarListItem> carItems = carListResponse.getData().getList();
                if(page == 1 && (carItems == null || carItems.size() == 0)){
                    alertView.show("没有相关车", R.drawable.bj_alert_history);
                    loadMoreFooter.showNoMore();
                } else{

                    if (carItems != null && carItems.size() != 0) {
                        // New cars are appended to the shared list, and the adapter is given the
                        // whole list again.
                        cars.addAll(carItems);
                        adapter.clearItems();
                        adapter.setItems(cars);

                        // Fewer than 20 cars marks the last page. The page number only advances
                        // after a non-empty page, so a retry asks for the same page.
                        if(carItems.size() < 20) {
                            loadMoreFooter.showNoMore();
                        }else {
                            loadMoreFooter.showMore(false);
                        }
                        page = page + 1;
                    }else {
                        loadMoreFooter.showNoMore();
                    }
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CarListResponse2> call, Throwable t) {
                if(getActivity() == null || call != currentCall)
                    return;
                loadingView.setVisibility(View.GONE);
                // With no cars loaded the error fills the page. Otherwise a retry is offered only
                // when the count is a multiple of 20, for example 60 but not 47.
                if(cars == null || cars.size() == 0){
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                }else{
                    if(cars.size() % 20 == 0){
                        loadMoreFooter.showMessage("点击重新加载", true);
                        alertView.hide();
                    }

                }
            }
        });

    }

    private void bindFilters() {

        priceFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current price index is marked in the drawer each time it opens, since the
                // price items are not marked when they are created.
                CarViewUtils.selectItem(moreConditionContainer, priceIndex);
                drawer.openDrawer(GravityCompat.END);
            }
        });

        closeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.END);
            }
        });

        final ViewGroup conditionLayout = (ViewGroup) rootView.findViewById(R.id.baojia_condition);
        // Builds one class item and one divider for each SUV id. Each listener captures its index,
        // logs the class name, and reloads from page 1.
        for (int i = 0; i < suvIds.length; i++) {
            final int position = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(v.getContext(), "582_suv", suvNames[position]);
                    suvIndex = position;
                    CarViewUtils.selectItem(conditionLayout, position);
                    resetList();
                    loadCars();
                }
            };
            TextView tagView = CarViewUtils.createConditionItem(context, suvNames[i], onClickListener);
            conditionLayout.addView(tagView);
            conditionLayout.addView(CarViewUtils.createDivider(context));
            // Only the starting class is marked selected here, and unlike a click no event is
            // logged for it.
            if(i == suvIndex){
                tagView.setSelected(true);
            }
        }
        // Builds one drawer item and divider per price label. Picking one updates the price text,
        // closes the drawer and reloads from page 1.
        for (int i = 0; i < priceLabels.length; i++) {
            final String label = priceLabels[i];
            final int position = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    priceIndex = position;
                    // Example: choosing index 3 makes the text "价格区间:8-12万" and sends the range
                    // "8-12".
                    priceFilterText.setText(String.format("价格区间:%s", label));
                    drawer.closeDrawer(GravityCompat.END);
                    resetList();
                    loadCars();
                }
            };
            TextView tagView = CarViewUtils.createMoreConditionItem(context, label, onClickListener);
            moreConditionContainer.addView(tagView);
            moreConditionContainer.addView(CarViewUtils.createDivider(context));
        }
    }

    private void bindViews() {
        drawer = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        // The view is cast to LinearLayout but kept as a ViewGroup, which is all the filter code
        // needs.
        moreConditionContainer = (LinearLayout) rootView.findViewById(R.id.baojia_more_condition);
        priceFilterText = (TextView) rootView.findViewById(R.id.baojia_p_condition_tv);
        closeMoreButton = (TextView) rootView.findViewById(R.id.condition_more_close);

        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        listView = (ListView) rootView.findViewById(R.id.pick_car_result_listview);
        // The footer reloads with the current filters, continuing from the current page.
        loadMoreFooter = new LoadMoreFooterView(getActivity(), R.drawable.bj_selector_shape_list_item_white);
        loadMoreFooter.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCars();
            }
        });
        loadMoreFooter.setListView(listView);
        listView.addFooterView(loadMoreFooter, null, false);
        adapter = new CarPickAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //车型选择器的搜后点击，value=车系名称
                MobclickAgent.onEvent(getActivity(), "YichePickCarResult", adapter.getCar(position - listView.getHeaderViewsCount()).getName());

                CarFilter carFilter = new CarFilter();
                // The detail screen gets the names of the current SUV class and price label, not
                // their ids or ranges.
                carFilter.setSubsec_name(suvNames[suvIndex]);
                carFilter.setPrice(priceLabels[priceIndex]);
                CarListResponse2.CarListItem carItem = adapter.getCar(position - listView.getHeaderViewsCount());
                CarInfoMainActivity.start(context, carItem.getName(), carItem.getSerialID(),
                        String.valueOf(position), "SecSUV", carFilter);
            }
        });
        // Bound before loadCars first runs in setUp, which makes the loading view visible.
        loadingView = rootView.findViewById(R.id.bj_loading_view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

    }
}
