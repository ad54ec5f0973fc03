/*
 * Toggles a text between four lines and all of its lines. The unfolded views are kept in a weak
 * set, so views the screen drops are forgotten, and release empties the set.
 */
package cn.branonex.baojia.utils;

import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Folds a review's text to four lines and unfolds it, with its toggle button's word; remembers
 * which texts are unfolded until the screen lets them go.
 */
public class ExpandTextViewUtils {

    private static final int FOLDED_LINES = 4;
    private static final Set<TextView> expanded = Collections.newSetFromMap(new WeakHashMap<TextView, Boolean>());

    public static void toggle(TextView content, TextView button) {
        // remove reports whether the view was unfolded, so one call both tests the state and
        // clears it.
        if (expanded.remove(content)) {
            content.setMaxLines(FOLDED_LINES);
            button.setText("展开");
        } else {
            expanded.add(content);
            content.setMaxLines(Integer.MAX_VALUE);
            button.setText("收起");
        }
    }

    public static void release() {
        expanded.clear();
    }
}
