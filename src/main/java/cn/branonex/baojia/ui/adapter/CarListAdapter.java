/*
 * Shows a car series' models as one flat RecyclerView list built from titled groups: an optional
 * header view first, then for each group a title row followed by its cars, then an optional footer
 * view. getItemCount and getItemAt walk the same group layout, and getItemViewType maps each
 * position to header (0), footer (1), car (2) or title (3), which onCreateViewHolder and
 * onBindViewHolder both switch on. Car rows read and update a CarCompareStore to enable or disable
 * their compare button, and their buttons open the floor-price, expense-calculator or car-detail
 * screens, logging each tap through EventLogger. Until setData is called the list holds no groups,
 * so only the header and footer can appear.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarExpenseCalculatorActivity;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Compare list consulted on every car bind; adding a car here is what later disables that
     * row's compare button.
     */
    private CarCompareStore compareHelper;

    /**
     * Header and footer count in getItemCount only when their added flag is set and the view is
     * non-null; setHeaderView and setFooterView set both together.
     */
    private View headerView;
    private View footerView;
    private boolean headerAdded;
    private boolean footerAdded;

    /**
     * Created on the first footer request and handed back on later ones, so the single footerView
     * is only ever wrapped by one holder.
     */
    private FooterViewHolder footerHolder;
    private CompareAddListener compareListener;
    /**
     * Passed to the floor-price and detail screens from the click handlers; it is replaced
     * together with the groups in setData.
     */
    private String sourcePage;

    /**
     * first is the title text that getItemAt returns for title rows; second holds that group's
     * cars in display order.
     */
    private List<Pair<String, List<CompareCar>>> groups = new ArrayList<>();
    /**
     * When equal to "1", tapping a car row asks for the floor price instead of opening the car
     * detail screen.
     */
    private String askFlag;
    /**
     * Applied to every car row's ask-price button at bind time, so a new value shows on rows bound
     * after setAskButtonText.
     */
    private String askButtonText;

    public CarListAdapter(Context context) {
        this.context = context;
        this.compareHelper = new CarCompareStore(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The view type comes from getItemViewType; any type other than 0, 1 or 3, which in
        // practice is 2, gets a car row.
        switch (viewType) {
            case 0:
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case 1:
                if (footerHolder == null) {
                    footerHolder = new FooterViewHolder(footerView);
                }
                viewHolder = footerHolder;
                break;
            case 3:
                viewHolder = new GroupTitleViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.bj_carinfo_introduce_list_group_title, parent, false));
                break;
            default:
                LayoutInflater inflater = LayoutInflater.from(context);
                View rowView = inflater.inflate(R.layout.bj_carinfo_introduce_list_item, parent, false);
                viewHolder = new CarViewHolder(rowView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position: 2 binds a car row, 3 a group title, and header
        // and footer need no binding.
        switch (getItemViewType(position)) {
            case 2:
                if (holder instanceof CarViewHolder) {
                    CarViewHolder viewHolder = (CarViewHolder) holder;
                    final CompareCar car = (CompareCar) getItemAt(position);
                    // getItemAt returns null for positions outside the groups, in which case the
                    // row is left unbound.
                    if (car == null) {
                        return;
                    }

                    String year;
                    // A null market attribute gives a new-model year label and no price or sale
                    // status.
                    if (car.getMarket_attribute() == null) year = "新";
                    else year = car.getMarket_attribute().getYear();
                    viewHolder.nameView.setText(String.format("%s款 %s", year, car.getCar_name()));
                    viewHolder.detailView.setText(
                            String.format("%s马力 %s%s", car.getHorse_power(), car.getGear_num(),
                                    car.getTrans_type()));
                    viewHolder.guidePriceView.setText(
                            String.format("指导价 %s", car.getMarket_attribute() == null ? "暂无"
                                    : car.getMarket_attribute().getOfficial_refer_price()));
                    // Shows the dealer minimum with a 起 suffix, or 暂无 when the market attribute is
                    // missing or the minimum is empty.
                    viewHolder.referencePriceView.setText(car.getMarket_attribute() == null
                            || TextUtils.isEmpty(car.getMarket_attribute().getDealer_price_min()) ? "暂无"
                            : String.format("%s起", car.getMarket_attribute().getDealer_price_min()));

                    // Looks one row ahead: the spacer is hidden only when the next row is a group
                    // title; a following car, the footer or the end of the list (getItemAt returns
                    // null) keeps it visible.
                    if (getItemAt(position + 1) instanceof String) viewHolder.topMarginView.setVisibility(View.GONE);
                    else viewHolder.topMarginView.setVisibility(View.VISIBLE);

                    // The new-car tag shows only when the sale status is exactly 新上市; a missing
                    // market attribute hides it.
                    if (car.getMarket_attribute() != null
                            && TextUtils.equals(car.getMarket_attribute().getSale_status(), "新上市")) viewHolder.tagNewView.setVisibility(View.VISIBLE);
                    else viewHolder.tagNewView.setVisibility(View.GONE);

                    // Already-compared cars get a disabled button; any listener left from an
                    // earlier bind stays attached, but a disabled view does not deliver clicks.
                    if (compareHelper.hasCar(car.getCar_id())) {
                        viewHolder.addCompareView.setEnabled(false);
                    } else {
                        viewHolder.addCompareView.setEnabled(true);
                        viewHolder.addCompareView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Storing the car and rebinding this position makes the hasCar
                                // check above disable the button.
                                compareHelper.addCar(car);
                                notifyItemChanged(position);

                                if (compareListener != null) {
                                    compareListener.onAddClick(v);
                                }
                                EventLogger.logEventWithValue(context, "604_chexi", "加入对比");
                            }
                        });
                    }
                    viewHolder.askPriceView.setText(askButtonText);
                    // These handlers use the position captured at bind time, so rows must be
                    // rebound whenever positions shift, as setHeaderView does.
                    viewHolder.askPriceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AskFloorPriceActivity.startWithCar(context, car.getCar_id(), 1000, 1, sourcePage, position);
                            EventLogger.logEventWithValue(context, "604_chexi", "询问底价");
                        }
                    });
                    viewHolder.priceDetailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CarExpenseCalculatorActivity.start(context, car.getCar_id(), null, true);
                            EventLogger.logEventWithValue(context, "604_chexi", "购车计算");
                        }
                    });
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Row taps follow askFlag: "1" opens the floor-price screen, any other
                            // value, including null, opens the car detail screen with the position
                            // minus one as a string.
                            if (TextUtils.equals("1", askFlag)) {
                                AskFloorPriceActivity.startWithCar(context, car.getCar_id(), 1000, 1, sourcePage, position);
                                EventLogger.logEventWithValue(context, "604_chexi", "询问底价(车款详情)");
                            } else {
                                BaojiaContainerActivity.start(context, car.getCar_id(), String.valueOf(position - 1), sourcePage);
                                EventLogger.logEventWithValue(context, "604_chexi", "车款详情");
                            }
                        }
                    });
                }
                break;
            case 3:
                ((GroupTitleViewHolder) holder).titleView.setText((String) getItemAt(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Starts from the group count because each group owns one title row; e.g. two groups of 2
        // and 1 cars with a header and no footer give 2 + 1 + 3 = 6.
        int size = groups.size();
        if (headerAdded && headerView != null) size++;
        if (footerAdded && footerView != null) size++;
        for (Pair<String, List<CompareCar>> group : groups) {
            size = size + group.second.size();
        }
        return size;
    }

    @Override
    public final int getItemViewType(int position) {
        // Header and footer are tested before content so their positions never need getItemAt; the
        // final return 0 covers content positions that resolve to null.
        if (headerAdded && position == 0) {
            return 0;
        } else if (footerAdded && position == getItemCount() - 1) {
            return 1;
        } else if (getItemAt(position) instanceof String) {
            return 3;
        } else if (getItemAt(position) instanceof CompareCar) {
            return 2;
        }
        return 0;
    }

    // 每个分组先占一行标题，后面跟该组的车款
    private Object getItemAt(int position) {
        // Covers the one-past-the-end lookup made by the spacer check in onBindViewHolder.
        if (position == getItemCount()) return null;
        // Shifts past the header so content positions start at 0.
        if (headerAdded) position--;
        int size = 0;
        // size holds the content index of the current group's title; adding 1 plus its car count
        // moves it to the next group's title.
        for (Pair<String, List<CompareCar>> group : groups) {
            if (position == size) {
                return group.first;
            }
            size = size + 1 + group.second.size();
            // The position lies inside this group's cars: size is rolled back to the title index
            // and the car offset is position - size - 1. With groups A[c1, c2] and B[c3] and no
            // header, position 3 fails A (size becomes 3, 3 < 3 is false) and matches B's title;
            // position 4 makes size 5, then 3, giving car index 4 - 3 - 1 = 0, c3.
            if (position < size) {
                size = size - 1 - group.second.size();
                return group.second.get(position - size - 1);
            }
        }
        // Reached for the footer position and any position beyond the groups.
        return null;
    }

    /**
     * Only the first call takes effect; notifyItemRangeChanged rebinds the existing rows so their
     * click handlers pick up the shifted positions.
     */
    public void setHeaderView(View headerView) {
        if (!headerAdded) {
            headerAdded = true;
            this.headerView = headerView;
            notifyItemInserted(0);
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void setFooterView(View footerView) {
        // Only the first call takes effect; once the flag is set, getItemCount() - 1 is the
        // footer's own position.
        if (!footerAdded) {
            footerAdded = true;
            this.footerView = footerView;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void setCompareListener(CompareAddListener compareListener) {
        this.compareListener = compareListener;
    }

    /**
     * Copies the groups into the adapter's own list and refreshes every row, so later changes to
     * the caller's list do not reach the adapter.
     */
    public void setData(List<Pair<String, List<CompareCar>>> groups, String sourcePage) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.sourcePage = sourcePage;
        notifyDataSetChanged();
    }

    public static class CarViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView detailView;
        public TextView referencePriceView;
        public TextView guidePriceView;
        public TextView askPriceView;
        public TextView priceDetailView;
        public TextView addCompareView;
        public TextView tagNewView;
        public View itemLayout;
        public LinearLayout tagLayout;
        public View topMarginView;

        public CarViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.bj_cartype_name);
            detailView = (TextView) itemView.findViewById(R.id.bj_cartype_detail);
            referencePriceView = (TextView) itemView.findViewById(R.id.bj_cartype_reference_price);
            guidePriceView = (TextView) itemView.findViewById(R.id.bj_cartype_guide_price);
            askPriceView = (TextView) itemView.findViewById(R.id.bj_cartype_ask_price);
            priceDetailView = (TextView) itemView.findViewById(R.id.bj_cartype_price_detail);
            addCompareView = (TextView) itemView.findViewById(R.id.bj_cartype_add_compare);
            tagNewView = (TextView) itemView.findViewById(R.id.bj_cartype_tag_new);
            itemLayout = itemView.findViewById(R.id.bj_cartype_item_layout);
            tagLayout = (LinearLayout) itemView.findViewWithTag(R.id.bj_cartype_tag_layout);
            topMarginView = itemView.findViewById(R.id.top_margin_view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    public class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        
        public GroupTitleViewHolder(View itemView) {
            super(itemView);
            
            titleView = (TextView) itemView.findViewById(R.id.bj_car_group_title);
        }
    }
    
    /**
     * Called after a car has been stored for comparison, with the tapped compare button.
     */
    public interface CompareAddListener {
        void onAddClick(View view);
    }

    public void setAskFlag(String askFlag) {
        this.askFlag = askFlag;
    }

    public void setAskButtonText(String askButtonText) {
        this.askButtonText = askButtonText;
    }
}
