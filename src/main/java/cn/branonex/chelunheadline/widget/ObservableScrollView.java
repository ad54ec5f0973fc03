package cn.branonex.chelunheadline.widget;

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

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener == null) {
			return;
		}
		if (flinging) {
			// The listener fires once per fling, when movement drops below 2 px or y reaches 0 or
			// the measured height, and the flag is then cleared.
			if (Math.abs(y - oldy) < 2 || y >= getMeasuredHeight() || y == 0) {
				listener.onScrolled(this, x, y, oldx, oldy);
				flinging = false;
			}
		}
	}
	
}
