/*
 * Base for pull-to-refresh list screens whose adapter is a HeaderFooterAdapter built by the
 * subclass. The first onCreateView inflates the list layout and wires it up in order: onPreInit,
 * getAdapter, the layout manager, a load-more footer binder if the adapter lacks one, the pull
 * handler, then onContentReady. Pulling down calls onRefresh, and the footer's more listener calls
 * onLoadMore. The subclass answers by passing each page to setItems or updateItems and by calling
 * the show methods, which drive the adapter, the footer and the tip view.
 */
package com.dratetia.libraries.clforum.widget.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.widget.LoadingDataTipsView;
import cn.branonex.chelunheadline.utils.ptr.DratetiaPtrRefresh;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.multitype.ItemTypeNotFoundException;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.util.helper.CollectionUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseAdapterListFragment<A extends HeaderFooterAdapter> extends Fragment {
    public static final String TAG = null;
    protected RecyclerView recyclerView;
    private ViewGroup rootView;
    private LoadingDataTipsView tipsView;

    private A adapter;

    /**
     * Created only in initViews, and only when the adapter had no ListItemType binding. Every
     * footer method below goes through it.
     */
    private LoadMoreView loadMoreHelper;
    private ListBinder footerContainer;
    private DratetiaPtrRefresh refreshView;

    private RecyclerView.LayoutManager layoutManager;

    public BaseAdapterListFragment() {
        super();
        // Default layout manager, returned by getLayoutManager unless a subclass overrides that
        // method.
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view tree is kept across onCreateView calls, so initViews and onContentReady run
        // once per fragment instance.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.clforum_fragment_list, null);
            initViews(savedInstanceState);
        }
        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        // onPreInit runs before getAdapter, so a subclass can set up any fields its adapter needs.
        onPreInit();
        adapter = getAdapter();
        // A subclass that returns null stops view creation here with a NullPointerException.
        if (adapter == null) {
            throw new NullPointerException("the adapter can not be null");
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mutiRecyclerView);
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // getTypeIndex throws when no binder is registered for the footer type. Only then are the
        // ListBinder and LoadMoreView created and tied together, so an adapter that brings its own
        // footer binding keeps it.
        try {
            adapter.getTypeIndex(ListItemType.class);
        } catch (ItemTypeNotFoundException e) {
            // 如果没有中注册ListItemType
            footerContainer = new ListBinder();
            adapter.register(ListItemType.class, footerContainer);

            loadMoreHelper = new LoadMoreView(getActivity(), R.drawable.clforum_selector_list_item_white_gray, recyclerView);
            loadMoreHelper.setOnMoreListener(new LoadMoreView.OnMoreListener() {
                @Override
                public void onLoadMore() {
                    BaseAdapterListFragment.this.onLoadMore();
                }
            });
            footerContainer.setLoadMoreView(loadMoreHelper);
        }

        refreshView = (DratetiaPtrRefresh) rootView.findViewById(R.id.clMulti_main_ptr_frame);
        tipsView = (LoadingDataTipsView) rootView.findViewById(R.id.alertview);
        // A pull can start only when the content cannot be pulled down any further, which is the
        // library's default check. onRefresh runs once the refresh begins.
        refreshView.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
        // Horizontal drags are not treated as pulls, so sideways swipes inside the content keep
        // working.
        refreshView.disableWhenHorizontalMove(true);
        // The adapter is attached before onContentReady, so the subclass can load data into it
        // right away.
        recyclerView.setAdapter(adapter);
        onContentReady(savedInstanceState);
    }

    protected void onPreInit() {
    }

    public abstract A getAdapter();
    public abstract void onContentReady(Bundle savedInstanceState);
    public abstract void onRefresh();
    public abstract void onLoadMore();

    public void refreshComplete() {
        refreshView.refreshComplete();
    }

    public void finishLoadMore() {
        loadMoreHelper.showViewMore(true);
    }

    public void onLoadMoreFailed() {
        loadMoreHelper.setFooterText("没有更多了", false);
    }

    public void resetLoadMore() {
        loadMoreHelper.showViewMore(true);
    }

    public void setHasLoadMore(boolean hasFooter) {
        adapter.setShowFooter(hasFooter);
    }

    /**
     * An empty page keeps the current rows, but the refresh indicator is ended either way.
     */
    public void setItems(ItemList list) {
        if (CollectionUtils.isNotEmpty(list)) {
            adapter.replaceItems(list);
        }
        refreshComplete();
    }

    /**
     * Compares total with this page's size only, and unlike setItems it does not end the refresh
     * indicator. With a page of 20 and total 50, 50 > 20 calls onLoadMoreFailed, and the footer
     * shows its fixed text with the false flag. With total 20, resetLoadMore and finishLoadMore
     * both show the more view. An empty page only calls finishLoadMore and leaves the rows as they
     * are.
     */
    public void updateItems(ItemList list, boolean isRefresh, int total) {
        if (CollectionUtils.isNotEmpty(list)) {
            if (isRefresh) {
                adapter.replaceItems(list);
            } else {
                adapter.appendItems(list);
            }

            if (total > list.size()) {
                onLoadMoreFailed();
            } else {
                resetLoadMore();
                finishLoadMore();
            }
        } else {
            finishLoadMore();
        }
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Called once a page has come in (every caller does so after its answer): the tip over the
     * list goes.
     */
    protected void showLoading() {
        tipsView.hide();
    }

    /**
     * Does nothing when iconRes is 0 or negative.
     */
    protected void showTip(int iconRes, String content) {
        if (iconRes > 0) {
            tipsView.showTip(content, iconRes);
        }
    }

    protected void showError(String content) {
        tipsView.showText(content);
    }

    /**
     * Empty text brings up the tip view's own empty state; any other text is shown with the
     * history icon.
     */
    protected void showEmptyState(String content) {
        if (TextUtils.isEmpty(content)) {
            tipsView.showEmpty();
        } else {
            showTip(R.drawable.clforum_alert_history, content);
        }
    }

    /**
     * On a refresh the message goes over the list as an empty state; on a later page it goes into
     * the footer.
     */
    protected void showResult(boolean isRefresh, String footerTipText,
                              String emptyStateText) {
        if (isRefresh) {
            showEmptyState(emptyStateText);
        } else {
            showFooterText(footerTipText);
        }
    }

    /**
     * Empty text falls back to showRetryTip, which calls back here with its fixed non-empty text,
     * so the back-and-forth ends after one round.
     */
    protected void showFooterText(String text) {
        if (TextUtils.isEmpty(text)) {
            showRetryTip();
        } else {
            loadMoreHelper.setFooterText(text, true);
        }
    }

    protected void showRetryTip() {
        showFooterText("点击重新加载");
    }
}
