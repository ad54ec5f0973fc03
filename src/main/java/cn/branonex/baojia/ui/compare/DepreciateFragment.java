/*
 * Shows a paged list of car price drops, filtered by car series, city and sort order, with a
 * rotating tip line above it. onCreateView builds the view once through initView. initView sets up
 * the three-item filter menu, works out the series and city from the arguments, saved preferences
 * and the current user, then starts loadPage and loadTips. Each filter change calls resetList
 * followed by loadPage. loadPage requests page `page` with 20 items, adds the results to
 * depreciateList, then advances `page`. The load-more footer calls loadPage again. pageCall
 * remembers the latest request so that late answers to older requests are dropped.
 */
package cn.branonex.baojia.ui.compare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextSwitcher;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarDepreciateModel;
import cn.branonex.baojia.model.DepreciateListResponse;
import cn.branonex.baojia.model.DepreciateResponse;
import cn.branonex.baojia.ui.DepreciateDetailsActivity;
import cn.branonex.baojia.ui.adapter.DepreciateAdapter2;
import cn.branonex.baojia.utils.DepreciateTipTask;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.baojia.utils.PricePopupWindow;
import cn.branonex.baojia.widget.LoadMoreFooterView;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.SelectMenuView;
import cn.branonex.baojia.widget.filter.CarTypePopupWindow;
import cn.branonex.baojia.widget.filter.CityListPopup;

