/*
 * A list footer that shows a progress row while more data loads and a text hint otherwise, and
 * calls OnLoadMoreListener when a ListView or RecyclerView is scrolled to its end or a tappable
 * hint is tapped. Four flags hold the state: isLoading blocks new triggers until showStatus, reset
 * or setIsRefresh clears it; loadMoreEnabled gates the scroll trigger; tappable gates the click;
 * footerDetached records whether the footer has been taken away. A trigger calls showLoading and
 * the listener, and the caller reports back through showMore, showMessage, showNoMore or reset. A
 * ListView gets the footer removed and re-added; a RecyclerView gets it hidden and shown.
 */
package cn.branonex.baojia.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.support.utils.display.DensityUtils;

public class LoadMoreFooterView extends LinearLayout {
    private Context context;
    private LinearLayout footView;
    private TextView moreTextView;
    private ProgressBar moreProgress;
    private boolean tappable = false;
    private boolean footerDetached = false;
    private ListView listView;
    private RecyclerView recyclerView;
    private boolean isLoading = false;
    private boolean loadMoreEnabled = true;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreFooterView(Context context, int footViewBackground) {
        super(context);
        this.context = context;
        // Inflated with no parent and sized to the full screen width, then hidden until
        // showLoading or showStatus makes it visible.
        footView = ((LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.bj_widget_list_footview, null));
        footView.setLayoutParams(new ViewGroup.LayoutParams(context.getResources()
                .getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footView);
        footView.setVisibility(GONE);
        moreTextView = (TextView) footView.findViewById(R.id.moreTextView);
        moreProgress = (ProgressBar) footView.findViewById(R.id.moreProgress);
        footView.findViewById(R.id.bg).setBackgroundResource(footViewBackground);
        footView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping retries only while tappable is set by the last showStatus.
                if (tappable) {
                    showLoading();
                    if (null != loadMoreListener) {
                        loadMoreListener.onLoadMore();
                    }
                }

            }
        });
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        // setOnScrollListener replaces any scroll listener the ListView already had.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes headers and footers, so this checks that the last row, this
                // footer when attached, is visible and that the list holds at least one row
                // besides headers and footers.
                if (loadMoreEnabled && !isLoading
                        && LoadMoreFooterView.this.listView.getLastVisiblePosition() == LoadMoreFooterView.this.listView
                        .getCount() - 1
                        && LoadMoreFooterView.this.listView.getCount() > LoadMoreFooterView.this.listView
                        .getFooterViewsCount()
                        + LoadMoreFooterView.this.listView
                        .getHeaderViewsCount()) {
                    // 0 is SCROLL_STATE_IDLE, so loading starts only once scrolling stops, not on
                    // every scroll event.
                    if (scrollState == 0) {
                        showLoading();
                        if (null != loadMoreListener) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setListView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // addOnScrollListener adds rather than replaces, so calling this twice registers two
        // listeners.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires when scrolling goes idle (0) and the last attached child is the adapter's
                // last item.
                if (loadMoreEnabled
                        && !isLoading
                        && (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView
                        .getChildCount() - 1)) == recyclerView.getAdapter()
                        .getItemCount() - 1) && newState == 0) {
                    showLoading();
                    if (null != loadMoreListener) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                          int dy) {

            }

        });
    }

    public LoadMoreFooterView(Context context, int footViewBackground,
                              ListView listView) {
        this(context, footViewBackground);
        setListView(listView);
    }

    public void setFootViewBackground(int footViewBackground) {
        footView.setBackgroundResource(footViewBackground);
        footView.setPadding(0, DensityUtils.dp2px(15), 0,
                DensityUtils.dp2px(15));
    }

    public void setOnMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void showLoading() {
        // Set first so scroll events during the load do not trigger it again.
        isLoading = true;
        moreTextView.setText("正在加载更多");
        moreProgress.setVisibility(View.VISIBLE);
        footView.setVisibility(View.VISIBLE);
        // Brings back a removed footer: re-added to a ListView, made visible for a RecyclerView.
        if (footerDetached && null != listView) {
            listView.addFooterView(this);
            footerDetached = false;
        }
        if (footerDetached && null != recyclerView) {
            setVisibility(VISIBLE);
            footerDetached = false;
        }
    }

    public void showStatus(String hint, boolean tappable) {
        // By default, automatic load-more is enabled exactly when the footer is not tappable.
        showStatus(hint, tappable, !tappable);
    }

    public void showStatus(String hint, boolean tappable, boolean loadMoreEnabledChanged) {
        moreTextView.setText(hint);
        moreProgress.setVisibility(View.GONE);
        footView.setVisibility(View.VISIBLE);
        if (footerDetached && null != listView) {
            listView.addFooterView(this);
            footerDetached = false;
        }
        // A disabled footView ignores clicks, in line with the tappable flag.
        if (!tappable) {
            footView.setEnabled(false);
        } else {
            footView.setEnabled(true);
        }
        // Set together with clearing isLoading, which re-arms the scroll trigger whenever
        // loadMoreEnabled ends up true.
        loadMoreEnabled = loadMoreEnabledChanged;
        this.tappable = tappable;
        isLoading = false;
        if (footerDetached && null != recyclerView) {
            footView.setVisibility(VISIBLE);
            footerDetached = false;
        }
    }


    public void showMore(boolean tappable) {
        showStatus("查看更多", tappable);
    }

    /**
     * A hint, tappable for another try when tappable is set.
     */
    public void showMessage(String hint, boolean tappable) {
        showStatus(hint, tappable);
    }

    /**
     * Nothing more to load: the footer goes away.
     */
    public void showNoMore() {
        reset();
    }


    public void reset() {
        // With loadMoreEnabled and tappable both false neither scroll nor click can trigger a load
        // until a later showStatus turns them back on.
        tappable = false;
        loadMoreEnabled = false;
        isLoading = false;
        // footerDetached makes repeated resets harmless: the ListView footer is removed only once.
        if (!footerDetached && null != listView) {
            listView.removeFooterView(this);
            footerDetached = true;
        }
        if (!footerDetached && null != recyclerView) {
            footView.setVisibility(GONE);
            footerDetached = true;
        }
    }


    public void setIsRefresh(boolean isRefresh) {
        // True blocks both scroll triggers just as a running load does; showStatus or reset clears
        // it.
        this.isLoading = isRefresh;
    }
}
