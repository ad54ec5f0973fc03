/*
 * Shows a stored list of cars for comparison, preselects some of them, lets the user add more, and
 * hands the chosen ones back to whatever opened this screen. onCreate registers with the event bus
 * and reads the preselected ids. onCreateView builds the toolbar and list once, then fills the
 * list from CarCompareStore. The footer button opens the brand picker, and the chosen car comes
 * back as a CarSelectedEvent that adds it to both carList and selectedCars. Item taps toggle cars
 * in and out of selectedCars, and the start button sends selectedCars as maps through the courier
 * client before finishing the activity.
 */
package cn.branonex.baojia.ui.compare;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.ui.SelectCarBrandActivity;
import cn.branonex.baojia.ui.adapter.CompareListAdapter;
import cn.branonex.baojia.utils.ToastUtils;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.view.ViewFinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCompareFragment3 extends Fragment implements View.OnClickListener {

    /**
     * Passed unchanged as the second argument of every getCars call.
     */
    private final String defaultBrandId = "-1";

    private View rootView;

    private TextView startButton;

    private View mainView;

    private View loadingView;

    private CarCompareStore compareStore;

    private CompareListAdapter adapter;

    /**
     * Set when the add button opens the brand picker. While it is set, further taps cannot open
     * the picker a second time. Car-selected events are ignored unless it is set.
     */
    private boolean pendingSelect = false;

    /**
     * Ids split from the comma-separated argument. The field stays null when the argument is
     * missing or empty, and loadCars then falls back to selecting the first five cars.
     */
    private String[] selectedCarTypeIds;

    private List<CompareCar> carList = new ArrayList<>();

    /**
     * Holds the same CompareCar instances as carList. Because of that, contains and remove in
     * itemListener match on the entries shown in the list.
     */
    private List<CompareCar> selectedCars = new ArrayList<>();

    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    /**
     * The carTypeId argument may hold several ids joined by commas, for example "12,34". onCreate
     * splits them apart.
     */
    public static Fragment newInstance(String carTypeId) {
        Fragment fragment = new CarCompareFragment3();

        Bundle arguments = new Bundle();
        arguments.putString("extra_string_car_type_id", carTypeId);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy(), so events reach the fragment for its whole
        // lifetime and not only while its view exists.
        EventBus.getDefault().register(this);

        compareStore = new CarCompareStore(getContext());

        if (getArguments() != null) {
            String carTypeIds = getArguments().getString("extra_string_car_type_id");

            if (!TextUtils.isEmpty(carTypeIds)) {
                // For example, "12,34" becomes {"12", "34"}. Each piece is later compared with
                // getCar_id().
                selectedCarTypeIds = carTypeIds.split(",");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, including the resume after returning from the brand picker. A
        // CarSelectedEvent that arrives after this point is then ignored.
        pendingSelect = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The inflated view is cached, so inflating, wiring and loading happen only once per
        // fragment instance. initList must run before loadCars, because loadCars uses mainView,
        // adapter and startButton.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_compare_list, null);
            initToolbar();
            initList(new ViewFinder(rootView));
            loadCars();
        }

        return rootView;
    }

    private void initToolbar() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        ClToolbar toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle("车型投票");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initList(ViewFinder vf) {
        Context context = getContext();

        if (context == null) {
            return;
        }

        mainView = vf.find(R.id.bj_car_compare_list_main_view);
        RecyclerView rv = (RecyclerView) vf.find(R.id.bj_car_compare_list);
        loadingView = vf.find(R.id.bj_loading_view);
        startButton = (TextView) vf.find(R.id.bj_car_compare_list_start);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inflated against the RecyclerView without attaching it, so its layout params fit the
        // list. The adapter then shows it as a footer.
        View addCarButton = LayoutInflater.from(getContext()).inflate(R.layout.bj_car_compare_list_add_button, rv, false);
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pendingSelect) {
                    pendingSelect = true;
                    SelectCarBrandActivity.enter(v.getContext());
                    EventLogger.logEventWithValue(getContext(), "604_duibi", "添加车型");
                }
            }
        });
        // The adapter gets the application context, so it holds no reference to the activity.
        adapter = new CompareListAdapter(getContext().getApplicationContext());
        adapter.setListener(itemListener);
        adapter.addFooter(addCarButton);
        rv.setAdapter(adapter);

        startButton.setOnClickListener(this);
        // The loading view stays visible until loadCars hides it, after setItems.
        loadingView.setVisibility(View.VISIBLE);

        vf.find(R.id.bj_car_compare_list_post_vote).setVisibility(View.GONE);
    }

    private void loadCars() {
        // The first argument is the current list size as a string, which is "0" on the first load.
        List<CompareCar> list = compareStore.getCars(carList.size() + "", defaultBrandId);

        if (list != null && list.size() != 0) {
            carList.addAll(list);

            // With preselected ids, each car whose id matches any of them is selected. Without
            // ids, only indexes 0 to 4 are selected: with 8 cars, cars 0 to 4 are marked and the
            // button reads 完成(5). With ids "12,34" and only car 34 stored, one car is selected.
            for (int i = 0; i < carList.size(); i++) {
                if (selectedCarTypeIds!=null && selectedCarTypeIds.length > 0) {
                    for (String id : selectedCarTypeIds) {
                        if (TextUtils.equals(id, carList.get(i).getCar_id())) {
                            carList.get(i).setLocal_compare_select(true);
                            selectedCars.add(carList.get(i));
                            break;
                        }
                    }
                } else {
                    if (i == 5) {
                        break;
                    }
                    carList.get(i).setLocal_compare_select(true);
                    selectedCars.add(carList.get(i));
                }
            }
        }

        updateSubmitText();
        mainView.setVisibility(View.VISIBLE);
        adapter.setItems(carList);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The car is saved to the store, shown at the top of the list and counted as selected, and the
     * button text is updated.
     */
    private void addCar(CompareCar car) {
        compareStore.insertCar(car);
        adapter.addToTop(car);
        selectedCars.add(car);
        updateSubmitText();
    }

    /**
     * With 3 selected cars the text is 完成(3). With none it is just 完成.
     */
    private void updateSubmitText() {
        int size = selectedCars.size();
        if (size != 0) {
            startButton.setText("完成" + "(" + size + ")");
        } else {
            startButton.setText("完成");
        }
    }

    /**
     * Builds one map per car, in the same order as the input, with four string keys: cartype_id,
     * car_series_name, cartype_name and car_series_logo.
     */
    private List<Map<String, String>> buildCarMaps(List<CompareCar> selectedCars) {
        List<Map<String, String>> carMaps = new ArrayList<>();
        for (CompareCar car : selectedCars) {
            Map<String, String> cartypeMap = new HashMap<>();
            cartypeMap.put("cartype_id", car.getCar_id());
            cartypeMap.put("car_series_name", car.getSeriesName());
            cartypeMap.put("cartype_name", car.getCar_name());
            cartypeMap.put("car_series_logo", car.getSeriesLogo());
            carMaps.add(cartypeMap);
        }
        return carMaps;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lists are nulled here, so any listener or event callback that runs after this would fail
        // on them.
        carList = null;
        selectedCars = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment has detached are dropped.
        if (getContext() == null) {
            return;
        }

        int id = v.getId();

        if (id == R.id.bj_car_compare_list_start) {
            if (courierClient != null) {
                // The selection is delivered before the activity finishes. If no courier client
                // exists, the activity still finishes without delivering anything.
                courierClient.selectCarsCallBack(buildCarMaps(selectedCars));
            }
            getActivity().finish();
        }
    }

    @Subscribe
    public void onEventCarSelected(CarSelectedEvent event) {
        final String carId = event.carId;
        // Acts only on an event that follows an add tap (pendingSelect) and carries a non-empty
        // car id.
        if (pendingSelect && !TextUtils.isEmpty(carId)) {
            // A car already in carList is not added again. A toast reports the duplicate and
            // pendingSelect stays set.
            for (CompareCar car : carList) {
                if (TextUtils.equals(carId, car.getCar_id())) {
                    // 已经在列表中了。
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }

                    ToastUtils.showToast(getContext().getApplicationContext(), "该车型已在对比列表中");
                    // 忽略。
                    return;
                }
            }

            // Builds the list entry from the event's fields and marks it as selected for
            // comparison, not for deletion.
            CompareCar item = new CompareCar();
            item.setCar_id(carId);
            item.setCar_name(event.carName);
            item.setSeriesLogo(event.seriesLogo);
            item.setSeriesName(event.seriesName);

            item.setLocal_compare_select(true);
            item.setLocal_delete_select(false);
            addCar(item);
            // Cleared only after a successful add, so the next add needs a new tap.
            pendingSelect = false;
        }
    }

    private CompareListAdapter.CompareItemListener itemListener = new CompareListAdapter.CompareItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter position is used directly as an index into carList. Each tap flips the
            // car's membership in selectedCars and refreshes the count.
            CompareCar car = carList.get(position);
            if (selectedCars.contains(car)) {
                selectedCars.remove(car);
            } else {
                selectedCars.add(car);
            }

            updateSubmitText();
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };
}
