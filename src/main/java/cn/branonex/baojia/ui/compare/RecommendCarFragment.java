/*
 * Shows a paged list of recommended cars for the price, level and series id given in the fragment
 * arguments. The first onCreateView inflates the layout, wires the list and its footer, and loads
 * page 1. Each loadData call requests the current page of 20 and appends the results, and the
 * footer calls loadData again for the next page. Tapping a car opens its detail screen with the
 * series id in the filter.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import retrofit2.Callback;
import retrofit2.Response;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarListResponse2;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.adapter.CarPickAdapter;
import cn.branonex.baojia.widget.LoadMoreFooterView;
import com.dratetia.libraries.clui.tips.PageAlertView;

import com.dratetia.support.network.ApiFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为您推荐
 */

public class RecommendCarFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated only once, so the first data load happens once per fragment instance.
     */
    private View rootView;

    private PageAlertView alertView;
    private View loadingView;

    private ListView listView;
    private LoadMoreFooterView loadMoreFooter;
    private CarPickAdapter adapter;

    CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    private String price;
    /**
     * Sent as the "l" request parameter; it is -1 when the argument is missing.
     */
    private int level;
    private String serialId;

    /**
     * The bundle keys here must match those read in onCreate.
     */
    public static RecommendCarFragment newInstance(String price, int level, String serialId) {
        RecommendCarFragment fragment = new RecommendCarFragment();
        Bundle args = new Bundle();
        args.putString("extra_price", price);
        args.putInt("extra_l", level);
        args.putString("serialId", serialId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The next page number to request; it advances only after a page that contained cars.
     */
    private int page = 1;
    public RecommendCarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            price = getArguments().getString("extra_price");
            level = getArguments().getInt("extra_l", -1);
            serialId = getArguments().getString("serialId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_activity_recommend_for_you, null);
            initViews();
            initListeners();
            loadData();
        }
        return rootView;
    }

    private void initViews() {
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        listView = (ListView) rootView.findViewById(R.id.car_listView);
        loadMoreFooter = new LoadMoreFooterView(getContext(), R.drawable.bj_selector_shape_list_item_white);
        loadMoreFooter.setListView(listView);
        // initListeners sets this listener again. Both versions call loadData, so load-more
        // behaves the same whichever one the footer keeps.
        loadMoreFooter.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Added before setAdapter and as not selectable, so footer taps are not treated as car
        // clicks.
        listView.addFooterView(loadMoreFooter, null, false);
        adapter = new CarPickAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        loadMoreFooter.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarFilter carFilter = new CarFilter();
                // The filter passed to the detail screen carries the series id this fragment was
                // created for.
                carFilter.setSer_id(serialId);
                // The header count is subtracted to turn the list position into an adapter index.
                CarListResponse2.CarListItem carItem = adapter.getCar(position - listView.getHeaderViewsCount());
                CarInfoMainActivity.start(getContext(), carItem.getName(), carItem.getSerialID(),
                        String.valueOf(position), "CompSer", carFilter);
            }
        });
    }

    /**
     * Requests the current page with the fixed price and level, the constant g and s values, and a
     * page size of 20. The loading view shows only for the first page.
     */
    public void loadData(){
        if(page == 1){
            loadingView.setVisibility(View.VISIBLE);
        }

        Map<String, Integer> paramMap = new HashMap<String, Integer>();
        paramMap.put("l", level);
        paramMap.put("g", 0);
        paramMap.put("s", 4);

        api.getCarpickList(price, paramMap, page, 20).enqueue(new Callback<CarListResponse2>() {
            @Override
            public void onResponse(Call<CarListResponse2> call, Response<CarListResponse2> response) {
                // Skips all view work once the fragment has lost its activity.
                if(getActivity() == null)
                    return;
                loadingView.setVisibility(View.GONE);

                CarListResponse2 carListResponse = response.body();
                // A response code other than 1, or a missing data object or list, is treated the
                // same as a network error.
                if (carListResponse == null || carListResponse.getCode() != 1 || carListResponse.getData() == null || carListResponse.getData().getList() == null) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    return;
                }
                List<CarListResponse2.CarListItem> carItems = carListResponse.getData().getList();

                if(page == 1 && (carItems == null || carItems.size() == 0)){
                    alertView.show("没有相关车", R.drawable.bj_alert_history);
                    loadMoreFooter.showNoMore();
                } else{

                    // On the first page any old rows are cleared, and later pages are appended
                    // with addItems.
                    if(page == 1){
                        adapter.clearItems();
                    }

                    if (carItems != null && carItems.size() != 0) {
                        adapter.addItems(carItems);
                        // A page with fewer than 20 cars is the last. Example: 27 results arrive
                        // as 20 and 7, and after the second page the footer shows no more.
                        if(carItems.size() < 20) {
                            loadMoreFooter.showNoMore();
                        }else {
                            loadMoreFooter.showMore(false);
                        }
                        page++;
                    }else {
                        loadMoreFooter.showNoMore();
                    }
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CarListResponse2> call, Throwable t) {
                if(getActivity() == null)
                    return;
                loadingView.setVisibility(View.GONE);
                // The adapter count is the number of cars loaded so far. A retry is offered only
                // when it is a non-zero multiple of 20, meaning the last page was full and more
                // may exist.
                if (adapter.getCount() == 0) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    if (adapter.getCount() % 20 == 0) {
                        loadMoreFooter.showMessage("点击重新加载", true);
                        alertView.hide();
                    }
                }
            }
        });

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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

    }
}
