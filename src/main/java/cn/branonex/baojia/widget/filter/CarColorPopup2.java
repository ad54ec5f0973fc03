/*
 * Shows a full-screen popup that fetches one car series' models, groups them by model year and
 * then by engine or motor power, and lets the user pick one model or all models. The constructor
 * builds the window, binds the views and starts the request at once. On a non-empty reply,
 * groupCars fills groupedCars and showYearTabs adds one tab per year, then clicks the first tab. A
 * year tab hands its titled groups to CarListAdapter, which flattens titles and cars into one
 * scrolling list. Picking a car, the all button and every dismissal are reported to the same
 * CarSelectListener.
 */
package cn.branonex.baojia.widget.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarSeriesResponse;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.model.CompareCar;
import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarColorPopup2 extends PopupWindow implements View.OnClickListener {
    /**
     * Service that loadCarData calls; each popup instance creates its own.
     */
    CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    private CarSelectListener listener;
    private Context context;
    private TextView allButton;
    private LinearLayout yearContainer;
    private RecyclerView recyclerView;
    private View loadingView;
    private PageAlertView alertView;
    private View rootView;
    private String seriesId;
    private String seriesName;
    private CarListAdapter adapter = new CarListAdapter();
    /**
     * Maps a year string to that year's groups, each a title with its cars sorted by price. A year
     * with no matching car never gets a key.
     */
    private HashMap<String, List<Pair<String, List<CompareCar>>>> groupedCars = new HashMap<>();
    /**
     * Index in yearContainer of the tab last colored as selected; the next tab click sets that
     * tab's text back to gray.
     */
    private int selectedIndex = 0;

    public CarColorPopup2(Context context, String seriesId, String seriesName) {
        super(context);
        setup(context, seriesId, seriesName);
    }

    /**
     * Views are bound before the request starts, because the request's callbacks touch
     * loadingView, alertView and the list.
     */
    private void setup(Context context, String seriesId, String seriesName) {
        this.context = context;
        this.seriesId = seriesId;
        this.seriesName = seriesName;

        setFocusable(true);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x55000000));
        setTouchable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onDismissed();
            }
        });

        rootView = LayoutInflater.from(context).inflate(R.layout.bj_popupwindow_car_color_list, null);

        // Taps that reach the root view itself, rather than a child that handles them, close the
        // popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setContentView(rootView);

        bindViews();
        loadCarData();
    }

    private void bindViews() {
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        allButton = (TextView) rootView.findViewById(R.id.bj_car_color_list_all_button);
        yearContainer = (LinearLayout) rootView.findViewById(R.id.bj_car_color_list_year_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_car_color_list_recyclerView);
        rootView.findViewById(R.id.bj_car_color_list_divider).setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        allButton.setText("全部车款");
        allButton.setOnClickListener(this);
    }

    /**
     * Shows the spinner and requests models for seriesId with fixed extra arguments. Both
     * callbacks leave the views alone if the hosting BaseActivity is finishing or destroyed;
     * otherwise they hide the spinner again.
     */
    private void loadCarData() {
        loadingView.setVisibility(View.VISIBLE);
        api.getInfoAndModelList(seriesId, "", "0").enqueue(new Callback<CarSeriesResponse>() {
            @Override
            public void onResponse(Call<CarSeriesResponse> call, Response<CarSeriesResponse> response) {
                if (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishingOrDestroyed()) {
                    // A reply is usable only when code is 1 and the model list has at least one
                    // entry. Anything else, including a null body, shows the empty-state alert.
                    if (response != null && response.body() != null && response.body().getCode() == 1 && response.body().getData() != null && response.body().getData().getList() != null && response.body().getData().getList().size() > 0) {
                        groupCars(response.body().getData());
                        alertView.hide();
                    } else {
                        alertView.show("没有相关车系信息", R.drawable.bj_alert_history);
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CarSeriesResponse> call, Throwable t) {
                if (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishingOrDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                }
            }
        });
    }

    /**
     * Builds groupedCars in three passes: collect the distinct years, collect the distinct power
     * keys, then gather the matching cars for every year and key.
     */
    private void groupCars(final CarSerial carSerial) {
        if (carSerial != null) {
            List<CompareCar> allCars = carSerial.getList();
            List<String> years = new ArrayList<String>();
            List<Pair<Float, Float>> withGearDesc = new ArrayList<>();
            for (CompareCar car : allCars) {
                // A car without market attributes yields no year, and it also fails the year check
                // further down, so it joins no group.
                if (car.getMarket_attribute() != null && !years.contains(car.getMarket_attribute().getYear())) {
                    years.add(car.getMarket_attribute().getYear());
                }
            }
            // order years desc
            Collections.sort(years, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareYears(lhs, rhs);
                }

                int compareYears(String y1, String y2) {
                    if (Float.parseFloat(y1) > Float.parseFloat(y2)) {
                        return -1;
                    } else if (Float.parseFloat(y1) < Float.parseFloat(y2)) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // The power key is (displacement, max power) for a car with a displacement string,
            // else (0, peak power). Pair equality compares both values, so contains() drops
            // repeated keys.
            for (CompareCar car : allCars) {
                if (!TextUtils.isEmpty(car.getExhaust_str())) {
                    Pair<Float, Float> pair = new Pair<Float, Float>(car.getExhaust(), car.getMax_power());
                    if (!withGearDesc.contains(pair))
                        withGearDesc.add(pair);
                } else {
                    Pair<Float, Float> pair = new Pair<Float, Float>(0f, car.getPeak_power());
                    if (!withGearDesc.contains(pair))
                        withGearDesc.add(pair);
                }
            }
            // Keys are sorted ascending by first value, then by second, so keys with 0
            // displacement come before the others, e.g. (0,100), (1.5,110), (2.0,150).
            Collections.sort(withGearDesc, new Comparator<Pair<Float, Float>>() {
                @Override
                public int compare(Pair<Float, Float> lhs, Pair<Float, Float> rhs) {
                    return comparePairs(lhs, rhs);
                }

                int comparePairs(Pair<Float, Float> p1, Pair<Float, Float> p2) {
                    if (p1.first > p2.first) {
                        return 1;
                    } else if (p1.first < p2.first) {
                        return -1;
                    } else {
                        if (p1.second > p2.second) {
                            return 1;
                        } else if (p1.second < p2.second) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            });

            for (String year : years) {
                List<Pair<String, List<CompareCar>>> cars = new ArrayList<Pair<String, List<CompareCar>>>();
                // Each key gives at most one group per year. The title is rewritten for every
                // match, so it is formatted from the last matching car.
                for (Pair<Float, Float> pair : withGearDesc) {
                    String title = "";
                    List<CompareCar> group = new ArrayList<>();
                    for (CompareCar car : allCars) {
                        // Every car's series name is set to the series alias; this repeats on each
                        // year and key pass.
                        car.setSeriesName(carSerial.getAliasName());
                        if (car.getMarket_attribute() != null
                                && TextUtils.equals(car.getMarket_attribute().getYear(), year)
                                && car.isInPowerGroup(pair.first, pair.second)) {
                            // A first value of 0 marks the electric key built above, so the title
                            // uses peak power instead of displacement.
                            if (pair.first != 0) {
                                title = String.format("%s/%s %s", car.getExhaust_str(), car.getMax_power_str(), car.getAdd_press_type());
                            } else {
                                title = String.format("电动车/%s", car.getPeak_power_str());
                            }
                            group.add(car);
                        }
                    }
                    // Empty groups are dropped. The rest are sorted by official reference price
                    // ascending, so 10.98 comes before 12.5.
                    if (group.size() != 0) {
                        Collections.sort(group, new Comparator<CompareCar>() {
                            @Override
                            public int compare(CompareCar lhs, CompareCar rhs) {
                                return comparePrice(lhs, rhs);
                            }

                            int comparePrice(CompareCar c1, CompareCar c2) {
                                // Prices like "12.5万" have the unit stripped before parsing; a
                                // value that is still non-numeric or null sorts last.
                                float p1 = parsePrice(c1);
                                float p2 = parsePrice(c2);
                                if (p1 > p2) {
                                    return 1;
                                } else if (p1 < p2) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }

                            // Float.MAX_VALUE places a missing or unparsable price after every
                            // real one; two such cars compare as equal.
                            private float parsePrice(CompareCar c) {
                                String price = c.getMarket_attribute().getOfficial_refer_price();
                                if (price == null) {
                                    return Float.MAX_VALUE;
                                }
                                try {
                                    return Float.parseFloat(price.replace("万", ""));
                                } catch (NumberFormatException e) {
                                    return Float.MAX_VALUE;
                                }
                            }
                        });
                        cars.add(new Pair<String, List<CompareCar>>(title, group));
                    }
                }
                // Only years that have at least one group are stored.
                if (cars.size() > 0)
                    groupedCars.put(year, cars);
            }

            showYearTabs(years);
            rootView.findViewById(R.id.bj_car_color_list_main_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds one tab per year in list order. The first tab shows the bare year, later tabs
     * append 款, and only the first tab gets a left margin.
     */
    private void showYearTabs(List<String> years) {
        yearContainer.removeAllViews();
        for (int i = 0, count = years.size(); i < count; i++) {
            final String year = years.get(i);
            final TextView tv = new TextView(context);
            final int index = i;
            tv.setTag(year);
            tv.setText(i == 0 ? year : String.format("%s款", year));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bj_selector_car_click));
            tv.setTextColor(context.getResources().getColor(R.color.bj_gray));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Grays the previously selected tab, colors this tab and swaps the adapter to
                    // this year's groups. On the first call selectedIndex is 0, so the first tab
                    // is grayed and then colored blue.
                    TextView oldTv = (TextView) yearContainer.getChildAt(selectedIndex);
                    if (oldTv != null) {
                        oldTv.setTextColor(context.getResources().getColor(R.color.bj_gray));
                        tv.setTextColor(context.getResources().getColor(R.color.bj_blue));
                        selectedIndex = index;
                        adapter.setItems(groupedCars.get(year));
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0)
                params.leftMargin = DensityUtils.dpToPx(5);
            yearContainer.addView(tv, params);
        }

        // Clicking the first tab during the build fills the list with the newest year straight
        // away.
        yearContainer.getChildAt(0).performClick();
    }

    public void setOnCarSelectListener(CarSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The all button reports an empty car id with a generic label, then closes the popup.
        if (v == allButton) {
            if (listener != null) {
                listener.onCarTypeSelected("", "车款");
            }
            dismiss();
        }
    }

    /**
     * Callbacks to the popup's owner: a chosen model, where an empty id means all models, and
     * every dismissal, including the one that follows a choice.
     */
    public interface CarSelectListener {
        void onCarTypeSelected(String carTypeId, String carTypeName);

        void onDismissed();
    }

    public class CarTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView detail;
        public TextView referencePrice;
        public TextView guidePrice;

        public CarTypeViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.bj_cartype_name);
            detail = (TextView) view.findViewById(R.id.bj_cartype_detail);
            referencePrice = (TextView) view.findViewById(R.id.bj_cartype_reference_price);
            guidePrice = (TextView) view.findViewById(R.id.bj_cartype_guide_price);
        }
    }

    public class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public GroupTitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.bj_car_group_title);
        }
    }

    /**
     * Shows a list of titled groups as one flat list, in which each group takes one title row
     * followed by one row per car.
     */
    public class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int TYPE_GROUP_TITLE = 3;
        private static final int TYPE_CAR_TYPE = 2;
        List<Pair<String, List<CompareCar>>> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_GROUP_TITLE:
                    return new GroupTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.bj_carinfo_introduce_list_group_title, parent, false));
                default:
                    return new CarTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.bj_include_car_type_info_layout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_GROUP_TITLE:
                    ((GroupTitleViewHolder) holder).title.setText((String) getItem(position));
                    break;
                case TYPE_CAR_TYPE:
                    if (holder instanceof CarTypeViewHolder) {
                        final CarTypeViewHolder carHolder = (CarTypeViewHolder) holder;
                        final CompareCar car = (CompareCar) getItem(position);
                        carHolder.name.setText(String.format("%s款 %s", car.getMarket_attribute().getYear(), car.getCar_name()));
                        carHolder.detail.setText(String.format("%s马力 %s%s", car.getHorse_power(), car.getGear_num(), car.getTrans_type()));
                        carHolder.guidePrice.setText(String.format("指导价 %s", car.getMarket_attribute().getOfficial_refer_price()));
                        carHolder.referencePrice.setText(car.getMarket_attribute().getDealer_price_min());
                        // Tapping a row reports the car's id and name, then closes the popup.
                        carHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onCarTypeSelected(car.getCar_id(), car.getCar_name());
                                }
                                dismiss();
                            }
                        });
                    }
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The count is one title row per group plus every car; e.g. groups of 2 cars and 1 car
            // give 2 + 3 = 5 rows.
            int size = this.items.size();
            for (Pair<String, List<CompareCar>> item : items) {
                size += item.second.size();
            }
            return size;
        }

        @Override
        public final int getItemViewType(int position) {
            int type = 0;
            if (getItem(position) instanceof String) {
                type = TYPE_GROUP_TITLE;
            } else if (getItem(position) instanceof CompareCar) {
                type = TYPE_CAR_TYPE;
            }
            return type;
        }

        /**
         * Walks the groups with start at the current group's title row. After adding the group
         * size plus one, start points at the next title, so a smaller position lies inside this
         * group. With A[c1,c2] and B[c3], position 2 gives start 3, secStart 0 and index 2-0-1=1,
         * which is c2. Position 3 passes A and then matches B's title. A position past the end
         * returns null.
         */
        private Object getItem(int position) {
            Object item = null;
            int start = 0;
            for (Pair<String, List<CompareCar>> item0 : items) {
                if (position == start) {
                    item = item0.first;
                    break;
                }
                start += item0.second.size() + 1;
                if (position < start) {
                    int secStart = start - 1 - item0.second.size();
                    item = item0.second.get(position - secStart - 1);
                    break;
                }
            }
            return item;
        }

        /**
         * Copies the given groups into the adapter's own list and redraws every row.
         */
        private void setItems(List<Pair<String, List<CompareCar>>> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

}
