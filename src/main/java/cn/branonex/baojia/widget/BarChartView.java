/*
 * Draws a fixed-size bar chart straight onto the canvas: grid lines, one bar per label, the label
 * under the base line and the value above the bar. The constructor stores the size, then setData,
 * then initPaints; that order matters because the slot maths in initPaints reads labels.length.
 * onDraw finds the base line and grid step on each pass, and valueToY maps values onto that grid.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import cn.branonex.baojia.R;

import com.dratetia.support.utils.display.DensityUtils;

public class BarChartView extends View {
    private final Context context;
    Paint linePaint;
    Paint axisPaint;
    Paint boldTextPaint;
    Paint barPaint;
    private int[] scaleValues;
    private String[] labels;
    private float[] values;
    /**
     * Horizontal room per label, set once in initPaints from the label count at construction; a
     * later setData does not recompute it.
     */
    private int barSlot;
    private int drawWidth;
    private int startX;
    /**
     * baseY and stepHeight are recomputed in each onDraw, and valueToY reads both.
     */
    private int baseY;
    private int stepHeight;
    private int width;
    private int height;
    private int backgroundColor;

    public BarChartView(Context context, String[] labels, int[] scaleValues, float[] values, int bgColor, int barWidthPx,
                        int barHeightPx) {
        super(context);
        this.context = context;
        this.width = barWidthPx;
        this.height = barHeightPx;
        setData(labels, scaleValues, values, bgColor);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFF313131);

        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(0xFFdcdcdc);

        boldTextPaint = new Paint();
        boldTextPaint.setStyle(Paint.Style.STROKE);
        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setColor(0xFF818181);
        boldTextPaint.setStrokeWidth(3f);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);
        barPaint.setColor(getContext().getResources().getColor(R.color.bj_blue));
        barPaint.setStrokeWidth(3f);

        // Width is split into labels.length + 1 slots with half a slot left at each side, e.g.
        // width 600 with 5 labels gives barSlot 100, drawWidth 500 and startX 50.
        barSlot = width / (labels.length + 1);
        drawWidth = width - barSlot;
        startX = barSlot / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's measure specs and always takes the width and height passed to the
        // constructor.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);
        float bottomPadding = DensityUtils.dp2px(30);
        baseY = (int) (height - bottomPadding);
        // With 4 scale values and baseY 300 each step is 75 px, so lines go at 300, 225, 150 and
        // 75, leaving one step empty at the top.
        stepHeight = baseY / scaleValues.length;

        for (int i = 0; i < scaleValues.length; i++) {
            canvas.drawLine(startX, baseY - stepHeight * i, startX + drawWidth, baseY - stepHeight * i, axisPaint);
        }
        float textSize = DensityUtils.dp2px(12);
        canvas.drawLine(startX, baseY, startX + drawWidth, baseY, axisPaint);
        for (int i = 0; i < labels.length; i++) {
            linePaint.setTextSize(textSize);

            Rect bounds = new Rect();
            linePaint.getTextBounds(labels[i], 0, labels[i].length() - 1, bounds);

            float globalYOffset = -bounds.top + 10;
            float w = linePaint.measureText(labels[i]);
            // Centres the label under slot i; in the example above slot 0 is centred at 50 + 0.5 *
            // 100 = 100.
            canvas.drawText(labels[i], (int) (startX + (i + 0.5) * barSlot - w / 2), globalYOffset + baseY, linePaint);
            // The bar spans 38% to 62% of its slot, so in that example bar 0 runs from x 88 to
            // 112, 24 px wide and centred like its label.
            float leftX = startX + barSlot * (i + 0.38f);
            float topY = valueToY(values[i]);
            float rightX = startX + barSlot * (i + 0.62f);
            float bottomY = baseY;
            canvas.drawRect(leftX, topY, rightX, bottomY, barPaint);

            // Stroke width is cleared while drawing text and put back to 3 at the end of the loop.
            boldTextPaint.setStrokeWidth(0);
            boldTextPaint.setFakeBoldText(true);
            boldTextPaint.setTextSize(textSize);
            Rect boundsValue = new Rect();
            boldTextPaint.getTextBounds("" + values[i], 0, ("" + values[i]).length() - 1, boundsValue);
            globalYOffset = -bounds.top;
            w = boldTextPaint.measureText(labels[i]);
            canvas.drawText("" + values[i], (int) (startX + (i + 0.5) * barSlot - w / 3), valueToY(values[i]) - globalYOffset, boldTextPaint);
            boldTextPaint.setStrokeWidth(3f);
        }
    }


    public void setData(String[] labels, int[] scaleValues, float[] values, int backgroundColor) {
        this.labels = labels;
        this.scaleValues = scaleValues;
        this.values = values;
        this.backgroundColor = backgroundColor;
    }

    private float valueToY(float value) {
        // One grid step stands for scaleValues[1] - scaleValues[0]; e.g. scale {0, 50, 100, 150},
        // baseY 300, stepHeight 75 and value 75 give 300 - 75 / 50 * 75 = 187.5. Needs at least
        // two scale values.
        float f = baseY - (value - scaleValues[0]) / (scaleValues[1] - scaleValues[0]) * stepHeight;
        return f;
    }
}
