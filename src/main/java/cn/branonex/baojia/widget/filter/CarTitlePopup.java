/*
 * Full-screen dimmed popup showing a plain list of title strings in a two-column grid, inflated
 * from the same layouts as the configuration title popup. setTitles copies the strings and
 * redraws. A tap on a row highlights it when a listener is set, reports its position, redraws and
 * dismisses, while a tap on the backdrop only dismisses. setLeftMargin repositions the grid inside
 * its RelativeLayout parent.
 */
package cn.branonex.baojia.widget.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CarTitlePopup extends PopupWindow {
    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private StringTitleAdapter adapter = new StringTitleAdapter();
    private OnTitleClickListener listener;

    public CarTitlePopup(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;

        setFocusable(true);
        // -1 is MATCH_PARENT for width and height, so the popup and its translucent backdrop fill
        // the window.
        setWindowLayoutMode(-1, -1);
        setBackgroundDrawable(new ColorDrawable(0x55000000));

        setTouchable(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        contentView = LayoutInflater.from(context).inflate(R.layout.bj_popupwindow_car_config_title, null);
        // A click that reaches the root rather than a row dismisses without any callback.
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

    public void setTitles(List<String> titles) {
        adapter.setTitles(titles);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * The argument goes through dpToPx, so it is read as dp: setLeftMargin(16) gives a 16dp left
     * margin beside a fixed 60dp top, 75dp right and 20dp bottom. The cast needs the recycler's
     * parent in the layout to be a RelativeLayout. The params are changed in place without
     * setLayoutParams, so the margins apply at the recycler's next layout, such as when the popup
     * is first shown.
     */
    public void setLeftMargin(int px) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        params.setMargins(DensityUtils.dpToPx(px), DensityUtils.dpToPx(60), DensityUtils.dpToPx(75), DensityUtils.dpToPx(20));
    }

    public interface OnTitleClickListener {
        void onItemClick(View view, int position);
    }

    public class StringTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private View rootView;

        public StringTitleViewHolder(View itemView) {
            super(itemView);
            // rootView is the inflated row itself, so the whole row takes the click.
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public class StringTitleAdapter extends RecyclerView.Adapter {
        private List<String> titles = new ArrayList<>();
        /**
         * Starts at 0, so the first title is highlighted before any tap. setTitles does not reset
         * it, so a shorter new list may highlight nothing.
         */
        private int selectedIndex = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StringTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.bj_row_popwindow_car_config_title, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof StringTitleViewHolder) {
                StringTitleViewHolder viewHolder = (StringTitleViewHolder) holder;
                if (selectedIndex == position) {
                    viewHolder.titleView.setTextColor(0xFF3AACFF);
                } else {
                    viewHolder.titleView.setTextColor(0xFF000000);
                }
                viewHolder.titleView.setText(titles.get(position));
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The highlight moves only when a listener is attached; the redraw and
                            // dismiss happen either way.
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
            return titles.size();
        }

        private void setTitles(List<String> titles) {
            this.titles.clear();
            this.titles.addAll(titles);
            notifyDataSetChanged();
        }
    }
}
