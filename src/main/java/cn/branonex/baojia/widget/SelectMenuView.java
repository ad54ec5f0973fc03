/*
 * Horizontal menu bar of equally wide items, each a text plus an open/close icon, split by thin
 * dividers. Clicking an item toggles only that item's selected state, and the listener receives
 * the clicked view, the item's index in the array given to setMenuItems and its new state. The
 * text views are kept in a list so setItemText can relabel items later; that list is dropped on
 * detach.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMenuView extends LinearLayout {
    private Context context;
    private LinearLayout optionGroup;
    private List<TextView> textViews;
    private View selectedView;
    private OnMenuSelectListener menuSelectListener;

    public interface OnMenuSelectListener {
        void onMenuItemSelected(View view, int index, boolean isSelected);
    }

    public SelectMenuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SelectMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.bj_widget_select_menu_view, null);
        optionGroup = (LinearLayout) v.findViewById(R.id.radioGroup);
        // The inflated layout is the only child; items go into its radioGroup container.
        addView(v);
    }

    public void setMenuItems(String[] menuItems) {
        if (menuItems == null || menuItems.length == 0) {
            return;
        }

        // Each call appends to any items already present; an empty entry that is not last adds no
        // item but still leaves its divider, so two dividers end up side by side.
        for (int i = 0; i < menuItems.length; i++) {
            // The listener gets i, while textViews counts only created items: for {"A", "", "B"}
            // item B reports index 2, but setItemText(1, ...) relabels it.
            View v = createItemView(menuItems[i], i);
            if (v != null) {
                optionGroup.addView(v);
            }

            if (i != menuItems.length - 1) {
                optionGroup.addView(createDivider());
            }
        }
    }

    private View createItemView(String menuItem, final int position) {
        if (TextUtils.isEmpty(menuItem)) {
            return null;
        }

        LinearLayout rl = new LinearLayout(context);
        // Zero width with weight 1 shares the row evenly among all items.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        rl.setLayoutParams(params);
        rl.setGravity(Gravity.CENTER);
        rl.setOrientation(HORIZONTAL);
        rl.setClickable(true);
        rl.setBackgroundResource(R.drawable.bj_selector_shape_radiobtn);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the row's own selected flag; selectedView only records the last
                // row switched on, or null after one is switched off.
                if (v.isSelected()) {
                    v.setSelected(false);
                    selectedView = null;
                } else {
                    v.setSelected(true);
                    selectedView = v;
                }

                if (menuSelectListener != null) {
                    menuSelectListener.onMenuItemSelected(v, position, v.isSelected());
                }
            }
        });

        TextView textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DensityUtils.dp2px(5);
        textView.setLayoutParams(layoutParams);
        int padding = DensityUtils.dp2px(10);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextAppearance(context, R.style.bj_selectmeutext);
        textView.setText(menuItem);
        textView.setMaxEms(6);
        textView.setSingleLine();
        // Text and icon copy the row's state, so their selectors follow the row's selected flag.
        textView.setDuplicateParentStateEnabled(true);
        if (textViews == null) {
            textViews = new ArrayList<TextView>();
        }
        textViews.add(textView);

        ImageView iconImage = new ImageView(context);
        iconImage.setImageResource(R.drawable.bj_selector_select_menu_open_close);
        iconImage.setDuplicateParentStateEnabled(true);

        rl.addView(textView);
        rl.addView(iconImage);
        return rl;
    }

    private View createDivider() {
        View v = new View(getContext());
        // 1 px wide and the full height of the row.
        LayoutParams params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        v.setBackgroundColor(getResources().getColor(R.color.bj_divider));
        return v;
    }

    public void setItemText(int index, String text) {
        if (textViews == null || TextUtils.isEmpty(text)) {
            return;
        }

        if (index >= 0 && index < textViews.size()) {
            TextView textView = textViews.get(index);
            textView.setText(text);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach setItemText does nothing, because the list is gone while the item views
        // stay in the layout.
        if (textViews != null) {
            textViews.clear();
            textViews = null;
        }
    }

    public void setOnMenuSelectListener(OnMenuSelectListener l) {
        this.menuSelectListener = l;
    }
}
