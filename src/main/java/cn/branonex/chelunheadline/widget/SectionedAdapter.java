/*
 * Base adapter for a sectioned list where subclasses supply the section index, item views and page
 * loading. getView builds each row through createItemView, starts loading the next page when the
 * last row is built while hasMore is set, and then binds the row with a flag telling whether it
 * opens its section. Scroll callbacks are forwarded to AmazingListView so it can refresh its
 * header.
 */
package cn.branonex.chelunheadline.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 分表式Adapter
 */
public abstract class SectionedAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer {

	public static final String TAG = SectionedAdapter.class.getSimpleName();
	AdapterHost host;
	
	public interface AdapterHost {
	}

	void setHost(AdapterHost host) {
		this.host = host;
	}

	public static final int ROW_TYPE_FIRST = 2;
	public static final int ROW_TYPE_NORMAL = 1;
	public static final int ROW_TYPE_INVALID = 0;
	/**
	 * page is the last loaded page number; getView asks loadPage for page + 1, so subclasses must
	 * advance page and clear hasMore themselves.
	 */
	int page=1, pageSize = 1;
	boolean hasMore = false;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).updateHeaderView(firstVisibleItem);
		}
	}

	/**
	 * Returns ROW_TYPE_FIRST for the row just before the next section's start, i.e. the last row
	 * of its section. With sections starting at 0 and 3, position 2 gives section 0, next = 3, and
	 * 2 == 3 - 1. A next value of -1 yields NORMAL.
	 */
	public int getRowType(int position) {
		if (position < 0 || getCount() == 0) {
			return ROW_TYPE_INVALID;
		}
		int type;
		int section = getSectionForPosition(position);
		int next = getPositionForSection(section + 1);
		if (next != -1 && position == next - 1) {
			type = ROW_TYPE_FIRST;
		} else {
			type = ROW_TYPE_NORMAL;
		}
		return type;
	}
	
	public abstract View createItemView(int position, View convertView, ViewGroup parent);

	public abstract void bindSectionView(View convertView, int sectionNom, int position);

	protected abstract void loadPage(int page);
	
	protected abstract void bindItemView(View convertView, int position, boolean isFirst);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view  = createItemView(position, convertView, parent);
		if (position == getCount() - 1 && hasMore) {
			loadPage(page + 1);
		}
		// pos is the first position of this row's section, so isFirst is true only for that row.
		int pos = getPositionForSection(getSectionForPosition(position));
		bindItemView(view, position, pos == position);
		return view;
	}

}
