/*
 * Draws one filled circle per colour in a row, each with a light grey hairline outline. The
 * circles are as tall as the view and spaced one radius apart; the view's width does not depend on
 * how many there are.
 */
package cn.branonex.baojia.widget.carconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour swatches (a car type's body colours), one circle a colour, as high as the view.
 */
public class ColorView extends View {

    private final List<Integer> colors = new ArrayList<>();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.LTGRAY);
    }

    public void setData(List<Integer> colors) {
        // Copies the colours into the view's own list. A null list throws from addAll.
        this.colors.clear();
        this.colors.addAll(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One pixel less than half the height keeps the outline ring inside the view.
        float radius = getHeight() / 2f - 1;
        for (int i = 0; i < colors.size(); i++) {
            // Centres are three radii apart, leaving a gap of one radius. For example, height 22
            // gives radius 10 and centres at paddingLeft plus 11, 41 and 71.
            float x = getPaddingLeft() + radius + 1 + i * (radius * 2 + radius);
            fill.setColor(colors.get(i));
            canvas.drawCircle(x, getHeight() / 2f, radius, fill);
            canvas.drawCircle(x, getHeight() / 2f, radius, ring);
        }
    }
}
