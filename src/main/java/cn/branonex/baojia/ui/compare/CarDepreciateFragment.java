/*
 * Lists price drops for one car series, filtered by city and car model through a two-item menu
 * above the list. Loading is deferred until the page first becomes visible to the user.
 * setUserVisibleHint and onCreateView share loadState and pendingLoad so that whichever of them
 * runs second starts the first load. After that, each filter choice that differs from the current
 * one reloads the list from the server with the series id, model filter and city id.
 */
package cn.branonex.baojia.ui.compare;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.DepreciateListResponse;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.adapter.DepreciateAdapter;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.SelectMenuView;
import cn.branonex.baojia.widget.filter.CarColorPopup2;
import cn.branonex.baojia.widget.filter.CityListPopup;

import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarDepreciateFragment extends Fragment {

    private View rootView;
    private PageAlertView alertView;
    private View loadingView;
    private RecyclerView listView;
    private DepreciateAdapter adapter;
    private SelectMenuView filterMenu;

    /**
     * Only seriesId comes from the arguments; carTypeFilter starts null and is set by the model
     * popup.
     */
    private String seriesId;
    private String carTypeFilter;
    private String cityId;
    private String cityName;

    private CityListPopup cityPopup;
    private CarColorPopup2 carPopup;

    public static CarDepreciateFragment newInstance(String seriesId) {
        CarDepreciateFragment fragment = new CarDepreciateFragment();
        Bundle b = new Bundle();
        b.putString("extra_string_series_id", seriesId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriesId = getArguments().getString("extra_string_series_id");
            // The city defaults to the current user's city, with a generic label when the user has
            // no city name. If there is no current user, both cityId and cityName stay null.
            if (BaojiaConfig.currentUser != null) {
                cityId = BaojiaConfig.currentUser.getCityId();
                cityName = TextUtils.isEmpty(BaojiaConfig.currentUser.getCityName()) ? "城市" : BaojiaConfig.currentUser.getCityName();
            }
        }
    }

    /**
     * Set to 1 on first visibility and never reset, so later visibility changes do not reload the
     * list.
     */
    private int loadState = 0;
    /**
     * Cleared on first visibility. onCreateView loads only when this is false, which covers the
     * case where the page became visible before its views existed.
     */
    private boolean pendingLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 首次可见时加载数据
        if (isVisibleToUser && loadState == 0) {
            pendingLoad = false;
            loadState = 1;
            // alertView is non-null only after initViews, so the load runs here when the views
            // already exist and is otherwise left to onCreateView.
            if (alertView != null) {
                loadDepreciateList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the event log, the view setup and the deferred
        // load happen at most once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_carinfo_depreciate, null);
            EventLogger.logEventWithValue(getContext(), "604_chexi", "降价");
            initViews();
            // 加载降价车源汇总信息
            if (!pendingLoad) {
                loadDepreciateList();
            }
        }
        return rootView;
    }

    private void initViews() {
        if (getContext() == null)
            return;
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        listView = (RecyclerView) rootView.findViewById(R.id.bj_carinfo_depreciate_list);
        filterMenu = (SelectMenuView) rootView.findViewById(R.id.bj_carinfo_depreciate_filter_layout);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DepreciateAdapter(getContext());
        listView.setAdapter(adapter);

        // Menu index 0 is the city and index 1 is the model; the select listener below branches on
        // these same positions.
        filterMenu.setMenuItems(new String[]{cityName, "车款"});
        filterMenu.setOnMenuSelectListener(new SelectMenuView.OnMenuSelectListener() {
            @Override
            public void onMenuItemSelected(final View view, final int position, boolean selected) {
                if (position == 0) {
                    // The city popup is created on first use and reused. A selection always
                    // updates the label but reloads only when the id differs from the current
                    // cityId.
                    if (cityPopup == null) {
                        cityPopup = new CityListPopup(getContext());
                        cityPopup.setOnCitySelectListener(new CityListPopup.CitySelectListener() {
                            @Override
                            public void onCitySelected(String cityId, String cityName) {
                                filterMenu.setItemText(position, cityName);
                                if (!TextUtils.equals(cityId, CarDepreciateFragment.this.cityId)) {
                                    CarDepreciateFragment.this.cityId = cityId;
                                    CarDepreciateFragment.this.cityName = cityName;
                                    loadDepreciateList();
                                }
                            }

                            @Override
                            public void onDistrictSelected(String cityId, String districtName) {
                                // A district is handled like a city: its id becomes cityId and the
                                // district name becomes the label.
                                onCitySelected(cityId, districtName);
                            }

                            @Override
                            public void onDismissed() {
                                // Deselects the menu item when the popup closes, whatever the
                                // reason.
                                view.setSelected(false);
                            }
                        });
                    }
                    cityPopup.showAsDropDown(view, 0, 1);
                    EventLogger.logEventWithValue(getContext(), "604_jiangjia", "城市");
                } else if (position == 1) {
                    if (carPopup == null) {
                        // The model popup is built once, with the series and the filter as they
                        // were on its first opening.
                        carPopup = new CarColorPopup2(getContext(), seriesId, carTypeFilter);
                        carPopup.setOnCarSelectListener(new CarColorPopup2.CarSelectListener() {
                            @Override
                            public void onDismissed() {
                                view.setSelected(false);
                            }

                            @Override
                            public void onCarTypeSelected(String carTypeId, String carTypeName) {
                                filterMenu.setItemText(position, carTypeName);
                                // Picking the model already in use changes only the label; a
                                // different one reloads the list.
                                if (!TextUtils.equals(carTypeId, carTypeFilter)) {
                                    carTypeFilter = carTypeId;
                                    loadDepreciateList();
                                }
                            }
                        });
                    }
                    carPopup.showAsDropDown(view, 0, 1);
                    EventLogger.logEventWithValue(getContext(), "604_jiangjia", "车款");
                }
            }
        });
    }

    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);

    /**
     * Shows the spinner and hides the list before each request, so old results are not shown while
     * a new filter loads. On an empty list, a failed response or a network error, the list stays
     * hidden and an alert is shown.
     */
    private void loadDepreciateList() {
        if (getContext() == null) return;
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        Call<DepreciateListResponse> call2 = apiService.getPriceDeclineByCar(seriesId, carTypeFilter, cityId);
        call2.enqueue(new Callback<DepreciateListResponse>() {
            @Override
            public void onResponse(Call<DepreciateListResponse> call, Response<DepreciateListResponse> response) {
                // Replies that arrive after the fragment has left its activity are ignored.
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                DepreciateListResponse listResponse = response.body();
                if (listResponse == null || listResponse.getCode() != 1 || listResponse.getData() == null || listResponse.getData().size() <= 0) {
                    alertView.showAlert("没有相关降价信息", R.drawable.bj_alert_history);
                    return;
                }
                // The adapter receives the city along with the rows.
                adapter.setData(listResponse.getData(), cityId, cityName);
                listView.setVisibility(View.VISIBLE);
                alertView.hideAlert();
            }

            @Override
            public void onFailure(Call<DepreciateListResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
