/*
 * Footer row with a text label and a progress bar that triggers "load more" for a ListView or a
 * RecyclerView. When scrolling stops with the last item visible, autoLoad is on and no load is
 * running, it enters the loading state and calls the listener. Tapping the footer does the same
 * whenever loadEnabled is set. The host ends a load with setFooterState, setFooterText or
 * showViewMore, and calls removeFooter to take the footer away. The attached flag is true only
 * after removeFooter, and a later state call clears it when it shows the footer again.
 */
package com.dratetia.libraries.clui.adapter.widget;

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

import com.dratetia.libraries.clui.R;

/**
 * <p>
 * ListView滚动到底部时触发加载更多view
 * </p>
 */
@SuppressWarnings({"deprecation", "unused"})
public class LoadMoreView extends LinearLayout {

    private Context context;
    private LinearLayout footer;
    private TextView text;
    private ProgressBar progress;

    private boolean loadEnabled = false;
    private boolean attached = false;  //　是否可以出现
    private boolean loading = false;  // 是否正在加载中

    private ListView listView;
    private RecyclerView recyclerView;
    private OnMoreListener moreListener;
    private boolean autoLoad = true;

    public LoadMoreView(Context context, int color) {
        super(context);
        this.context = context;
        // The footer is inflated with no parent, and its width is then fixed to the screen width
        // in pixels.
        footer = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.clui_widget_list_y_foot_view, null);
        footer.setLayoutParams(new ViewGroup.LayoutParams(this.context.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.addView(footer);
        // The footer stays hidden until startLoading or a state call shows it.
        footer.setVisibility(GONE);
        text = (TextView) footer.findViewById(R.id.clui_moreTextView);
        progress = (ProgressBar) footer.findViewById(R.id.clui_moreProgress);

        View bg = footer.findViewById(R.id.clui_bg);
        // The color argument is used as a resource id, not as a color value.
        bg.setBackgroundResource(color);

        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the last state call enabled loading.
                if (loadEnabled) {
                    startLoading();
                    if (moreListener != null) {
                        moreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (autoLoad) {
                    if (loading) {
                        return;
                    }
                    // Fires only when the last visible position is the last row, the list has more
                    // rows than headers plus footers, and the scroll is idle. Example: with one
                    // header and one footer, a count of 2 never triggers.
                    if (LoadMoreView.this.listView.getLastVisiblePosition() == LoadMoreView.this.listView.getCount() - 1 &&
                            LoadMoreView.this.listView.getCount() > (LoadMoreView.this.listView.getFooterViewsCount() + LoadMoreView.this.listView.getHeaderViewsCount())
                            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        startLoading();
                        if (moreListener != null)
                            moreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setListView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //当滑动到底部
                if (autoLoad) {
                    if (loading) {
                        return;
                    }
                    // Compares the adapter position of the last laid-out child with the final
                    // adapter position, and only once the scroll has stopped.
                    if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1))
                            == recyclerView.getAdapter().getItemCount() -
                            1
                            && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        startLoading();
                        if (moreListener != null) {
                            moreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    // Only the RecyclerView variant has a convenience constructor; a ListView must be attached
    // with setListView.
    public LoadMoreView(Context context, int color, RecyclerView listView) {
        this(context, color);
        setListView(listView);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        this.moreListener = listener;
    }

    // Setting loading blocks both scroll triggers until a state call or removeFooter clears it.
    public void startLoading() {
        loading = true;
        text.setText("正在加载更多");
        progress.setVisibility(VISIBLE);
        footer.setVisibility(VISIBLE);
        // After removeFooter, a ListView footer is re-added here and a RecyclerView footer is made
        // visible again.
        if (attached && listView != null) {
            listView.addFooterView(LoadMoreView.this);
            attached = false;
        }
        if (attached && recyclerView != null) {
            setVisibility(VISIBLE);
            attached = false;
        }
    }

    public void setFooterText(String text, boolean enabled) {
        // An enabled footer turns auto-load off, so the user must tap. A disabled footer is
        // neither tappable nor auto-loading, because its autoLoad is enabled's negation only when
        // enabled is true.
        setFooterState(text, enabled, !enabled);
    }

    // Ends any load: hides the progress bar, shows the text, and sets the tap and scroll triggers.
    // Clearing loading at the end re-arms the scroll listeners.
    public void setFooterState(String txt, boolean enabled, boolean autoLoad) {
        this.text.setText(txt);
        progress.setVisibility(View.GONE);
        footer.setVisibility(VISIBLE);

        if (attached && listView != null) {
            listView.addFooterView(LoadMoreView.this);
            attached = false;
        }

        if (!enabled) {
            this.footer.setEnabled(false);
        } else {
            this.footer.setEnabled(true);
        }
        this.autoLoad = autoLoad;
        this.loadEnabled = enabled;
        this.loading = false;

        if (attached && recyclerView != null) {
            footer.setVisibility(VISIBLE);
            attached = false;
        }
    }

    public void showViewMore(boolean loadEnabled) {
        setFooterText("查看更多", loadEnabled);
    }

    // Turns off every trigger. For a ListView it removes the footer view; for a RecyclerView it
    // only hides the inner footer. The !attached guards make repeated calls do nothing until the
    // footer is shown again.
    public void removeFooter() {
        loadEnabled = false;
        autoLoad = false;
        loading = false;
        if (!attached && listView != null) {
            listView.removeFooterView(this);
            attached = true;
        }
        if (!attached && recyclerView != null) {
            footer.setVisibility(GONE);
            attached = true;
        }
    }

    public interface OnMoreListener {
        void onLoadMore();
    }

    // Returns true after removeFooter and false once a later call has reshown the footer.
    public boolean isAttached() {
        return attached;
    }
}