import com.dratetia.support.network.ApiFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepreciateFragment extends Fragment {
    /**
     * Taken from the current user in initView and replaced when a different city is picked in the
     * city popup.
     */
    private String cityId, cityName;

    // UI
    private ListView listView;

    private SelectMenuView menuView;
    private PricePopupWindow sortHelper;
    private CityListPopup cityPopup;
    private CarTypePopupWindow brandPopup;

    private DepreciateAdapter2 carAdapter;
    private LoadMoreFooterView loadMoreFooter;
    private PageAlertView alertView;
    private View loadingView;
    private View rootView;
    private TextSwitcher tipSwitcher;

    private List<CarDepreciateModel> depreciateList = new ArrayList<>();

    /**
     * sortValues and sortLabels are indexed together. Popup index 2 gives sortType 3 and the label
     * 最贵.
     */
    private int[] sortValues = {1, 2, 3, 4};
    private String[] sortLabels = {"降幅最大", "最新发布", "最贵", "最便宜"};

    private int screenWidth;
    private int sortType = sortValues[0];

    /**
     * Online config value. The tip switcher is shown only when it equals "1".
     */
    private String newOrderVisible = "";

    private String carTypeName;

    /**
     * Comes from the arguments, then from the saved car_brand_id preference, then from the brand
     * popup. It is sent as the first filter of every page request.
     */
    private String seriesId;

    /**
     * The next page number to request. It starts at 1, is reset to 1 by resetList, and is
     * incremented only after a response that has items.
     */
    private int page = 1;

    private Call<DepreciateListResponse> pageCall;

    /**
     * Cleared by the first response that has items. After that, any later page-1 load scrolls the
     * list back to the top.
     */
    private boolean firstLoad = true;

    private List<DepreciateResponse.DepreciateItem> tipItems = new ArrayList<DepreciateResponse.DepreciateItem>();

    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);

    public static Fragment newInstance(String seriesId, String carTypeName) {
        Fragment fragment = new DepreciateFragment();

        Bundle arguments = new Bundle();
        arguments.putString("extra_string_series_id", seriesId);
        arguments.putString("extra_string_car_type_name", carTypeName);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortHelper = PricePopupWindow.getInstance(getActivity());

        if (getArguments() != null) {
            seriesId = getArguments().getString("extra_string_series_id");
            carTypeName = getArguments().getString("extra_string_car_type_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created once. Later calls detach it from its old parent, because a view can
        // have only one parent, and then restore the menu labels from the current fields.
        if (rootView == null) {
            newOrderVisible = OnlineConfigAgent.getInstance().getConfigParams(getContext(), "is_new_order_visible");
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.bj_fragment_depreciate, null);

            initView(inflater);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            inflateTitleRight();

            if (!TextUtils.isEmpty(seriesId) && !TextUtils.isEmpty(carTypeName)) {
                menuView.setItemText(2, carTypeName);
            } else {
                menuView.setItemText(2, "全部车型");
            }

            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
                menuView.setItemText(1, cityName);
            } else {
                menuView.setItemText(1, "选择城市");
            }
        }

        return rootView;
    }

    private void initView(LayoutInflater inflater) {
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        sortHelper.initViews();

        menuView = (SelectMenuView) rootView.findViewById(R.id.select_menu_view);
        menuView.setMenuItems(new String[]{"降幅最大", "城市", "全部车型"});
        menuView.setOnMenuSelectListener(new SelectMenuView.OnMenuSelectListener() {
            @Override
            public void onMenuItemSelected(View view, int position, boolean selected) {
                // Menu position 0 picks the sort order, 1 the city and 2 the brand. The city and
                // brand popups are created on first use and reused after that.
                if (position == 0) {
                    sortHelper.show(view, new PricePopupWindow.OnSeriesSelectedListener() {
                        @Override
                        public void onSeriesSelected(int index) {
                            sortType = sortValues[index];
                            menuView.setItemText(position, sortLabels[index]);
                            resetList();
                            loadPage();
                        }
                    });
                } else if (position == 1) {
                    if (cityPopup == null) {
                        cityPopup = new CityListPopup(getActivity());
                        cityPopup.setOnCitySelectListener(new CityListPopup.CitySelectListener() {
                            @Override
                            public void onCitySelected(String id, String name) {
                                // The label updates for any non-empty pick. The list reloads only
                                // when the id differs from cityId.
                                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                                    menuView.setItemText(position, name);
                                    if (!id.equals(cityId)) {
                                        cityId = id;
                                        cityName = name;
                                        resetList();
                                        loadPage();
                                    }
                                }
                            }

                            @Override
                            public void onDistrictSelected(String id, String name) {
                                // A district pick is handled exactly like a city pick.
                                onCitySelected(id, name);
                            }

                            @Override
                            public void onDismissed() {
                                // Dismissing the popup deselects the menu item that opened it.
                                view.setSelected(false);
                            }
                        });
                    }
                    cityPopup.showAsDropDown(view, 0, 1);
                } else if (position == 2) {
                    if (brandPopup == null) {
                        brandPopup = new CarTypePopupWindow(getActivity());
                        brandPopup.setOnSelectListener(new CarTypePopupWindow.OnSelectListener() {
                            @Override
                            public void onSelected(String brandID, String brandName) {
                                // Saved so that a later initView reads the same brand from
                                // preferences when the arguments do not supply one.
                                PrefsUtils.saveString(getContext(), "car_brand_id", brandID);
                                PrefsUtils.saveString(getContext(), "car_brand_name", brandName);

                                if (!TextUtils.isEmpty(brandName)) {
                                    menuView.setItemText(position, brandName);
                                } else {
                                    menuView.setItemText(position, "全部车型");
                                }

                                // && binds tighter than ||, so this reloads when the brand is
                                // cleared while a series was set, or when a new non-null id
                                // differs. With seriesId "7": brandID "7" does nothing, while
                                // brandID null reloads with seriesId null. Both null does nothing.
                                if (brandID == null && seriesId != null || (brandID != null && !brandID.equals(seriesId))) {
                                    seriesId = brandID;
                                    resetList();
                                    loadPage();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                view.setSelected(false);
                            }
                        });
                    }
                    brandPopup.showAsDropDown(view, 0, 1);
                }
            }
        });

        inflateTitleRight();

        // findViews adds the footer before setAdapter is called below, the order ListView requires
        // on older platforms.
        findViews();
        bindListeners();

        if (BaojiaConfig.currentUser != null) {
            cityId = BaojiaConfig.currentUser.getCityId();
            cityName = BaojiaConfig.currentUser.getCityName();
        }

        // Preferences are used when either argument is missing. The name defaults to "", which
        // makes the label below fall back to 全部车型.
        if (TextUtils.isEmpty(seriesId) || TextUtils.isEmpty(carTypeName)) {
            seriesId = PrefsUtils.getString2(getContext(), "car_brand_id", null);
            carTypeName = PrefsUtils.getString2(getContext(), "car_brand_name", "");
        }

        if (!TextUtils.isEmpty(seriesId) && !TextUtils.isEmpty(carTypeName)) {
            menuView.setItemText(2, carTypeName);
        } else {
            menuView.setItemText(2, "全部车型");
        }


        if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
            menuView.setItemText(1, cityName);
        } else {
            menuView.setItemText(1, "选择城市");
        }

        carAdapter = new DepreciateAdapter2(getContext(), cityId, cityName);
        listView.setAdapter(carAdapter);

        // Both requests run at the same time, and neither waits for the other.
        loadPage();
        loadTips();
    }

    public void loadTips() {
        apiService.getResultList().enqueue(new Callback<DepreciateResponse>() {
            @Override
            public void onResponse(Call<DepreciateResponse> call, Response<DepreciateResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // Only a body with code 1 is used. Anything else leaves the tips as they were.
                if (response.body() == null || response.body().getCode() != 1) {
                    return;
                }

                DepreciateResponse.DepreciateData data = response.body().getData();
                if (data == null) {
                    // An empty data object is used when the data block is missing, so the list
                    // check below decides what is shown.
                    data = new DepreciateResponse.DepreciateData();
                }
                List<DepreciateResponse.DepreciateItem> list = data.getList();

                if (list != null) {
                    tipItems.clear();
                    tipItems.addAll(list);

                    if ("1".equals(newOrderVisible)) {
                        tipSwitcher.setVisibility(View.VISIBLE);
                        if (getContext() != null) {
                            // The tip task runs on its own thread and receives the whole response
                            // body, not tipItems.
                            new Thread(new DepreciateTipTask(getContext(), DepreciateFragment.this, tipSwitcher, response.body())).start();
                        }
                    }
                } else {
                    tipSwitcher.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<DepreciateResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must be followed by loadPage. It returns page to 1 and empties the shared list and the
     * adapter. It hides the list until the next response shows it again.
     */
    private void resetList() {
        if (carAdapter.getCount() > 0) {
            listView.setSelection(0);
        }

        page = 1;
        alertView.hide();
        depreciateList.clear();
        carAdapter.clear();
        carAdapter.notifyDataSetChanged();

        listView.setVisibility(View.GONE);
    }

    private void loadPage() {
        // The full-page loading view is shown only for the first page. Later pages rely on the
        // footer.
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The page size is 20. The same value decides whether more pages may exist, both below and
        // in onFailure.
        pageCall = apiService.getPriceDeclineList(seriesId, cityId, sortType, page, 20);
        pageCall.enqueue(new Callback<DepreciateListResponse>() {
            @Override
            public void onResponse(Call<DepreciateListResponse> call, Response<DepreciateListResponse> response) {
                // If the filters change while a request is in flight, pageCall already points at
                // the newer call. The older response is dropped here, so its items cannot mix into
                // the new list.
                if (getActivity() == null || call != pageCall) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // An empty or missing first page shows the empty-page alert instead of the list.
                if (page == 1 && (response.body() == null || response.body().getData() == null || response.body().getData().size() == 0)) {
                    alertView.show("没有降价车", R.drawable.bj_alert_history);
                    loadMoreFooter.showNoMore();
                } else {
                    List<CarDepreciateModel> items = response.body() != null ? response.body().getData() : null;
                    if (items != null && items.size() != 0) {
                        depreciateList.addAll(items);
                        // The adapter is refilled with the whole accumulated list, not just the
                        // new page.
                        carAdapter.clear();
                        carAdapter.setItems(depreciateList);
                        carAdapter.notifyDataSetChanged();
                        if (page == 1 && !firstLoad) {
                            if (carAdapter.getCount() > 0) {
                                listView.setSelection(0);
                            }
                        } else {
                            firstLoad = false;
                        }

                        // A short page means the end of the list: 13 items shows "no more", while
                        // 20 offers more. If the last page is exactly full, the next request comes
                        // back empty and reaches the showNoMore call below.
                        if (items.size() < 20) {
                            loadMoreFooter.showNoMore();
                        } else {
                            loadMoreFooter.showMore(false);
                        }

                        ++page;
                    } else {
                        loadMoreFooter.showNoMore();
                    }
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<DepreciateListResponse> call, Throwable t) {
                if (getActivity() == null || call != pageCall) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // With nothing loaded yet, the network error page replaces the list. When the
                // count is a multiple of 20 (for example 40), the footer offers a retry. With a
                // count like 33, the last page was short, so nothing changes.
                if (depreciateList == null || depreciateList.size() == 0) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    listView.setVisibility(View.GONE);
                } else if (depreciateList.size() % 20 == 0) {
                    loadMoreFooter.showMessage("点击重新加载", true);
                    alertView.hide();
                }
            }
        });
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header views are subtracted from the row position to get the data index. That
                // index is used both for the analytics event and for the details screen, while the
                // raw position i is also passed along.
                MobclickAgent.onEvent(view.getContext(), "YicheDepreciate", depreciateList.get(i - listView.getHeaderViewsCount()).getCarName());

                CarDepreciateModel carInfo = carAdapter.getItems().get(i - listView.getHeaderViewsCount());
                DepreciateDetailsActivity.start(getContext(), carInfo.getSerialID(), carInfo.getCarID(), carInfo.getNewsID(), cityId, cityName, i);
            }
        });

        loadMoreFooter.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page stored in `page`. After a failure `page` has not advanced, so
                // a retry asks for the same page again.
                loadPage();
            }
        });
    }

    private void inflateTitleRight() {
        LayoutInflater.from(getContext()).inflate(R.layout.bj_include_depreciate_title_right, null);
    }

    private void findViews() {
        tipSwitcher = (TextSwitcher) rootView.findViewById(R.id.tab_main_tips);
        listView = (ListView) rootView.findViewById(R.id.car_listView);

        loadMoreFooter = new LoadMoreFooterView(getContext(), R.drawable.bj_selector_shape_list_item_white);
        loadMoreFooter.setListView(listView);
        // The footer is added as not selectable, so taps on it never reach the item click listener
        // and its index arithmetic.
        listView.addFooterView(loadMoreFooter, null, false);

        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
    }

}
