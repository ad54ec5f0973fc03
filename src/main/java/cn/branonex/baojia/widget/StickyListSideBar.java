/*
 * Draws the letters top to bottom in equal cells and turns the height of a touch into one of them.
 * The LetterIndexer maps that letter to a list position for ListView.setSelection. Touches are
 * taken even when no list or indexer is set, but then nothing scrolls.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letter bar beside an A-Z list: touching a letter scrolls the list to that letter's section.
 */
public class StickyListSideBar extends View {

    /** Finds the list position of a letter's section; -1 when the list has none. */
    public interface LetterIndexer {
        int getPositionForLetter(char letter);
    }

    /**
     * Defaults to A to Z. setSideData replaces it with a copy, so later changes to the caller's
     * list don't show.
     */
    private List<String> letters = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private LetterIndexer indexer;

    public StickyListSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3A8EE8);
        paint.setTextSize(DensityUtils.dp2px(11f));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView, LetterIndexer indexer) {
        this.listView = listView;
        this.indexer = indexer;
    }

    /**
     * The letters shown, in order.
     */
    public void setSideData(List<String> letters) {
        this.letters = new ArrayList<>(letters);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Math.max avoids dividing by zero when the list is empty.
        float cell = (float) getHeight() / Math.max(1, letters.size());
        for (int i = 0; i < letters.size(); i++) {
            // The baseline sits at the cell's top plus half of (cell + text size), which roughly
            // centres the text. For example, a 20 px cell and 14 px text give a baseline 17 px
            // into the cell.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the gesture isn't claimed when there is nothing to hit or no height
        // yet.
        if (letters.isEmpty() || getHeight() == 0) {
            return false;
        }
        // For example, with a height of 520 px and 26 letters, y 260 gives index 13, "N". The
        // clamp catches touches dragged above or below the view.
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        if (listView != null && indexer != null) {
            // Only the first char of each entry is looked up. A negative position leaves the list
            // where it is.
            int position = indexer.getPositionForLetter(letters.get(index).charAt(0));
            if (position >= 0) {
                listView.setSelection(position);
            }
        }
        return true;
    }
}
