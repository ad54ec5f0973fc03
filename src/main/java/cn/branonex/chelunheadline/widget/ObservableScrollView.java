package cn.branonex.chelunheadline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可以观察滚动状态的HorizontalScrollView
 *
 */
public class ObservableScrollView extends HorizontalScrollView {

	/**
	 * ScrollView滚动状态监听器
	 * 
	 */
	public static interface OnScrolledListener {
		public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private OnScrolledListener listener;
	
	public void setScrollViewListener(OnScrolledListener listener) {
		this.listener = listener;
	}

	private boolean flinging;

	/**
	 * The flag is set after super.fling so the next onScrollChanged reports the end of this fling.
	 */
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		flinging = true;
	}

	protected ObservableScrollView() {
		super(null);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener == null) {
			return;
		}
		if (flinging) {
			// The listener fires once per fling, when movement drops below 2 px or x reaches 0 or
			// the end of the scroll range, and the flag is then cleared.
			int maxX = getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight())) : 0;
			if (Math.abs(x - oldx) < 2 || x >= maxX || x == 0) {
				listener.onScrolled(this, x, y, oldx, oldy);
				flinging = false;
			}
		}
	}
	
}
