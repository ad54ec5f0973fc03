/*
 * A translucent layer whose own click closes it. show adds a bar with two choices placed under an
 * anchor. Picking a choice reports 1, -1 or 0 to the RatingTipListener and then closes the layer.
 * Closing only calls the listener given to setClickListener; dismiss hides the layer and removes
 * the bars.
 */
package cn.branonex.baojia.widget.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.support.utils.display.DensityUtils;

/**
 * A window-wide layer that offers "好评" (good, 1) and "差评" (bad, -1) under a review category;
 * choosing the category's current rating again clears it (0). Any tap closes the layer through
 * the click listener.
 */
public class RatingTipPopup extends FrameLayout {

    public interface RatingTipListener {
        void onRatingSelected(int type);
    }

    /**
     * Must be non-null, since the choices call it without a check.
     */
    private final RatingTipListener listener;
    private OnClickListener clickListener;

    public RatingTipPopup(Context context, RatingTipListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(0x55000000);
        // Taps on the dimmed area close the layer. A later setOnClickListener would replace this
        // listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /** Shows the choices under the anchor, the current rating (1, -1 or 0) filled. */
    public void show(Rect anchor, int currentRating) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(choice("好评", 1, 0xff3cc144, currentRating));
        bar.addView(choice("差评", -1, 0xfff82d2d, currentRating));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These are margins inside this layer, so the anchor must be in the layer's coordinates.
        // Each call to show adds another bar.
        params.leftMargin = anchor.left;
        params.topMargin = anchor.bottom;
        addView(bar, params);
    }

    private TextView choice(String word, final int type, int color, final int currentRating) {
        TextView choice = new TextView(getContext());
        choice.setText(word);
        choice.setGravity(Gravity.CENTER);
        // The current choice is drawn inverted, as white text on its colour.
        choice.setTextColor(type == currentRating ? Color.WHITE : color);
        choice.setBackgroundColor(type == currentRating ? color : Color.WHITE);
        choice.setPadding(DensityUtils.dp2px(16), DensityUtils.dp2px(8), DensityUtils.dp2px(16), DensityUtils.dp2px(8));
        choice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the current rating clears it. For example, with current rating 1, "好评"
                // sends 0 and "差评" sends -1.
                listener.onRatingSelected(type == currentRating ? 0 : type);
                // The choice consumes its own tap, so the layer's listener never sees it and close
                // is called here.
                close();
            }
        });
        return choice;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void close() {
        // With no listener set, nothing happens and the layer stays visible.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void dismiss() {
        // Hides the layer and removes every bar that show added.
        setVisibility(GONE);
        removeAllViews();
    }
}
