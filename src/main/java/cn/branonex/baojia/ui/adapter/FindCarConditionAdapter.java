/*
 * Builds the filter screen as a single list. Each category becomes a price slider, a grid of class
 * icons or a grid of text options, and a final row switches between the first two categories and
 * all of them. setCategories fills the lists. setConditionModel must come before any option or
 * price change, because the shared filterListener writes each change into that model and then
 * passes the model to the condition listener. The child adapters created on bind report their
 * toggles through filterListener, and the price row keeps its last bounds in minPrice and maxPrice
 * so that rebinding restores them.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.FindCarCategoryModel;
import cn.branonex.baojia.model.FindCarConditionModel;
import cn.branonex.baojia.model.FindCarContentModel;
import cn.branonex.baojia.ui.FindCarActivity;
import cn.branonex.baojia.widget.PriceSelectRangeBar;

import java.util.List;

/**
 * 找车
 */
public class FindCarConditionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The list on screen, either visibleCategories or allCategories; getItemCount adds one expand
     * row after it.
     */
    private List<FindCarCategoryModel> categories;
    /**
     * The first two categories, as a subList view backed by allCategories.
     */
    private List<FindCarCategoryModel> visibleCategories;
    /**
     * Every category passed to setCategories, as given; resetSelection walks this list, so
     * categories hidden while collapsed are reset too.
     */
    private List<FindCarCategoryModel> allCategories;

    /**
     * The last upper and lower price bounds. -1 in either field means none has been chosen yet,
     * and bindPrice then reads the bar's defaults.
     */
    private int maxPrice = -1;
    private int minPrice = -1;
    /**
     * True while allCategories is shown.
     */
    private boolean expanded = false;
    /**
     * False when fewer than two categories were given, which hides the expand row.
     */
    private boolean hasMore = true;
    /**
     * One listener shared by every child adapter; it is created in the constructor and never
     * reassigned.
     */
    private FilterListener filterListener;
    private FindCarConditionModel conditionModel;
    private FindCarActivity.ConditionListener conditionListener;
    private FindCarActivity.ExpandListener expandListener;

    public FindCarConditionAdapter(Context ctx) {
        this.context = ctx;
        // Routes each child report by key to the matching conditionModel setter. A key with no
        // case sets nothing but still notifies the condition listener.
        filterListener = new FilterListener() {
            @Override
            public void onOptionChanged(String key, List<FindCarContentModel> items) {
                switch (key) {
                    case "model_level":
                        conditionModel.setModel_level(items);
                        break;
                    case "country":
                        conditionModel.setCountry(items);
                        break;
                    case "construct":
                        conditionModel.setConstruct(items);
                        break;
                    case "transmission_type":
                        conditionModel.setTransmission_type(items);
                        break;
                    case "exhaust":
                        conditionModel.setExhaust(items);
                        break;
                    case "drive_type":
                        conditionModel.setDrive_type(items);
                        break;
                    case "fuel_type":
                        conditionModel.setFuel_type(items);
                        break;
                    case "seat_num":
                        conditionModel.setSeat_num(items);
                        break;
                    case "config":
                        conditionModel.setConfig(items);
                        break;
                }

                if (conditionListener != null) {
                    conditionListener.onConditionChanged(conditionModel);
                }
            }

            @Override
            public void onPriceChanged(int min, int max) {
                // The price is stored as a lower-upper string, so bounds 5 and 30 become 5-30.
                conditionModel.setPrice(min + "-" + max);
                if (conditionListener != null) {
                    conditionListener.onConditionChanged(conditionModel);
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 is the trailing expand row, 1 is price, 2 is
        // model_level, and anything else, including -1 for an unknown key, is a plain grid.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new ExpandHolder(LayoutInflater.from(context).inflate(R.layout.bj_fand_car_expand_and_collapse, parent, false));
                break;
            case 1:
                holder = new PriceHolder(LayoutInflater.from(context).inflate(R.layout.bj_widget_find_car_price_selcet, parent, false));
                break;
            case 2:
                holder = new ColumnGridHolder(LayoutInflater.from(context).inflate(R.layout.bj_widget_find_car_grid, parent, false));
                break;
            default:
                holder = new GridHolder(LayoutInflater.from(context).inflate(R.layout.bj_widget_find_car_grid, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by view type, so a row with an unknown key,
        // built as a GridHolder, is bound by bindGrid.
        if (holder instanceof PriceHolder) {
            bindPrice(((PriceHolder) holder), position);
        } else if (holder instanceof ColumnGridHolder) {
            bindColumnGrid(((ColumnGridHolder) holder), position);
        } else if (holder instanceof GridHolder) {
            bindGrid(((GridHolder) holder), position);
        } else if (holder instanceof ExpandHolder) {
            bindExpand(((ExpandHolder) holder));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row follows the categories for the expand control; with no categories set
        // there are no rows at all, not even that one.
        return categories == null ? 0 : categories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position keeps type 0, the expand row, and looks up no category.
        int type = 0;
        if (position != getItemCount() - 1) {
            String key = getCategory(position).getKey();
            // The first switch numbers the keys from 0 and the second adds one to each, so price
            // ends as 1, model_level as 2 and config as 10; an unknown key stays -1 through both.
            switch (key) {
                case "price":
                    type = 0;
                    break;
                case "model_level":
                    type = 1;
                    break;
                case "country":
                    type = 2;
                    break;
                case "construct":
                    type = 3;
                    break;
                case "transmission_type":
                    type = 4;
                    break;
                case "exhaust":
                    type = 5;
                    break;
                case "drive_type":
                    type = 6;
                    break;
                case "fuel_type":
                    type = 7;
                    break;
                case "seat_num":
                    type = 8;
                    break;
                case "config":
                    type = 9;
                    break;
                default:
                    type = -1;
                    break;
            }

            switch (type) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 3;
                    break;
                case 3:
                    type = 4;
                    break;
                case 4:
                    type = 5;
                    break;
                case 5:
                    type = 6;
                    break;
                case 6:
                    type = 7;
                    break;
                case 7:
                    type = 8;
                    break;
                case 8:
                    type = 9;
                    break;
                case 9:
                    type = 10;
                    break;
                default:
                    type = -1;
                    break;
            }
        }
        return type;
    }

    public FindCarCategoryModel getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Keeps the full list and starts on the first two categories. With five categories, two are
     * shown plus the expand row. With one, it is shown alone and hasMore hides the expand row.
     * With exactly two, hasMore is still set, so the expand row shows.
     */
    public void setCategories(List<FindCarCategoryModel> categories) {
        this.allCategories = categories;
        if (categories.size() >= 2) {
            visibleCategories = categories.subList(0, 2);
            hasMore = true;
            showCategories(visibleCategories);
        } else {
            hasMore = false;
            showCategories(allCategories);
        }
    }

    private void showCategories(List<FindCarCategoryModel> list) {
        this.categories = list;
        // notifyDataSetChanged rebinds every row, which recreates the child adapters and restores
        // the price bar from minPrice and maxPrice.
        notifyDataSetChanged();
    }

    /**
     * All bar settings come from the first content item: start and end bound the visible scale,
     * min and max bound the full range, and step sets the increment.
     */
    private void bindPrice(final PriceHolder holder, int position) {
        FindCarCategoryModel category = getCategory(position);
        if (!TextUtils.isEmpty(category.getName())) {
            holder.title.setText(category.getName());
        }

        final FindCarContentModel first = category.getList().get(0);
        holder.priceBar.setShowRange(first.getEnd(), first.getStart());
        holder.priceBar.setRange(first.getMax(), first.getMin());
        holder.priceBar.setStep(first.getStep());

        // Once bounds are stored, by an earlier bind, a drag or resetSelection, they override the
        // bar's defaults; otherwise the defaults are read back so later binds reuse them.
        if (maxPrice != -1 && minPrice != -1) {
            holder.priceBar.setSelectedMinValue(minPrice);
            holder.priceBar.setSelectedMaxValue(maxPrice);
        } else {
            holder.priceBar.resetSelectedValues();
            minPrice = holder.priceBar.getSelectedMinValue();
            maxPrice = holder.priceBar.getSelectedMaxValue();
        }

        // The first matching case sets the label. Equal bounds show one value, so 10 and 10 give
        // 10万. A lower bound above min with the upper past the shown maximum gives N万以上 (N and
        // above). A lower bound at or below min gives N万以下 (N and below), or 不限价格 (any price) when
        // the upper is past the shown maximum. Anything else shows the range, such as 5万~30万.
        if (maxPrice == minPrice) {
            holder.priceText.setText(minPrice + "万");
        } else if (maxPrice > holder.priceBar.getMaxToShow() && minPrice > holder.priceBar.getMin()) {
            holder.priceText.setText(minPrice + "万以上");
        } else if (maxPrice > holder.priceBar.getMaxToShow() && minPrice > holder.priceBar.getMaxToShow()) {
            holder.priceText.setText(holder.priceBar.getMaxToShow() + "万以上");
        } else if (minPrice <= holder.priceBar.getMin() && maxPrice <= holder.priceBar.getMaxToShow()) {
            holder.priceText.setText(maxPrice + "万以下");
        } else if (minPrice <= holder.priceBar.getMin() && maxPrice > holder.priceBar.getMaxToShow()) {
            holder.priceText.setText("不限价格");
        } else {
            holder.priceText.setText(minPrice + "万~" + maxPrice + "万");
        }

        // This listener sends the value used for filtering. An upper value past end becomes max
        // and a lower value below start becomes min, so with end 50 and max 100, an upper of 51 is
        // reported as 100.
        holder.priceBar.setOnPriceChangedListenerForData(new PriceSelectRangeBar.PriceChangeListener() {
            @Override
            public void onPriceChanged(PriceSelectRangeBar rangeBar, int upperValue, int lowerValue) {
                if (filterListener != null) {
                    int upper;
                    int lower;
                    if (upperValue > first.getEnd()) {
                        upper = first.getMax();
                    } else {
                        upper = upperValue;
                    }

                    if (lowerValue < first.getStart()) {
                        lower = first.getMin();
                    } else {
                        lower = lowerValue;
                    }
                    filterListener.onPriceChanged(lower, upper);
                }
            }
        });

        // A second listener, for display, stores the bounds in minPrice and maxPrice so that a
        // rebind after scrolling restores the bar, and redraws the label with the same cascade as
        // bindPrice.
        PriceSelectRangeBar.PriceChangeListener showListener;
        showListener = new PriceSelectRangeBar.PriceChangeListener() {
            @Override
            public void onPriceChanged(PriceSelectRangeBar rangeBar, int upperValue, int lowerValue) {
                if (upperValue > first.getEnd()) {
                    maxPrice = first.getMax();
                } else {
                    maxPrice = upperValue;
                }

                if (lowerValue < first.getStart()) {
                    minPrice = first.getMin();
                } else {
                    minPrice = lowerValue;
                }

                minPrice = lowerValue;
                if (maxPrice == minPrice) {
                    holder.priceText.setText(minPrice + "万");
                } else if (maxPrice > rangeBar.getMaxToShow() && minPrice > holder.priceBar.getMin()) {
                    holder.priceText.setText(minPrice + "万以上");
                } else if (maxPrice > rangeBar.getMaxToShow() && minPrice > rangeBar.getMaxToShow()) {
                    holder.priceText.setText(rangeBar.getMaxToShow() + "万以上");
                } else if (minPrice <= holder.priceBar.getMin() && maxPrice <= holder.priceBar.getMaxToShow()) {
                    holder.priceText.setText(maxPrice + "万以下");
                } else if (minPrice <= holder.priceBar.getMin() && maxPrice > holder.priceBar.getMaxToShow()) {
                    holder.priceText.setText("不限价格");
                } else {
                    holder.priceText.setText(minPrice + "万~" + maxPrice + "万");
                }
            }
        };
        holder.priceBar.setOnPriceChangedListenerForShow(showListener);
    }

    /**
     * A fresh FindCarContentAdapter is built on every bind and seeds its selection from the
     * models' flags, so choices survive rebinding. config uses three columns and every other key
     * four; an empty name falls back to the title 条件 (condition).
     */
    private void bindGrid(final GridHolder holder, int position) {
        FindCarCategoryModel category = getCategory(position);
        if (TextUtils.isEmpty(category.getName())) {
            holder.title.setText("条件");
        } else {
            holder.title.setText(category.getName());
        }

        GridLayoutManager manager;
        switch (category.getKey()) {
            case "config":
                manager = new GridLayoutManager(context, 3);
                break;
            default:
                manager = new GridLayoutManager(context, 4);
                break;
        }
        holder.contentList.setLayoutManager(manager);
        List<FindCarContentModel> list = category.getList();
        FindCarContentAdapter contentAdapter = new FindCarContentAdapter(context, list);
        // The key decides which conditionModel setter the child's reports reach.
        contentAdapter.setKey(category.getKey());
        contentAdapter.setListener(filterListener);
        holder.contentList.setAdapter(contentAdapter);
    }

    /**
     * Works like bindGrid but uses FindCarClassAdapter in three columns; that adapter reports
     * under model_level whatever this category's key is.
     */
    private void bindColumnGrid(final ColumnGridHolder holder, int position) {
        FindCarCategoryModel category = getCategory(position);
        if (TextUtils.isEmpty(category.getName())) {
            holder.title.setText("条件");
        } else {
            holder.title.setText(category.getName());
        }

        GridLayoutManager manager = new GridLayoutManager(context, 3);
        holder.contentList.setLayoutManager(manager);
        List<FindCarContentModel> list = category.getList();
        FindCarClassAdapter classAdapter = new FindCarClassAdapter(context, list);
        classAdapter.setListener(filterListener);
        holder.contentList.setAdapter(classAdapter);
    }

    /**
     * The arrow and text are set from expanded on every bind, so a recycled row shows the current
     * state.
     */
    private void bindExpand(final ExpandHolder holder) {
        if (!hasMore) {
            holder.container.setVisibility(View.GONE);
        }else {
            holder.container.setVisibility(View.VISIBLE);
            if (expanded) {
                ((ExpandHolder) holder).arrow.setImageResource(R.drawable.bj_find_car_collapse_arrow);
                ((ExpandHolder) holder).text.setText(R.string.bj_find_car_collapse);
            } else {
                ((ExpandHolder) holder).arrow.setImageResource(R.drawable.bj_find_car_expand_arrow);
                ((ExpandHolder) holder).text.setText(R.string.bj_find_car_expand);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // collapse and expand change the shown list and call notifyDataSetChanged,
                    // after which this row is rebound from expanded; the direct view updates here
                    // give the same result.
                    if (expanded) {
                        collapse();
                        ((ExpandHolder) holder).arrow.setImageResource(R.drawable.bj_find_car_expand_arrow);
                        ((ExpandHolder) holder).text.setText(R.string.bj_find_car_expand);
                    } else {
                        expand();
                        ((ExpandHolder) holder).arrow.setImageResource(R.drawable.bj_find_car_collapse_arrow);
                        ((ExpandHolder) holder).text.setText(R.string.bj_find_car_collapse);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when already collapsed; otherwise shows visibleCategories and reports false to
     * expandListener.
     */
    public void collapse() {
        if (expanded) {
            showCategories(visibleCategories);
            expanded = false;
            if (expandListener != null) {
                expandListener.onExpandChanged(false);
            }
        }
    }

    /**
     * Does nothing when already expanded; otherwise shows every category.
     */
    public void expand() {
        if (!expanded) {
            showCategories(allCategories);
            expanded = true;
        }
    }

    /**
     * Clears choices in place across allCategories. For price, the stored bounds move to start and
     * end + 1. end + 1 lies past end, which both price listeners treat as the open upper end, and
     * the next bindPrice applies these bounds to the bar. conditionModel must be set when a price
     * category exists. Every other category has each flag cleared, and notifyDataSetChanged
     * rebuilds the child adapters from those flags.
     */
    public void resetSelection() {
        if (allCategories != null) {
            for (FindCarCategoryModel category : allCategories) {
                switch (category.getKey()) {
                    case "price":
                        FindCarContentModel model = category.getList().get(0);
                        minPrice = model.getStart();
                        maxPrice = model.getEnd() + 1;
                        conditionModel.setPrice(null);
                        break;
                    default:
                        for (FindCarContentModel m : category.getList()) {
                            m.setSelected(false);
                        }
                        break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the price row's views; the title is looked up inside the title bar.
     */
    static class PriceHolder extends RecyclerView.ViewHolder {
        private LinearLayout titleBar;
        private TextView title;
        private TextView priceText;
        private PriceSelectRangeBar priceBar;

        PriceHolder(View itemView) {
            super(itemView);
            titleBar = (LinearLayout) itemView.findViewById(R.id.bj_find_car_title_bar);
            title = (TextView) titleBar.findViewById(R.id.bj_find_car_title);
            priceText = (TextView) itemView.findViewById(R.id.bj_find_car_price_tv);
            priceBar = (PriceSelectRangeBar) itemView.findViewById(R.id.bj_find_car_price_rb);
        }
    }

    static class ColumnGridHolder extends RecyclerView.ViewHolder {
        private LinearLayout titleBar;
        private TextView title;
        private RecyclerView contentList;

        ColumnGridHolder(View itemView) {
            super(itemView);
            titleBar = (LinearLayout) itemView.findViewById(R.id.bj_find_car_title_bar);
            title = (TextView) titleBar.findViewById(R.id.bj_find_car_title);
            contentList = (RecyclerView) itemView.findViewById(R.id.bj_find_car_content_rv);
        }
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        private LinearLayout titleBar;
        private TextView title;
        private RecyclerView contentList;

        GridHolder(View itemView) {
            super(itemView);
            titleBar = (LinearLayout) itemView.findViewById(R.id.bj_find_car_title_bar);
            title = (TextView) titleBar.findViewById(R.id.bj_find_car_title);
            contentList = (RecyclerView) itemView.findViewById(R.id.bj_find_car_content_rv);
        }
    }

    /**
     * Holds the views of the trailing expand row.
     */
    static class ExpandHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView text;
        private ImageView arrow;

        ExpandHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.bj_find_car_expandable);
            text = (TextView) itemView.findViewById(R.id.bj_find_car_expandable_tv);
            arrow = (ImageView) itemView.findViewById(R.id.bj_find_car_expandable_iv);
        }
    }

    /**
     * Must be set before any option or price change or resetSelection, since filterListener and
     * resetSelection call it directly.
     */
    public void setConditionModel(FindCarConditionModel conditionModel) {
        this.conditionModel = conditionModel;
    }

    public void setConditionListener(FindCarActivity.ConditionListener conditionListener) {
        this.conditionListener = conditionListener;
    }

    public void setExpandListener(FindCarActivity.ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * The contract between the child adapters and this one: an option report carries the category
     * key and the full selected list, and a price report carries the resolved lower and upper
     * bounds.
     */
    interface FilterListener {
        void onOptionChanged(String key, List<FindCarContentModel> optionKeys);

        void onPriceChanged(int lower, int upper);
    }
}
