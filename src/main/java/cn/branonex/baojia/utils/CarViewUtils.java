/*
 * Builds the text views of the condition bar and drawer with one look (14sp centred text, coloured
 * by selection state) and marks the chosen one. Callers add a divider after each item, and
 * selectItem relies on that layout by stepping over every other child.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.support.utils.display.DensityUtils;

/**
 * The condition views of the car lists: tabs of the condition bar, rows of the condition drawer
 * and the dividers between them. Each view is followed by a divider in its parent, so the item
 * of index i is the child 2 * i.
 */
public class CarViewUtils {

    /**
     * A tab of the horizontal condition bar.
     */
    public static TextView createConditionItem(Context context, String label, View.OnClickListener listener) {
        TextView view = createText(context, label, listener);
        // Each tab fills the bar's height and is as wide as its label plus padding.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPadding(DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f), 0);
        return view;
    }

    /**
     * A row of the condition drawer.
     */
    public static TextView createMoreConditionItem(Context context, String label, View.OnClickListener listener) {
        TextView view = createText(context, label, listener);
        // Each drawer row spans the full width at a fixed height of 44dp.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44f)));
        view.setPadding(DensityUtils.dp2px(15f), 0, DensityUtils.dp2px(15f), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    public static View createDivider(Context context) {
        View divider = new View(context);
        // As built, the divider is one pixel in each direction.
        divider.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        divider.setBackgroundResource(R.color.bj_divider);
        return divider;
    }

    /**
     * Marks the item of the index selected and the others not.
     */
    public static void selectItem(ViewGroup parent, int index) {
        // Only even children are items, so index 1 selects child 2 and the dividers are never
        // touched. An index past the end leaves every item unselected.
        for (int i = 0; i < parent.getChildCount(); i += 2) {
            parent.getChildAt(i).setSelected(i == index * 2);
        }
    }

    private static TextView createText(Context context, String label, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        // The colour state list follows setSelected, so selectItem changes the text colour as
        // well.
        view.setTextColor(context.getResources().getColorStateList(R.color.bj_selector_condition_text));
        view.setOnClickListener(listener);
        return view;
    }
}
