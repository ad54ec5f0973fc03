/*
 * Shows a ranking of hot-selling cars for one body class and one month, with a row of class
 * buttons and an end-side drawer that lists the available months. On the first view creation it
 * builds the class buttons and requests the month list. When the months arrive, it adds one drawer
 * entry per month, selects the month at selectedTimeIndex and requests the cars. Choosing a class
 * or a month clears the list and requests again. carsCall always holds the latest request, so
 * answers from older calls are dropped. Tapping a car opens its detail page with a filter that
 * carries the chosen month and class name.
 */
package cn.branonex.baojia.ui.compare;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.model.CarListResponse3;
import cn.branonex.baojia.model.DateList;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.adapter.CarRankAdapter;
import cn.branonex.baojia.utils.CarViewUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class HotCarFragment extends Fragment implements OnClickListener {
    private View rootView;
    private TextView closeMoreButton;
    private TextView conditionTextView;
    private PageAlertView alertView;
    private View loadingView;
    private Context context;
    private DrawerLayout drawerLayout;
    private ListView listView;
    private CarRankAdapter carAdapter;

    private ViewGroup moreConditionLayout;

    /**
     * Parallel to conditionValues: the name at index i labels the button whose code is the value
     * at index i.
     */
    private String[] conditionNames = { "紧凑型车", "微型车", "小型车", "中型车",
            "中大型车", "SUV", "MPV" };
    /**
     * The code at index i is sent to the ranking request for the class named at index i, so both
     * arrays must keep the same length and order.
     */
    private int[] conditionValues = { 12, 9, 8, 3, 5, 2, 1 };

    /**
     * Index into both condition arrays; 0 selects the first class when the fragment opens.
     */
    private int selectedCondition = 0;
    /**
     * Index into rankTimes; 0 picks the first date the server returns.
     */
    private int selectedTimeIndex = 0;
    /**
     * Accumulates every non-empty page; the adapter is always refilled from this whole list.
     */
    private List<CarItem> carsList = new ArrayList<CarItem>();//车列表数据
    private List<String> rankTimes;
    /**
     * Display form of the chosen month, where each "-" becomes 年 and 月 is appended. It is stored
     * for the detail page's filter.
     */
    private String selectedRankTime;
    /**
     * 1 means no rows have been loaded since the last reset. It is bumped after each non-empty
     * response and decides the spinner and the empty alert.
     */
    private int page = 1;
    /**
     * The most recent ranking request; callbacks compare against it to discard stale responses.
     */
    private Call<CarListResponse3> carsCall;
    CarPriceApi apiService = ApiFactory.create(
            CarPriceApi.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once; later calls only detach the cached view from its old parent and return
        // it.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.bj_fragment_hot_car, null);
            context = inflater.getContext();

            initViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }


    /**
     * findViews must run before bindConditionButtons and loadRankTimes, which use the views and
     * the adapter it sets up.
     */
    private void initViews() {

        findViews();
        bindConditionButtons();
        loadRankTimes();//获取排名时间列表
    }

    /**
     * 重置列表
     */
    private void resetList() {
        // The list stays invisible until a response brings rows or at least a non-empty first
        // page. The selection is reset only when the adapter has rows to scroll.
        listView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        if (carAdapter.getCount() > 0) {
            listView.setSelection(0);
        }
        page = 1;
        alertView.hide();
        carsList.clear();
        carAdapter.clearCars();
        carAdapter.notifyDataSetChanged();
    }

    //动态添加排行日期
    private void addRankTimeTabs(List<String> rankTimes) {
        // A null list adds no entries; an empty list adds none either.
        if (rankTimes == null) return;
        for (int i = 0; i < rankTimes.size(); i++) {
            final String rankTime = rankTimes.get(i).replace("-", "年") + "月";
            final int index = i;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored so that loadCars sends the raw date string rather than
                    // the display text.
                    selectedTimeIndex = index;
                    conditionTextView.setText(String.format("当前排行时间:%s",
                            rankTime));
                    selectedRankTime = rankTime;

                    drawerLayout.closeDrawer(Gravity.END);
                    resetList();
                    loadCars();//重新获取车行情列表
                }
            };

            // Each month entry is followed by a divider view in the drawer.
            TextView button = CarViewUtils.createMoreConditionItem(context,
                    rankTime, listener);
            moreConditionLayout.addView(button);
            moreConditionLayout
                    .addView(CarViewUtils.createDivider(context));
        }
    }

    //加载排名时间列表
    private void loadRankTimes() {
        // The spinner is shown only while no rows have been loaded.
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        apiService.getDateList().enqueue(
                new Callback<DateList>() {

                    @Override
                    public void onResponse(Call<DateList> call,
                                           retrofit2.Response<DateList> response) {
                        // Responses that arrive after the fragment has left its activity are
                        // ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        DateList dateList = response.body();
                        // A missing or empty month list hides the spinner and requests no cars,
                        // and no alert is shown.
                        if (dateList != null && dateList.data != null && dateList.data.size() > 0) {
                            rankTimes = dateList.data;
                            addRankTimeTabs(rankTimes);

                            // This local variable shadows the field, and the next lines copy it
                            // into the field. The month used is the one at selectedTimeIndex,
                            // which is 0 on first load.
                            String selectedRankTime = rankTimes.get(selectedTimeIndex).replace("-", "年") +
                                    "月";
                            conditionTextView.setText(String.format("当前排行时间:%s", selectedRankTime));
                            HotCarFragment.this.selectedRankTime = selectedRankTime;
                            loadCars();
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<DateList> call, Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                });
    }

    //加载排行车列表
    private void loadCars() {
        // Does nothing until the month list has arrived, so class taps before that send no
        // request.
        if (rankTimes == null || rankTimes.size() == 0) return;
        String selectRankTime = rankTimes.get(selectedTimeIndex);
        // The raw date is split on "-", and its first two parts are sent as separate request
        // arguments.
        String[] dateStr = selectRankTime.split("-");
        // carsCall is assigned before enqueue, so the identity checks in both callbacks see this
        // call as current.
        carsCall = apiService.getRexiaoList(conditionValues[selectedCondition],
                dateStr[0], dateStr[1]);
        carsCall.enqueue(new Callback<CarListResponse3>() {

            @Override
            public void onResponse(Call<CarListResponse3> call,
                                   retrofit2.Response<CarListResponse3> response) {
                // Drops results if the fragment is detached or a newer request has replaced this
                // one.
                if (getActivity() == null || call != carsCall) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<CarItem> list = response.body().data;
                    // An empty answer on the first page shows the "no cars" alert. An empty answer
                    // on a later page keeps the rows already shown.
                    if (page == 1 && (list == null || list.size() == 0)) {
                        alertView.show("没有相关车",
                                R.drawable.bj_alert_history);
                    } else {
                        // New rows are appended to carsList, and the adapter is cleared and
                        // refilled with the whole accumulated list.
                        if (list != null && list.size() != 0) {
                            carsList.addAll(list);
                            carAdapter.clearCars();
                            carAdapter.setCars(carsList);
                            page++;
                        }
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<CarListResponse3> call, Throwable t) {
                if (getActivity() == null || call != carsCall) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A failure with no rows shows the network error. With rows, the alert is hidden
                // only when the row count is a multiple of 20; for example, 40 rows hides it and
                // 35 leaves it unchanged.
                if (carsList == null || carsList.size() == 0) {
                    alertView.show("网络异常",
                            R.drawable.bj_icon_network_error);
                } else {
                    if (carsList.size() % 20 == 0) {
                        alertView.hide();
                    }
                }
            }
        });
    }

    // Make some buttons like radio button.
    private void bindConditionButtons() {
        conditionTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the drawer marks the entry for the current month.
                CarViewUtils.selectItem(moreConditionLayout,
                        selectedTimeIndex);
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        closeMoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing the drawer changes no selection and sends no request.
                drawerLayout.closeDrawer(Gravity.END);
            }

        });

        final ViewGroup conditionGroup = (ViewGroup) rootView
                .findViewById(R.id.baojia_condition);
        // Adds one button and one divider per class. Only the button at selectedCondition starts
        // selected.
        for (int i = 0; i < conditionValues.length; i++) {
            final int index = i;
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tapped class name under a fixed event key before switching.
                    EventLogger.logEventWithValue(
                            v.getContext(), "582_rx", conditionNames[index]);
                    selectedCondition = index;
                    CarViewUtils.selectItem(conditionGroup,
                            index);
                    resetList();
                    loadCars();

                }
            };
            TextView button = CarViewUtils.createConditionItem(context,
                    conditionNames[i], listener);
            conditionGroup.addView(button);
            conditionGroup.addView(CarViewUtils.createDivider(context));
            if (i == selectedCondition) {
                button.setSelected(true);
            }
        }
    }

    private void findViews() {
        drawerLayout = (DrawerLayout) rootView
                .findViewById(R.id.drawer_layout);
        moreConditionLayout = (LinearLayout) rootView.findViewById(R.id.baojia_more_condition);
        conditionTextView = (TextView) rootView.findViewById(R.id.baojia_p_condition_tv);
        closeMoreButton = (TextView) rootView.findViewById(R.id.condition_more_close);
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        listView = (ListView) rootView.findViewById(R.id.pick_car_result_listview);
        carAdapter = new CarRankAdapter(getActivity(), true);
        listView.setAdapter(carAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The filter carries the display month when one is set, and always carries the
                // current class name.
                CarFilter filter = new CarFilter();
                if (selectedRankTime != null) {
                    filter.setRank_time(selectedRankTime);
                }
                filter.setSubsec_name(conditionNames[selectedCondition]);
                // The header count is subtracted to find the adapter row, while the raw position
                // is passed on as a string.
                CarItem car = carAdapter.getCar(position - listView.getHeaderViewsCount());
                CarInfoMainActivity.start(context,
                        car.getAliasName(),
                        car.getSerialID(), String.valueOf(position),
                        "SecHot", filter);
            }
        });
        loadingView = rootView.findViewById(R.id.bj_loading_view);
    }


    @Override
    public void onDestroyView() {

        // Only calls super; rootView is kept, so the next onCreateView returns the same view tree
        // with its listeners and rows.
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
