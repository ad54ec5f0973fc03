/*
 * Full-screen popup that lets the user pick a car color for one series, with colors grouped by
 * model year. Construction starts an asynchronous request for the series' year-to-colors map. On
 * success, one tappable year label per map key is added to a container and the first is clicked,
 * which fills a two-column grid from that year. Picking a grid item or the all button reports
 * through ColorPickListener, records selectedColorId for highlighting and dismisses, after which
 * the dismiss listener fires onDismissed. Tapping the dimmed backdrop also dismisses.
 */
package cn.branonex.baojia.widget.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarColor;
import cn.branonex.baojia.model.CarColorResponse;
import com.dratetia.libraries.clui.tips.PageAlertView;

import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarColorPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private View loadingView;
    private PageAlertView alertView;
    private TextView allButton;
    private LinearLayout yearContainer;
    private RecyclerView recyclerView;
    CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    private ColorAdapter adapter = new ColorAdapter();
    private ColorPickListener listener;
    /**
     * Child index in yearContainer of the highlighted year label. Only the year click handler
     * changes it, so it must stay within the children a later showColorGroups builds.
     */
    private int selectedIndex = 0;
    private String seriesId;
    /**
     * Color id compared with each CarColor's id to mark the selected grid cell. The empty string
     * set by the all button matches only a color whose id is also empty.
     */
    private String selectedColorId;

    public CarColorPopup(Context context, String seriesId, String colorId) {
        super(context);
        setup(context, seriesId, colorId);
    }

    private void setup(Context context, String seriesId, String colorId) {
        this.context = context;
        this.seriesId = seriesId;
        this.selectedColorId = colorId;

        setFocusable(true);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the window and the
        // 0x55-alpha black backdrop dims everything behind the content.
        setWindowLayoutMode(-1, -1);
        setBackgroundDrawable(new ColorDrawable(0x55000000));

        setTouchable(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, including those after a pick, so a listener gets
                // onColorSelected first and onDismissed after.
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

        contentView = LayoutInflater.from(context).inflate(R.layout.bj_popupwindow_car_color_list, null);
        // Clicks that reach the root view itself, rather than a child that consumes them, close
        // the popup.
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

        // The request is sent from the constructor, before the popup is shown, so the grid may
        // already be filled when it appears.
        loadColors();
    }

    private void bindViews() {
        alertView = (PageAlertView) contentView.findViewById(R.id.bj_alert);
        loadingView = contentView.findViewById(R.id.bj_loading_view);
        allButton = (TextView) contentView.findViewById(R.id.bj_car_color_list_all_button);
        yearContainer = (LinearLayout) contentView.findViewById(R.id.bj_car_color_list_year_container);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.bj_car_color_list_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);

        allButton.setOnClickListener(this);
    }

    private void loadColors() {
        loadingView.setVisibility(View.VISIBLE);
        api.getModelImageYearColor(seriesId).enqueue(new Callback<CarColorResponse>() {
            @Override
            public void onResponse(Call<CarColorResponse> call, Response<CarColorResponse> response) {
                // When the context is a BaseActivity that is finishing or destroyed, the response
                // is ignored and the views are left untouched.
                if (context instanceof BaseActivity) {
                    if (((BaseActivity) context).isFinishingOrDestroyed()) {
                        return;
                    }
                }
                loadingView.setVisibility(View.GONE);
                // Only a body with code 1 and a non-empty map reveals the main layout. A null
                // body, another code or an empty map all fall to the empty-state alert, with the
                // main layout left as inflated.
                if (response.body() != null && response.body().getCode() == 1
                        && response.body().getData() != null
                        && response.body().getData().size() > 0) {
                    showColorGroups(response.body().getData());
                    contentView.findViewById(R.id.bj_car_color_list_main_layout).setVisibility(View.VISIBLE);
                    alertView.hideAlert();
                } else {
                    alertView.showAlert("暂无颜色选择", R.drawable.bj_alert_history);
                }
            }

            @Override
            public void onFailure(Call<CarColorResponse> call, Throwable t) {
                if (context instanceof BaseActivity) {
                    if (((BaseActivity) context).isFinishingOrDestroyed()) {
                        return;
                    }
                }
                loadingView.setVisibility(View.GONE);
                alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
            }
        });
    }

    /**
     * The map's own iteration order sets the label order, and each label's position is captured so
     * the click handler can compare it with selectedIndex. The caller guarantees at least one key,
     * which the final performClick relies on.
     */
    private void showColorGroups(final Map<String, List<CarColor>> data) {
        yearContainer.removeAllViews();
        int index = 0;
        for (final String year : data.keySet()) {
            final TextView textView = new TextView(context);
            textView.setTag(year);
            textView.setText(String.format("%s款式", year));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bj_selector_car_click));
            textView.setTextColor(context.getResources().getColor(R.color.bj_gray));

            final int position = index;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with keys 2018 and 2019: after setup selectedIndex is 0; tapping
                    // 2019 grays child 0, turns child 1 blue, sets selectedIndex to 1 and loads
                    // the 2019 colors. If selectedIndex points past the children, last is null and
                    // the tap does nothing.
                    TextView last = (TextView) yearContainer.getChildAt(selectedIndex);
                    if (last != null) {
                        last.setTextColor(context.getResources().getColor(R.color.bj_gray));
                        textView.setTextColor(context.getResources().getColor(R.color.bj_blue));

                        selectedIndex = position;
                        adapter.setItems(data.get(year));
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            if (index == 0) {
                params.leftMargin = DensityUtils.dpToPx(5);
            }

            yearContainer.addView(textView, params);
            index++;
        }

        // Simulating a tap on the first label selects it and loads its colors. On the first build
        // child 0 is both last and clicked, so it ends blue.
        yearContainer.getChildAt(0).performClick();
    }

    public void setListener(ColorPickListener listener) {
        this.listener = listener;

    }

    @Override
    public void onClick(View v) {
        if (v == allButton) {
            if (listener != null) {
                // The all choice reports an empty id and value with the generic label, and clears
                // selectedColorId so no cell stays highlighted.
                listener.onColorSelected("", "", "颜色");
            }
            this.selectedColorId = "";
            adapter.notifyDataSetChanged();
            dismiss();
        }
    }

    public interface ColorPickListener {
        void onDismissed();

        void onColorSelected(String id, String value, String name);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        TextView valueView;
        TextView nameView;
        View itemLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);

            valueView = (TextView) itemView.findViewById(R.id.bj_car_color_value);
            nameView = (TextView) itemView.findViewById(R.id.bj_car_color_name);
            itemLayout = itemView.findViewById(R.id.bj_car_color_item_layout);
        }
    }

    public class ColorAdapter extends RecyclerView.Adapter {
        private List<CarColor> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.bj_car_color_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ColorViewHolder) {
                final ColorViewHolder h = (ColorViewHolder) holder;
                final CarColor color = items.get(position);
                h.nameView.setText(color.getName());
                // An empty value leaves colorId 0, a fully transparent fill. A non-empty string
                // that Color.parseColor cannot read throws IllegalArgumentException during
                // binding.
                int colorId = 0;
                if (!TextUtils.isEmpty(color.getValue())) {
                    colorId = Color.parseColor(color.getValue());
                }

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(colorId);
                // The 1px black stroke outlines every swatch, including transparent ones.
                gradientDrawable.setStroke(1, Color.BLACK);
                h.valueView.setBackgroundDrawable(gradientDrawable);

                // TextUtils.equals also treats two nulls as equal, so a color with no id shows as
                // selected while selectedColorId is null.
                if (TextUtils.equals(color.getColorId(), selectedColorId)) {
                    h.itemLayout.setSelected(true);
                } else {
                    h.itemLayout.setSelected(false);
                }

                h.itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is notified before the selection is updated and the popup
                        // dismissed, so isShowing is still true during the call.
                        if (listener != null) {
                            listener.onColorSelected(color.getColorId(), color.getValue(), color.getName());
                        }
                        selectedColorId = color.getColorId();
                        notifyDataSetChanged();
                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies the given list into the adapter's own list and redraws the whole grid.
         */
        private void setItems(List<CarColor> colors) {
            items.clear();
            items.addAll(colors);
            notifyDataSetChanged();
        }
    }

}
