package cn.branonex.chelunheadline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that calls its listener once per fling, when the fling's scroll offset
 * settles, rather than on every scroll step.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	/** 主要是用在用户手指离开后，ColumnHorizontalScrollView还在继续滑动时，我们会使用到 */
	private boolean flinging;

	private ScrollViewListener listener = null;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		listener = scrollViewListener;
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
		// Set after the base fling starts, so only scroll changes from a fling, not plain drags,
		// can reach the listener.
		flinging = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (listener != null && flinging) {
			int dx = Math.abs(l - oldl);
			// The fling counts as finished when the horizontal offset moved less than 2px in one
			// step, reached the end of the strip, or is back at 0. The listener fires once and the
			// flag is cleared.
			if ((dx < 2) || (l >= computeHorizontalScrollRange() - getWidth()) || (l == 0)) {
				listener.onScrolled(this, l, t, oldl, oldt);
				flinging = false;
			}
		}
	}

	/**
	 * 当发生滑动时的监听接口
	 */
	public interface ScrollViewListener {
		void onScrolled(ColumnHorizontalScrollView who, int l, int t,
				int oldl, int oldt);
	}

}
