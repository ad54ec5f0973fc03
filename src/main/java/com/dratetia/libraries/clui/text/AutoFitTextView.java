/*
 * Keeps the text on one line within the view's width by shrinking the text size in steps of one
 * pixel, from the size set at construction down to no less than a third of it. A refit runs when
 * the width changes and on every text change, and always starts again from the largest size, so
 * shorter text grows back.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to a third of the size set, until it fits its width on
 * one line.
 */
public class AutoFitTextView extends TextView {

    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout attributes becomes the ceiling for every refit.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    private void refitText(String text, int width) {
        // onTextChanged runs from the TextView constructor, before maxTextSize is known
        if (width <= 0 || maxTextSize <= 0) {
            return;
        }
        // Only the width between the compound paddings, which include any compound drawables, is
        // available to the text.
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float size = maxTextSize;
        float minSize = maxTextSize / 3;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // With maxTextSize 30 the floor is 10; a text measuring 300 px in 200 px of space drops to
        // about 20, or stops at 10 if it still does not fit.
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // setTextSize triggers a new layout, so it is called only when the size actually differs.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
