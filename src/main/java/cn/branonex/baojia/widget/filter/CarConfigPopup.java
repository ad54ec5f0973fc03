/*
 * Full-screen dimmed popup listing configuration group titles in a two-column grid, backed by two
 * parallel lists of groups. Each group pairs a string pair, whose first string becomes the row
 * title, with its CarConfigItem list. setUseFirstLevel picks which list the adapter reads for both
 * the row count and the titles. Tapping a title records it as selected when a listener is set,
 * reports its position, redraws and dismisses; tapping the backdrop only dismisses.
 */
package cn.branonex.baojia.widget.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.config.CarConfigItem;

import java.util.ArrayList;
import java.util.List;

public class CarConfigPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private ConfigTitleAdapter adapter = new ConfigTitleAdapter();
    private OnItemClickListener listener;

    public CarConfigPopup(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;

        setFocusable(true);
        // -1 is MATCH_PARENT in both directions, so the 0x55-alpha backdrop covers the window.
        setWindowLayoutMode(-1, -1);
        setBackgroundDrawable(new ColorDrawable(0x55000000));

        setTouchable(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        contentView = LayoutInflater.from(context).inflate(R.layout.bj_popupwindow_car_config_title, null);
        // Clicks landing on the root rather than on a grid row close the popup without notifying
        // the listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setContentView(contentView);

        bindViews();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.bj_car_config_title_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both lists are copied into the adapter, and this call triggers the redraw, so a level flag
     * set earlier takes effect here.
     */
    public void setData(List<Pair<Pair<String, String>, List<CarConfigItem>>> firstLevel,
                        List<Pair<Pair<String, String>, List<CarConfigItem>>> secondLevel) {
        adapter.setItems(firstLevel, secondLevel);
    }

    /**
     * Switching levels does not redraw by itself. Call it before setData, or the grid keeps the
     * previous level's row count until the next refresh.
     */
    public void setUseFirstLevel(boolean useFirstLevel) {
        adapter.setUseFirstLevel(useFirstLevel);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ConfigTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ConfigTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public class ConfigTitleAdapter extends RecyclerView.Adapter {

        private List<Pair<Pair<String, String>, List<CarConfigItem>>> firstLevelItems = new ArrayList<>();
        private List<Pair<Pair<String, String>, List<CarConfigItem>>> secondLevelItems = new ArrayList<>();
        private boolean useFirstLevel;
        /**
         * One index is shared by both levels, so switching levels keeps highlighting the same
         * position. A position past the new list's end highlights nothing.
         */
        private int selectedIndex = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConfigTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.bj_row_popwindow_car_config_title, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ConfigTitleViewHolder) {
                ConfigTitleViewHolder viewHolder = (ConfigTitleViewHolder) holder;
                // 0xFF3AACFF marks the selected row; all other rows are opaque black.
                if (selectedIndex == position) {
                    viewHolder.titleView.setTextColor(0xFF3AACFF);
                } else {
                    viewHolder.titleView.setTextColor(0xFF000000);
                }
                if (useFirstLevel) {
                    // The row title is the first string of the group's key pair; the second string
                    // and the item list are not shown here.
                    viewHolder.titleView.setText(firstLevelItems.get(position).first.first);
                } else {
                    viewHolder.titleView.setText(secondLevelItems.get(position).first.first);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // selectedIndex moves only when a listener is set. Without one the tap
                            // just redraws and dismisses, keeping the old highlight.
                            selectedIndex = position;
                            listener.onItemClick(v, position);
                        }
                        notifyDataSetChanged();
                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (useFirstLevel) {
                return firstLevelItems.size();
            } else {
                return secondLevelItems.size();
            }
        }

        private void setItems(List<Pair<Pair<String, String>, List<CarConfigItem>>> firstLevel,
                              List<Pair<Pair<String, String>, List<CarConfigItem>>> secondLevel) {
            // Clearing and then adding copies the callers' lists, so later changes to them do not
            // reach the grid. Passing null for either list throws.
            this.firstLevelItems.clear();
            this.firstLevelItems.addAll(firstLevel);
            this.secondLevelItems.clear();
            this.secondLevelItems.addAll(secondLevel);
            notifyDataSetChanged();
        }

        private void setUseFirstLevel(boolean useFirstLevel) {
            this.useFirstLevel = useFirstLevel;
        }
    }
}
