/*
 * Shows a car comparison table in a RecyclerView. Each row is one configuration item, rows are
 * grouped into titled sections that the sticky-headers library draws as headers, and each row
 * holds a horizontally scrolling strip with one cell per compared car. setData supplies two
 * parallel datasets, and showConfig chooses whether positions, counts, headers and cell texts come
 * from the config set or the ask-price set. Every row that gets created is kept in a holder list,
 * so addColumn and removeColumn can add or drop a car's cell in all of them. A single shared
 * scrollX keeps every strip at the same offset and is passed on to the registered
 * ScrollSyncCallback.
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
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.config.CarConfigItem;
import cn.branonex.baojia.model.config.CarParamsDetailModel;
import cn.branonex.baojia.widget.carconfig.ComparisonScrollView;
import cn.branonex.baojia.widget.carconfig.ScrollSyncCallback;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCompareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Each section is a (title, header flag) pair plus its items, and positions run through the
     * sections in order: item k of section s sits at the sum of the earlier section sizes plus k.
     */
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> configSections = new ArrayList<>();
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> askPriceSections = new ArrayList<>();
    /**
     * For each item, the value is a flag string and a list of (car id, cell text) pairs. The list
     * order must match the order of each holder's cells, because binding pairs them by index.
     */
    private Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> configMap = new HashMap<>();
    private Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> askPriceMap = new HashMap<>();
    /**
     * Per-car detail keyed by car id string; it supplies the activity text and URL shown in
     * ask-price rows.
     */
    private Map<String, CarParamsDetailModel> carParamsMap;
    private boolean showConfig = true;
    /**
     * Passed to the scroll strip only when columns are built, at holder creation or in addColumn,
     * so a change affects only columns built afterwards.
     */
    private boolean stretched = false;
    /**
     * Shared horizontal offset for all strips. Each bind scrolls the row to it and each scroll
     * writes it back, so a recycled row comes back lined up with the others.
     */
    private int scrollX = 0;
    private ScrollSyncCallback scrollSync;
    /**
     * Every holder ever created is kept here, not only those on screen, so column edits also reach
     * rows waiting in the recycler's pool.
     */
    private List<DetailHolder> detailHolders = new ArrayList<>();
    private List<AskPriceHolder> askPriceHolders = new ArrayList<>();

    public CarCompareAdapter(Context context, Map<String, CarParamsDetailModel> map) {
        this.context = context;
        this.carParamsMap = map;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem(holder, i);
    }

    /**
     * Cell i takes entry i of the item's list in whichever map is active, so the number of entries
     * must be at least the number of cells the row holds, or List.get throws
     * IndexOutOfBoundsException.
     */
    private void bindItem(RecyclerView.ViewHolder viewHolder, final int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
                DetailHolder detailHolder = (DetailHolder) viewHolder;
                detailHolder.titleView.setText(getConfigItem(position).getName());
                if (showConfig) {
                    for (int i = 0; i < detailHolder.cells.size(); i++) {
                        TextView configView = (TextView) detailHolder.cells.get(i).second;
                        // A flag of "0" on the item gives all of its cells the first text color;
                        // any other flag gives them the second.
                        if (configMap.get(getConfigItem(position)).first.equals("0")) {
                            configView.setTextColor(0xFFDA0F00);
                        } else {
                            configView.setTextColor(0xFF282828);
                        }
                        configView.setText(configMap.get(getConfigItem(position)).second.get(i).second);
                    }
                } else {
                    for (int i = 0; i < detailHolder.cells.size(); i++) {
                        TextView configView = (TextView) detailHolder.cells.get(i).second;
                        if (askPriceMap.get(getConfigItem(position)).first.equals("0")) {
                            configView.setTextColor(0xFFDA0F00);
                        } else {
                            configView.setTextColor(0xFF282828);
                        }
                        configView.setText(askPriceMap.get(getConfigItem(position)).second.get(i).second);
                    }
                }

                // The shared offset is restored before the listener is attached. The listener
                // records the new offset and passes the left edge to scrollSync, which is called
                // without a null check, so setScrollSync has to be called before any row is
                // scrolled.
                detailHolder.scrollView.scrollTo(scrollX, 0);
                detailHolder.scrollView.setOnScrollListener(new ComparisonScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ComparisonScrollView scrollView, int l, int t, int oldl, int oldt) {
                        CarCompareAdapter.this.scrollX = scrollView.getScrollX();
                        scrollSync.onScroll(l);
                    }
                });
                break;
            case 2:
                AskPriceHolder askPriceHolder = (AskPriceHolder) viewHolder;
                askPriceHolder.titleView.setText(getConfigItem(position).getName());

                for (int i = 0; i < askPriceHolder.cells.size(); i++) {
                    View cell = askPriceHolder.cells.get(i).second;
                    // Each ask-price cell is a small layout, so its config text and activity text
                    // are looked up by id inside the cell.
                    TextView configView = (TextView) cell.findViewById(R.id.m_ct_compare_config_detail);
                    if (showConfig) {
                        String result = configMap.get(getConfigItem(position)).second.get(i).second;
                        // Empty or null text is replaced by a fixed placeholder string; type-1
                        // rows show the text as it is.
                        if (TextUtils.isEmpty(result)) {
                            result = "暂无";
                        }
                        configView.setText(result);
                    } else {
                        String result = askPriceMap.get(getConfigItem(position)).second.get(i).second;
                        if (TextUtils.isEmpty(result)) {
                            result = "暂无";
                        }
                        configView.setText(result);
                    }

                    TextView askPriceTextView = (TextView) cell.findViewById(R.id.m_ct_compare_askprice);
                    // The car's detail is found by the car id from configMap's column list, even
                    // when the ask-price set is shown. A car with no entry gets no activity text
                    // or click listener on this bind.
                    CarParamsDetailModel carParamsDetailModel = carParamsMap.get(configMap.get(getConfigItem(position)).second.get(i).first);
                    if (carParamsDetailModel != null) {
                        askPriceTextView.setText(carParamsDetailModel.getActivity_text());
                        final int cellPostion = i;
                        // 活动跳转
                        askPriceTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL is read again at click time, so it reflects carParamsMap
                                // as it is when the cell is tapped. If no courier client comes
                                // back, no page opens, but the analytics event is still logged.
                                String url = carParamsMap.get(configMap.get(getConfigItem(position)).second.get(cellPostion).first).getActivity_url();
                                AppCourierClient courier = Courier.getInstance().createClient(AppCourierClient.class);
                                if (courier != null) {
                                    courier.openUrl(context, url, "");
                                }
                                EventLogger.logEventWithValue(context,"604_peizhi","询问底价");
                            }
                        });
                    }
                }
                askPriceHolder.scrollView.scrollTo(scrollX, 0);
                askPriceHolder.scrollView.setOnScrollListener(new ComparisonScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ComparisonScrollView scrollView, int l, int t, int oldl, int oldt) {
                        CarCompareAdapter.this.scrollX = scrollView.getScrollX();
                        scrollSync.onScroll(l);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items with a non-empty activity URL use the ask-price layout (type 2); all other items
        // use the detail layout (type 1).
        if (!TextUtils.isEmpty(getConfigItem(position).getActivity_url())) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Sums the item lists of the active section set. Headers take no positions of their own;
        // they are derived through getHeaderId.
        int count = 0;
        if (showConfig) {
            for (int i = 0; i < configSections.size(); i++) {
                count += configSections.get(i).second.size();
            }
        } else {
            for (int i = 0; i < askPriceSections.size(); i++) {
                count += askPriceSections.get(i).second.size();
            }
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                View itemView = LayoutInflater.from(context).inflate(R.layout.bj_row_car_compare_table_config, viewGroup, false);
                viewHolder = new DetailHolder(itemView);
                // Recorded so that addColumn and removeColumn can reach this row later, even while
                // it is off screen.
                detailHolders.add((DetailHolder) viewHolder);
                break;
            case 2:
                View priceView = LayoutInflater.from(context).inflate(R.layout.bj_row_car_compare_table_askprice, viewGroup, false);
                viewHolder = new AskPriceHolder(priceView);
                askPriceHolders.add((AskPriceHolder) viewHolder);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderHolder headerHolder = (HeaderHolder) viewHolder;
        headerHolder.titleView.setText(String.valueOf(getHeaderTitle(position)));
        // A header value of "0" hides the explanation layout; any other value shows it.
        if (getHeaderValue(position).equals("0")) {
            headerHolder.explainLayout.setVisibility(View.GONE);
        } else {
            headerHolder.explainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive positions with the same section index share one sticky header.
        return findSectionIndex(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createHeaderViewHolder(viewGroup);
    }

    public HeaderHolder createHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bj_row_car_compare_table_header, viewGroup, false);
        return new HeaderHolder(view);
    }

    /**
     * Walks the sections while keeping a running start. For example, with section sizes 3 and 2,
     * position 4 is not below 3, so count becomes 3, and since 3 ≤ 4 < 5 it returns section 1. A
     * position past the last item gives -1.
     */
    public int findSectionIndex(int position) {
        int count = 0;
        if (showConfig) {
            for (int i = 0; i < configSections.size(); i++) {
                if (position >= count && position < count + configSections.get(i).second.size()) {
                    return i;
                }
                count += configSections.get(i).second.size();
            }
        } else {
            for (int i = 0; i < askPriceSections.size(); i++) {
                if (position >= count && position < count + askPriceSections.get(i).second.size()) {
                    return i;
                }
                count += askPriceSections.get(i).second.size();
            }
        }
        return -1;
    }

    public String getHeaderTitle(int position) {
        if (showConfig) {
            return configSections.get(findSectionIndex(position)).first.first;
        } else {
            return askPriceSections.get(findSectionIndex(position)).first.first;
        }
    }

    public String getHeaderValue(int position) {
        if (showConfig) {
            return configSections.get(findSectionIndex(position)).first.second;
        } else {
            return askPriceSections.get(findSectionIndex(position)).first.second;
        }
    }

    /**
     * Uses the same walk as findSectionIndex but returns the item at the offset inside its
     * section: position 4 with sizes 3 and 2 gives item 1 of section 1. A position past the end
     * gives null.
     */
    public CarConfigItem getConfigItem(int position) {
        if (showConfig) {
            int count = 0;
            for (int i = 0; i < configSections.size(); i++) {
                if (position >= count && position < count + configSections.get(i).second.size()) {
                    return configSections.get(i).second.get(position - count);
                }
                count += configSections.get(i).second.size();
            }
        } else {
            int count = 0;
            for (int i = 0; i < askPriceSections.size(); i++) {
                if (position >= count && position < count + askPriceSections.get(i).second.size()) {
                    return askPriceSections.get(i).second.get(position - count);
                }
                count += askPriceSections.get(i).second.size();
            }
        }
        return null;
    }

    public void setScrollSync(ScrollSyncCallback scrollSync) {
        this.scrollSync = scrollSync;
    }

    public List<DetailHolder> getDetailHolders() {
        return detailHolders;
    }

    public List<AskPriceHolder> getAskPriceHolders() {
        return askPriceHolders;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setStretched(boolean b) {
        stretched = b;
    }

    /**
     * Replaces both datasets and both maps by reference and redraws. Existing holders keep their
     * current cells, which are built only when a holder is created.
     */
    public void setData(List<Pair<Pair<String, String>, List<CarConfigItem>>> configList,
                        List<Pair<Pair<String, String>, List<CarConfigItem>>> askPriceList,
                        Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> configMap,
                        Map<CarConfigItem, Pair<String, List<Pair<String, String>>>> askPriceMap) {
        this.configSections = configList;
        this.askPriceSections = askPriceList;
        this.configMap = configMap;
        this.askPriceMap = askPriceMap;
        notifyDataSetChanged();
    }

    /**
     * Appends one cell, keyed and id'd by carId, to every created row of both kinds and to that
     * row's strip, then rebinds. The active map's lists must already hold an entry for the new car
     * at the matching index, because binding reads cell i from entry i.
     */
    public void addColumn(int carId) {
        for (DetailHolder holder : detailHolders) {
            View view = LayoutInflater.from(context).inflate(R.layout.bj_row_car_compare_table_detail_item, null, false);
            view.setId(carId);
            holder.cells.add(Pair.create(String.valueOf(carId), view));
            holder.scrollView.addColumn(view, null, stretched, String.valueOf(carId));
        }

        for (AskPriceHolder holder : askPriceHolders) {
            View view = LayoutInflater.from(context).inflate(R.layout.bj_row_car_compare_table_detail_askprice, null, false);
            view.setId(carId);
            holder.cells.add(Pair.create(String.valueOf(carId), view));
            holder.scrollView.addColumn(view, null, stretched, String.valueOf(carId));
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the first cell keyed by carId from each created row and has the strip remove that
     * column. The break exits the loop right after the removal, so the list is not iterated again
     * after it changes.
     */
    public void removeColumn(int carId) {
        for (DetailHolder holder : detailHolders) {
            for (Pair<String, View> pair : holder.cells) {
                if (TextUtils.equals(pair.first, String.valueOf(carId))) {
                    holder.cells.remove(pair);
                    break;
                }
            }
            holder.scrollView.removeColumn(carId);
        }
        for (AskPriceHolder holder : askPriceHolders) {
            for (Pair<String, View> pair : holder.cells) {
                if (TextUtils.equals(pair.first, String.valueOf(carId))) {
                    holder.cells.remove(pair);
                    break;
                }
            }
            holder.scrollView.removeColumn(carId);
        }
        notifyDataSetChanged();
    }

    /**
     * Switches positions, counts, headers and texts between the two datasets and redraws every
     * row.
     */
    public void setShowConfig(boolean b) {
        showConfig = b;
        notifyDataSetChanged();
    }

    /**
     * A type-1 row. Its cells are built once, when the holder is created, and after that only
     * addColumn and removeColumn change them.
     */
    public class DetailHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private List<Pair<String, View>> cells = new ArrayList<>();
        public ComparisonScrollView scrollView;

        public DetailHolder(View itemView) {
            super(itemView);
            scrollView = (ComparisonScrollView) itemView.findViewById(R.id.m_ct_maintable_scrollView);
            titleView = (TextView) itemView.findViewById(R.id.m_ct_maintable_left_title);
            fillCells();
        }

        public void fillCells() {
            // 填充详情数据
            List<Pair<String, String>> list = configMap.values().iterator().next().second;
            cells.clear();
            for (Pair<String, String> pair : list) {
                View view = LayoutInflater.from(context).inflate(R.layout.bj_row_car_compare_table_detail_item, null, false);
                // The car id becomes the view id, so every id must be a decimal integer string or
                // parseInt throws NumberFormatException.
                view.setId(Integer.parseInt(pair.first));
                cells.add(Pair.create(pair.first, view));
            }
            scrollView.setColumns(cells, null, stretched);
        }
    }

    public class AskPriceHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private List<Pair<String, View>> cells = new ArrayList<>();
        public ComparisonScrollView scrollView;

        public AskPriceHolder(View itemView) {
            super(itemView);
            scrollView = (ComparisonScrollView) itemView.findViewById(R.id.m_ct_maintable_scrollView);
            titleView = (TextView) itemView.findViewById(R.id.m_ct_maintable_left_title);
            fillCells();
        }

        public void fillCells() {
            // 填充详情数据
            List<Pair<String, String>> list = configMap.values().iterator().next().second;
            cells.clear();
            for (Pair<String, String> pair : list) {
                View view = LayoutInflater.from(context).inflate(R.layout.bj_row_car_compare_table_detail_askprice, null, false);
                view.setId(Integer.parseInt(pair.first));
                cells.add(Pair.create(pair.first, view));
            }
            scrollView.setColumns(cells, null, stretched);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout explainLayout;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_textview);
            explainLayout = (LinearLayout) itemView.findViewById(R.id.m_ct_config_explain_layout);
        }
    }
}
