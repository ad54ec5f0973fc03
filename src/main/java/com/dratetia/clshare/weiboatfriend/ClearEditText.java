/*
 * EditText that shows a clear mark in its end slot whenever it holds text; a tap on the mark
 * empties the field. A TextWatcher toggles the mark on every change. onTouchEvent treats a release
 * inside the right padding as a tap on the mark and always passes the event on to EditText.
 */
package com.dratetia.clshare.weiboatfriend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The friend filter's text field: a clear mark shows at its end while it holds text, and a tap on
 * the mark empties it.
 */
public class ClearEditText extends EditText {

    private final Drawable clear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stock system drawable, sized below to the text size so the mark matches the line
        // height.
        clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws nothing without bounds, so they are set once here to a square
        // of the text size.
        clear.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        // Starts hidden, since the field may start empty and the watcher fires only on changes.
        showClear(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each change, so setText("") from a tap hides the mark again through this
                // same path.
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot is replaced; any left, top or bottom drawables from the layout are
        // kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? clear : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width, so a release anywhere over the mark
        // counts, and only while the mark is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event still reaches EditText, so focus and cursor handling work normally after a
        // clear.
        return super.onTouchEvent(event);
    }
}
