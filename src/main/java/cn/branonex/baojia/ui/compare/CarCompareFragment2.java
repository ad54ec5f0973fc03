/*
 * Shows the cars saved for comparison and lets the user pick which to compare, delete them or add
 * more. onAttach creates the CarCompareStore before onCreateView builds the views and loads the
 * stored cars into the adapter, so that order must hold. Selection lives in two lists that are
 * always updated together: compareIds holds the ids and compareCars holds the objects. deleteIds
 * holds the cars marked while edit mode is on. New cars arrive as an EventBus CarSelectedEvent
 * after the footer button opens the brand picker. Each change to these lists ends with
 * refreshButtons, so the button counters stay in step with them.
 */
package cn.branonex.baojia.ui.compare;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.MyCarCollectionActivity;
import cn.branonex.baojia.ui.SelectCarBrandActivity;
import cn.branonex.baojia.ui.adapter.CompareListAdapter;
import cn.branonex.baojia.utils.ToastUtils;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.view.ViewFinder;
import com.dratetia.support.utils.display.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarCompareFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Created in onAttach; loadCars, the delete paths and addCar all read or write through it.
     */
    private CarCompareStore carStore;
    private View rootView;
    private View mainView;

    private ClToolbar toolbar;

    private RecyclerView carListView;
    private View loadingView;
    private TextView startButton;
    private TextView postVoteButton;

    private View bottomView;
    private TextView deleteButton;
    private TextView clearButton;
    private View addButton;

    /**
     * Passed as the second argument of every queryCars call in loadCars.
     */
    private final String emptyCarId = "-1";

    /**
     * Created once with the fragment; the vote button checks it for null before use.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    private CompareListAdapter adapter;
    /**
     * Every car loaded from the store or added later; the event handler searches it for duplicates
     * and the delete branch searches it for objects by id.
     */
    private List<CompareCar> carList = new ArrayList<>();
    /**
     * Ids of cars picked for comparison; its size drives the start button label and the 2-to-10
     * check.
     */
    private ArrayList<String> compareIds = new ArrayList<>();
    /**
     * Car objects matching compareIds one for one; their order sets the order of ids sent to the
     * compare screen and of the vote entries.
     */
    private ArrayList<CompareCar> compareCars = new ArrayList<>();
    /**
     * Ids marked for removal; filled only while editMode is true and cleared on every toggle.
     */
    private List<String> deleteIds = new ArrayList<>();

    private boolean editMode = false;

    public static Fragment newInstance() {
        return new CarCompareFragment2();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        carStore = new CarCompareStore(activity.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEventCarSelected can be called during the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the add guard each time the fragment comes back to the front. A CarSelectedEvent
        // is only accepted while the flag is still set, so the selection must be posted before
        // this runs.
        addingCar = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The inflated root is kept in a field, so a later onCreateView returns the same views and
        // does not load the cars a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_compare_list, null);
            initToolbar();
            initViews(new ViewFinder(rootView));
            loadCars();
        }

        return rootView;
    }

    /**
     * Returns early without a context. Otherwise it sets up back navigation and menu item 1, which
     * both opens the followed-cars screen and leaves edit mode.
     */
    private void initToolbar() {
        if (getContext() == null) {
            return;
        }
        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle("车辆对比");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        MenuItemCompat.setShowAsAction(toolbar.getMenu().add(Menu.NONE, 1, 1, "我的关注"), MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    // In edit mode the same menu item acts as the done button, and toggleEditMode
                    // changes its title to match.
                    if (editMode) {
                        toggleEditMode();
                    } else {
                        MyCarCollectionActivity.start(getContext(), false);
                        EventLogger.logEventWithValue(getContext(), "604_duibi", "我的关注");
                    }
                }
                // Returning false leaves the click free for other handlers.
                return false;
            }
        });
    }

    private void initViews(ViewFinder finder) {
        if (getContext() == null) {
            return;
        }

        mainView = finder.find(R.id.bj_car_compare_list_main_view);
        carListView = (RecyclerView) finder.find(R.id.bj_car_compare_list);
        loadingView = finder.find(R.id.bj_loading_view);
        startButton = (TextView) finder.find(R.id.bj_car_compare_list_start);
        postVoteButton = (TextView) finder.find(R.id.bj_car_compare_list_post_vote);
        bottomView = finder.find(R.id.bj_car_compare_list_bottom_view2);
        deleteButton = (TextView) finder.find(R.id.bj_car_compare_list_delete);
        clearButton = (TextView) finder.find(R.id.bj_car_compare_list_clear);

        carListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The add button is a list footer, so it always sits after the last car and scrolls with
        // the list.
        addButton = LayoutInflater.from(getContext()).inflate(R.layout.bj_car_compare_list_add_button, carListView, false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks repeated taps from opening more than one brand picker before the
                // fragment resumes.
                if (!addingCar) {
                    addingCar = true;
                    SelectCarBrandActivity.enter(v.getContext());
                    EventLogger.logEventWithValue(getContext(), "604_duibi", "添加车型");
                }
            }
        });
        // The adapter reports taps and long presses through adapterListener and its footer holds
        // the add button.
        adapter = new CompareListAdapter(getContext().getApplicationContext());
        adapter.setListener(adapterListener);
        adapter.addFooter(addButton);
        carListView.setAdapter(adapter);

        startButton.setOnClickListener(this);
        postVoteButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Left visible until loadCars finishes, which then hides it and shows mainView.
        loadingView.setVisibility(View.VISIBLE);

        //发起投票只在指定的宿主应用中显示
        String appName = Courier.getInstance().getAppConfig().getAppName();
        if (!TextUtils.equals(appName, "QueryViolations") && !TextUtils.equals(appName, "Dratetia")) {
            postVoteButton.setVisibility(View.GONE);
        }
    }

    private void loadCars() {
        // Passes the current list size as a string, so it is "0" on the first load. A null or
        // empty result leaves the list empty, but the buttons and views are still set up below.
        List<CompareCar> items = carStore.queryCars("" + carList.size(), emptyCarId);
        if (items != null && items.size() != 0) {
            carList.addAll(items);
            //默认选中前10款车型
            for (int i = 0; i < carList.size(); i++) {
                // Preselects at most the first 10 cars. For example, with 14 stored cars, entries
                // 0 to 9 are marked and added to both selection lists, and the other 4 stay
                // unselected.
                if (i == 10) {
                    break;
                }
                carList.get(i).setLocal_compare_select(true);
                compareIds.add(carList.get(i).getCar_id());
                compareCars.add(carList.get(i));
            }
        }
        refreshButtons();
        mainView.setVisibility(View.VISIBLE);
        adapter.setItems(carList);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * One listener serves both modes. The position taken from carList assumes the adapter shows
     * items in the same order.
     */
    private CompareListAdapter.CompareItemListener adapterListener = new CompareListAdapter.CompareItemListener() {
        @Override
        public void onItemClick(View view, int pos) {
            String id = carList.get(pos).getCar_id();
            CompareCar car = carList.get(pos);
            if (editMode) {
                // In edit mode a tap toggles the delete mark. Outside it, the same tap toggles the
                // compare selection in both parallel lists.
                if (deleteIds.contains(id)) {
                    deleteIds.remove(id);
                } else {
                    deleteIds.add(id);
                }
            } else {
                if (compareIds.contains(id)) {
                    compareIds.remove(id);
                    compareCars.remove(car);
                } else {
                    compareIds.add(id);
                    compareCars.add(car);
                }
            }
            refreshButtons();
        }

        @Override
        public void onItemLongClick(View view, int pos) {
            showEditDialog(pos);
        }
    };

    /**
     * Opens a fixed-width dialog with two actions for the long-pressed position: switch into edit
     * mode, or delete that one car at once.
     */
    private void showEditDialog(final int pos) {
        if (getContext() == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the AlertDialog's default one.
        dialog.show();
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        win.setContentView(R.layout.bj_dialog_car_compare_list_edit);
        WindowManager.LayoutParams params = win.getAttributes();
        // The dialog width is fixed at 300dp converted to pixels, whatever the screen width.
        int w = DensityUtils.dipToPx(300.0F);
        params.width = w;
        win.setAttributes(params);

        TextView editItem = (TextView) win.findViewById(R.id.bj_car_compare_list_item_edit);
        editItem.setText("编辑");
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
                refreshButtons();
                dialog.cancel();
            }
        });
        TextView deleteItem = (TextView) win.findViewById(R.id.bj_car_compare_list_item_delete);
        deleteItem.setText("删除该车型");
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the dialog opened, then removes the car from the
                // store, the adapter and both selection lists. It is dropped from deleteIds too,
                // so no stale id stays behind.
                CompareCar car = carList.get(pos);
                String id = car.getCar_id();
                carStore.deleteCar(id);
                adapter.removeAt(pos);

                if (compareIds.contains(id)) {
                    compareIds.remove(id);
                    compareCars.remove(car);
                }

                if (deleteIds.contains(id)) {
                    deleteIds.remove(id);
                }

                refreshButtons();
                dialog.cancel();
            }
        });

    }

    /**
     * A new car is stored, placed at the top of the list and selected at once. Nothing caps the
     * selection here; the start button enforces the limit of 10.
     */
    private void addCar(CompareCar car) {
        carStore.addCar(car);
        adapter.addToTop(car);
        compareIds.add(car.getCar_id());
        compareCars.add(car);
        refreshButtons();
    }

    /**
     * Builds one map per selected car with id, series name, car name and series logo, in
     * compareCars order. An empty selection gives an empty list.
     */
    private List<Map<String, String>> buildCompareParams(List<CompareCar> compareCars) {
        List<Map<String, String>> params = new ArrayList<>();
        for (CompareCar selectedCar : compareCars) {
            Map<String, String> car = new HashMap<>(); //车型信息
            car.put("cartype_id", selectedCar.getCar_id());
            car.put("car_series_name", selectedCar.getSeriesName());
            car.put("cartype_name", selectedCar.getCar_name());
            car.put("car_series_logo", selectedCar.getSeriesLogo());
            params.add(car);
        }
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        // Drops the fragment's references to the full car list and the selected-car list when it
        // leaves its activity.
        carList = null;
        compareCars = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (getContext() == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bj_car_compare_list_start) {
            // The count comes from compareIds, but the ids sent come from compareCars. These match
            // only because every path changes both lists together.
            if (compareIds.size() < 2) {
                ToastUtils.showToast(getContext(), "请至少选择2款需要对比的车型");
            } else if (compareIds.size() > 10) {
                ToastUtils.showToast(getContext(), "最多只能对比10个车型");
            } else {
                // Joins ids with commas in selection order. For example, cars "12" then "34" give
                // "12,34"; isEmpty keeps a leading comma off the first id.
                String ids = "";
                for (CompareCar car : compareCars) {
                    if (TextUtils.isEmpty(ids)) {
                        ids = car.getCar_id();
                    } else {
                        ids = ids + "," + car.getCar_id();
                    }
                }
                BaojiaContainerActivity.enterCarCompare(getContext(), ids);
                EventLogger.logEventWithValue(getContext(), "604_duibi", "开始对比");
            }
        } else if (id == R.id.bj_car_compare_list_post_vote) {
            // The vote screen gets the selected cars as maps with no count check, unlike the start
            // button.
            if (courierClient != null) {
                courierClient.enterForumSendTopicActivity(v.getContext(), buildCompareParams(compareCars));
            }
            EventLogger.logEventWithValue(getContext(), "604_duibi", "发起车型投票");
        } else if (id == R.id.bj_car_compare_list_delete) {
            // Each marked id is deleted from the store. The matching object is then found by id so
            // it can be taken out of compareCars, which holds objects rather than ids.
            for (String carid : deleteIds) {
                carStore.deleteCar(carid);
                CompareCar car = null;
                for (CompareCar aCar : carList) {
                    if (TextUtils.equals(aCar.getCar_id(), carid)) {
                        car = aCar;
                        break;
                    }
                }
                if (compareIds.contains(carid)) {
                    compareIds.remove(carid);
                    if (car != null) {
                        compareCars.remove(car);
                    }
                }
            }
            // The adapter removes all marked rows in one call. deleteIds is then cleared and
            // toggleEditMode leaves edit mode.
            adapter.removeByCarIds(deleteIds);
            deleteIds.clear();
            refreshButtons();
            toggleEditMode();
        } else if (id == R.id.bj_car_compare_list_clear) {
            // Wipes the store and every list, then leaves edit mode through toggleEditMode.
            carStore.clearAll();
            deleteIds.clear();
            compareIds.clear();
            compareCars.clear();
            adapter.clear();
            refreshButtons();
            toggleEditMode();
        }
    }

    /**
     * Shows the count in brackets only when it is non-zero. For example, 3 marked cars give
     * "删除(3)", and 0 gives plain "删除".
     */
    private void refreshButtons() {
        if (deleteIds.size() == 0) {
            deleteButton.setText("删除");
        } else {
            deleteButton.setText(String.format("删除(%s)", deleteIds.size()));
        }
        if (compareIds.size() == 0) {
            startButton.setText("开始对比");
        } else {
            startButton.setText(String.format("开始对比(%s)", compareIds.size()));
        }
    }

    /**
     * Flipping the mode always clears deleteIds first, so marks never carry over between edit
     * sessions. It then updates the adapter, the labels, the bottom bar and the menu title.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        adapter.setDeleteMode(editMode);
        deleteIds.clear();
        refreshButtons();
        animateBottomView(bottomView, editMode);
        toolbar.getMenu().findItem(1).setTitle(editMode ? "完成" : "我的关注");
    }

    /**
     * Slides the bottom bar on translationY using its current bottom edge as the offset. Showing
     * animates from getBottom() to 0, for example from 1800 to 0. Hiding animates back down and
     * sets the bar to GONE when the animation ends.
     */
    private void animateBottomView(final View view, final boolean show) {
        final int from;
        final int to;
        if (show) {
            from = view.getBottom();
            to = 0;
        } else {
            from = 0;
            to = view.getBottom();
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", from, to);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible at the start so the slide-in can be seen. Once hidden,
                // it is only set back to visible by the next start.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(200).start();
    }

    /**
     * Set when the add button opens the picker. It is cleared after a car is added or in onResume,
     * and onEventCarSelected ignores events while it is false.
     */
    private boolean addingCar = false;

    @Subscribe
    public void onEventCarSelected(CarSelectedEvent event) {
        String carId = event.carId;
        // Events that arrive without a pending add, or with an empty id, are ignored.
        if (addingCar && !TextUtils.isEmpty(carId)) {
            // A duplicate id only shows a toast and returns, leaving addingCar set until the next
            // onResume.
            for (CompareCar car : carList) {
                if (TextUtils.equals(carId, car.getCar_id())) {
                    if (getContext() != null) {
                        ToastUtils.showToast(getContext().getApplicationContext(), "该车型已在对比列表中");
                    }
                    return;
                }
            }
            // Builds the car from the event's fields, marked as selected for comparison and not
            // marked for deletion, before adding it.
            CompareCar car = new CompareCar();
            car.setCar_id(carId);
            car.setCar_name(event.carName);
            car.setSeriesLogo(event.seriesLogo);
            car.setSeriesName(event.seriesName);
            car.setLocal_compare_select(true);
            car.setLocal_delete_select(false);
            addCar(car);
            addingCar = false;
        }
    }
}
