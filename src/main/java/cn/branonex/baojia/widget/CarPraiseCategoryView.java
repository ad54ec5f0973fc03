/*
 * Styles a category chip by rating through three calls. setNoData gives the gray outlined unrated
 * look, setDataIn a chip filled in the rating colour with white text, and setCommonBackground an
 * outline in the rating colour that fills when selected. All three build 3dp rounded shapes with a
 * 1dp stroke in the same colour as the rating.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratetia.support.utils.display.DensityUtils;

/**
 * A review category chip: green for good (1), red for bad (-1), gray for neither. While posting it
 * is filled in the colour of its rating (outlined gray when unrated); in the lists it is outlined
 * in its colour and filled when selected.
 */
public class CarPraiseCategoryView extends TextView {

    private static final int GOOD = 0xff3cc144;
    private static final int BAD = 0xfff82d2d;
    private static final int NONE = 0xffb5b5b5;

    public CarPraiseCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoData() {
        setBackground(shape(NONE, false));
        setTextColor(NONE);
    }

    public void setDataIn(int good) {
        setBackground(shape(color(good), true));
        setTextColor(Color.WHITE);
    }

    public void setCommonBackground(int good) {
        int color = color(good);
        StateListDrawable background = new StateListDrawable();
        // A state list takes the first entry that matches, and the empty state set matches
        // anything, so the selected shape must come first.
        background.addState(new int[]{android.R.attr.state_selected}, shape(color, true));
        background.addState(new int[0], shape(color, false));
        setBackground(background);
        // The text is white on the filled selected chip and in the rating colour otherwise.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, color}));
    }

    private static int color(int good) {
        // Any rating other than 1 or -1, 0 included, is gray.
        return good == 1 ? GOOD : good == -1 ? BAD : NONE;
    }

    private static GradientDrawable shape(int color, boolean filled) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DensityUtils.dp2px(3));
        shape.setStroke(DensityUtils.dp2px(1), color);
        shape.setColor(filled ? color : Color.WHITE);
        return shape;
    }
}
