/*
 * Shows a car's configuration as a flat list of name/value rows grouped into sections, with an
 * optional header view at position 0 and a sticky section header drawn through the sticky-headers
 * library. Row positions are mapped to sections and items by walking the section sizes
 * cumulatively, the same walk repeated in getSectionIndex, getConfigName, getConfigCode and
 * getConfigId, after the header offset is removed. A row's value comes from the attributes map
 * keyed by its config id, except the BodyColor row, which draws the bodyColors list instead.
 * setConfigData replaces all three data sets at once and refreshes the list.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.config.CarConfigItem;
import cn.branonex.baojia.widget.carconfig.ColorView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    
    private Context context;
    private View headerView;
    /**
     * Set once by setHeaderView; every position-based lookup subtracts one while it is true.
     */
    private boolean headerAdded;

    // 车身颜色
    private List<Integer> bodyColors = new ArrayList<>();

    // section名字、说明标记，以及对应的数据
    private List<Pair<Pair<String, String>, List<CarConfigItem>>> sections = new ArrayList<>();
    // 参数与参数值的对应map
    private Map<String, String> attributes = new HashMap<>();

    public ConfigAdapter(Context context) {
        this.context = context;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                // The header reuses CarListAdapter's plain holder around the supplied view.
                viewHolder = new CarListAdapter.HeaderViewHolder(headerView);
                break;
            default:
                LayoutInflater inflater = LayoutInflater.from(context);
                View rowView = inflater.inflate(R.layout.bj_row_car_config_detail, parent, false);
                viewHolder = new ConfigDetailViewHolder(rowView);
                break;
        }

        return viewHolder;
    }

    /**
     * Position 0 gets -1 so it has no sticky header. Other positions use the section index as the
     * header id, so rows in the same section share one header; the rows come after the header view.
     */
    @Override
    public long getHeaderId(int position) {
        if (position == 0) return -1;
        return (long) getSectionIndex(headerAdded ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return newHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position into a content position before looking up the section name
        // and explain flag.
        if (headerAdded) position--;
        ConfigHeaderViewHolder viewHolder = (ConfigHeaderViewHolder) holder;
        viewHolder.titleView.setText(String.valueOf(getSectionName(position)));
        // A flag of "0" hides the explain area; any other value shows it.
        if (getSectionExplainFlag(position).equals("0")) {
            viewHolder.explainLayout.setVisibility(View.GONE);
        } else {
            viewHolder.explainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConfigDetailViewHolder) {
            // Only content rows are bound; the header holder needs no binding.
            if (headerAdded) position--;
            ConfigDetailViewHolder viewHolder = (ConfigDetailViewHolder) holder;
            viewHolder.titleView.setText(getConfigName(position));
            // The row whose code is BodyColor shows colour swatches instead of text.
            if (getConfigCode(position).equals("BodyColor")) {
                viewHolder.colorView.setVisibility(View.VISIBLE);
                viewHolder.detailView.setVisibility(View.GONE);
                viewHolder.colorView.setData(bodyColors);
            } else {
                viewHolder.colorView.setVisibility(View.GONE);
                viewHolder.detailView.setVisibility(View.VISIBLE);
                // A config id with no entry in attributes yields null, so the row shows no value
                // text.
                String detail = attributes.get(getConfigId(position));
                viewHolder.detailView.setText(detail);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headerAdded && position == 0) return 0;
        else return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return (long) position;
    }

    @Override
    public int getItemCount() {
        // Only item rows are counted; section headers come from the sticky-header adapter methods
        // and take no positions. With sections of 3 and 2 items plus a header, the count is 6.
        int size = 0;
        for (int i = 0; i < sections.size(); i++) {
            size = size + sections.get(i).second.size();
        }
        if (headerAdded && headerView != null) return size + 1;
        else return size;
    }

    public ConfigHeaderViewHolder newHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.bj_row_car_compare_table_header, parent, false);
        return new ConfigHeaderViewHolder(rowView);
    }

    /**
     * Walks the sections keeping temp as the first position of section i; e.g. with sizes 3 and 2,
     * position 4 misses [0, 3), temp becomes 3, and it falls in [3, 5), giving 1. Positions past
     * the last section give -1.
     */
    public int getSectionIndex(int position) {
        int temp = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= temp && position < (temp + sections.get(i).second.size())) {
                return i;
            }
            temp = temp + sections.get(i).second.size();
        }
        return -1;
    }

    public String getSectionName(int position) {
        // The position must lie within a section, because the section index is used directly as a
        // list index.
        return (String) sections.get(getSectionIndex(position)).first.first;
    }

    public String getSectionExplainFlag(int position) {
        return (String) sections.get(getSectionIndex(position)).first.second;
    }

    /**
     * Same cumulative walk as getSectionIndex, then index is the offset inside the section;
     * positions outside every section give an empty string.
     */
    public String getConfigName(int position) {
        int temp = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= temp && position < (temp + sections.get(i).second.size())) {
                int index = position - temp;
                return sections.get(i).second.get(index).getName();
            }
            temp = temp + sections.get(i).second.size();
        }
        return "";
    }

    /**
     * Same walk, returning the item's code; BodyColor selects the colour view in onBindViewHolder.
     */
    public String getConfigCode(int position) {
        int temp = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= temp && position < (temp + sections.get(i).second.size())) {
                int index = position - temp;
                return sections.get(i).second.get(index).getCode();
            }
            temp = temp + sections.get(i).second.size();
        }
        return "";
    }

    /**
     * Same walk, returning the item id used as the key into attributes.
     */
    public String getConfigId(int position) {
        int temp = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position >= temp && position < (temp + sections.get(i).second.size())) {
                int index = position - temp;
                return sections.get(i).second.get(index).getId();
            }
            temp = temp + sections.get(i).second.size();
        }
        return "";
    }

    public static class ConfigHeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private LinearLayout explainLayout;

        public ConfigHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_textview);
            explainLayout = (LinearLayout) itemView.findViewById(R.id.m_ct_config_explain_layout);
        }
    }

    public static class ConfigDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView detailView;
        private ColorView colorView;

        public ConfigDetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.m_ct_car_config_title);
            detailView = (TextView) itemView.findViewById(R.id.m_ct_car_config_detail);
            colorView = (ColorView) itemView.findViewById(R.id.m_ct_car_config_color_view);
        }
    }

    /**
     * Replaces the contents of the adapter's own collections instead of keeping the caller's, then
     * refreshes every row.
     */
    public void setConfigData(List<Pair<Pair<String, String>,
            List<CarConfigItem>>> sections, Map<String, String> attributes, List<Integer> bodyColors) {
        this.sections.clear();
        this.sections.addAll(sections);
        this.attributes.clear();
        this.attributes.putAll(attributes);
        this.bodyColors.clear();
        this.bodyColors.addAll(bodyColors);
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        // Only the first call takes effect; the remaining rows are rebound with the new one-row
        // offset.
        if (!headerAdded) {
            headerAdded = true;
            this.headerView = headerView;
            notifyItemInserted(0);
            notifyItemRangeChanged(0, getItemCount());
        }
    }
}
