/*
 * Draws a horizontal bar filled in proportion to progress over max. When text is set, a band the
 * height of the text plus padding is added above the bar. A label box in the progress color then
 * rides at the end of the fill and covers both the band and the bar, with the text centered inside
 * it. Colors, text, size, progress and max come from styled attributes, and the setters change
 * them later and redraw. onMeasure stores the view's size in viewWidth and viewHeight, and onDraw
 * reads them in the text path.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dratetia.libraries.clforum.R;

public class TextProgressBar extends View {

    /**
     * 进度条完成色，文本默认色 默认白色
     */
    private int progressColor;
    private int textColor;
    /**
     * 文本内容
     */
    private String text;

    /**
     * 字体大小
     */
    private float textSize;

    /**
     * 上下左右的padding值
     */
    private float padding;

    /**
     * 最大值和当前进度
     */
    private int max, progress;

    private Paint textPaint, progressPaint;

    private Rect textBounds = new Rect();
    private Rect progressRect = new Rect();
    private int viewHeight;
    private int viewWidth;
    /**
     * 文字的基准线
     */
    Paint.FontMetricsInt fontMetrics;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults are white for both colors, progress 0, max 100, and 10sp (converted to pixels)
        // for both text size and padding. The attributes must be read before initPaints, which
        // uses them. The text bounds are measured afterwards because they need textPaint.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.clforum_TextProgressBar, defStyle, 0);
        progressColor = a.getColor(R.styleable.clforum_TextProgressBar_progressColor, Color.WHITE);
        textColor = a.getColor(R.styleable.clforum_TextProgressBar_textColor, Color.WHITE);
        text = a.getString(R.styleable.clforum_TextProgressBar_text);
        progress = a.getInteger(R.styleable.clforum_TextProgressBar_progress, 0);
        max = a.getInteger(R.styleable.clforum_TextProgressBar_max, 100);
        textSize = a.getDimensionPixelSize(R.styleable.clforum_TextProgressBar_textSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        padding = a.getDimensionPixelSize(R.styleable.clforum_TextProgressBar_padding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        a.recycle();

        initPaints();

        if (text != null) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
        // Read once here at the constructor's text size. setTextSize does not read it again.
        fontMetrics = textPaint.getFontMetricsInt();
    }

    public void setProgress(int progress) {
        // Stored as given, with no clamping to the range 0..max.
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        if (text != null) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
        invalidate();
        // requestLayout is needed because the measured height depends on the text bounds.
        requestLayout();
    }

    public void setProgressColor(int color) {
        // Changes the paint only. The progressColor field keeps its value from the attributes.
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes a pixel size and measures the text bounds again. It calls no requestLayout, so the
     * added height changes only at the next layout pass.
     */
    public void setTextSize(int color) {
        textPaint.setTextSize(color);
        if (text != null) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
        invalidate();
    }

    public void setPadding(float padding) {
        // Padding also affects the measured height, but this setter only redraws.
        this.padding = padding;
        invalidate();
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            // 计算文字区域并绘制进度条
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int top = (int) (textBounds.bottom - textBounds.top + padding);
            int textLength = (int) (textBounds.right - textBounds.left + padding * 2);
            // The fill runs over the width left after the label box, so at progress equal to max
            // the box ends at the right edge. Example: viewWidth 300, textLength 60, progress 50,
            // max 100 gives pg = 240 * 50 / 100 = 120.
            float pg = (viewWidth - textLength) * progress / (max * 1.0f);

            progressRect.left = 0;
            progressRect.top = top;
            progressRect.right = (int) pg;
            progressRect.bottom = viewHeight;
            canvas.drawRect(progressRect, progressPaint);

            // Here top minus padding is the text height h, so the baseline is padding + (h -
            // (metrics.bottom + metrics.top)) / 2. That centers the glyphs vertically in the band
            // running from padding to top.
            int baseline = (int) (padding + (top - padding - fontMetrics.bottom - fontMetrics.top) / 2);

            // 绘制文字背景框
            progressRect.left = (int) pg;
            // Unlike the bar, the box starts at y 0 and runs the full height, so it covers the
            // label band and the bar at the end of the fill.
            progressRect.top = 0;
            progressRect.right = (int) (pg + textLength);
            progressRect.bottom = getHeight();
            canvas.drawRect(progressRect, progressPaint);

            // 绘制文本
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The text's x position comes from the box, so the label moves with the progress.
            canvas.drawText(text, progressRect.centerX(), baseline, textPaint);
        } else {
            // Without text, the bar fills the whole height. Example: width 200, progress 25, max
            // 100 gives 50 px.
            int progressWidth = (int) (getWidth() * progress / (max * 1.0f));

            // 绘制进度条
            progressRect.left = 0;
            progressRect.top = 0;
            progressRect.right = progressWidth;
            progressRect.bottom = getHeight();
            canvas.drawRect(progressRect, progressPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used whatever the mode, so wrap_content gets the full size the parent
        // offers.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Adds the label height to the given size. textBounds holds the last measured text, so a
        // null text set through setText still adds the old bounds.
        int top = (int) (textBounds.bottom - textBounds.top + padding);
        measuredHeight += top;
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Stored for onDraw, which uses them for the bar and the label position when text is set.
        viewWidth = measuredWidth;
        viewHeight = measuredHeight;
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
    }
}
