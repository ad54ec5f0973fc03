/*
 * Base for pull-to-refresh list screens that use the LoadMoreAdapter built by createAdapter. The
 * first onCreateView inflates the list layout and calls getParams, creates the adapter and
 * registers a ListBinder for the footer row. It then lets the subclass register its own types in
 * initAdapter, and attaches the layout manager, the LoadMoreView footer, the pull handler and the
 * adapter before calling onContentReady. Pulls reach onRefresh and the footer's more listener
 * reaches onLoadMore; results come back through setItems, updateItems and the show and footer
 * methods.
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
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.util.helper.CollectionUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseListFragment extends Fragment {
    public static final String TAG = null;
    private ViewGroup rootView;
    private LoadingDataTipsView tipsView;
    protected RecyclerView recyclerView;
    private DratetiaPtrRefresh refreshView;

    private LoadMoreView moreHelper;
    private ListBinder footerContainer;
    /**
     * Protected so a subclass can override createAdapter. Whatever it builds must be stored here
     * before initViews registers the footer binder on it.
     */
    protected LoadMoreAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;

    public BaseListFragment() {
        super();
        // Default layout manager. getLayoutManager is public here and can be overridden to supply
        // another.
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built once; later onCreateView calls return the same tree without running initViews
        // again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.clforum_fragment_list, null);
            initViews(savedInstanceState);
        }
        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        // getParams comes first, so a subclass can read its arguments before the adapter is
        // created.
        getParams();
        createAdapter();
        footerContainer = new ListBinder();
        // The footer binder is registered before initAdapter, so the subclass's own types are
        // registered after it.
        adapter.register(ListItemType.class, footerContainer);
        initAdapter(adapter);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mutiRecyclerView);
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // The LoadMoreView is made only after the RecyclerView is found, since it is given that
        // view, and its more listener forwards to onLoadMore.
        moreHelper = new LoadMoreView(getActivity(), R.drawable.clforum_selector_list_item_white_gray, recyclerView);
        moreHelper.setOnMoreListener(new LoadMoreView.OnMoreListener() {

            @Override
            public void onLoadMore() {
                BaseListFragment.this.onLoadMore();
            }
        });
        footerContainer.setLoadMoreView(moreHelper);
        refreshView = (DratetiaPtrRefresh) rootView.findViewById(R.id.clMulti_main_ptr_frame);
        tipsView = (LoadingDataTipsView) rootView.findViewById(R.id.alertview);
        // A refresh can start only when the content cannot be pulled down any further; onRefresh
        // runs when it does.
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
        refreshView.disableWhenHorizontalMove(true);
        recyclerView.setAdapter(adapter);
        onContentReady(savedInstanceState);
    }

    protected void createAdapter() {
        adapter = new LoadMoreAdapter();
    }

    public abstract void initAdapter(LoadMoreAdapter adapter);

    public abstract void onContentReady(Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void onRefresh();

    public abstract void onLoadMore();

    /**
     * Empty pages leave the rows untouched; the refresh indicator stops in both cases.
     */
    public void setItems(ItemList list) {
        if (CollectionUtils.isNotEmpty(list)) {
            adapter.replaceItems(list);
        }
        refreshComplete();
    }

    /**
     * Compares total with this page's size only. A page of 10 with total 10 shows the more view
     * again through resetLoadMore and finishLoadMore, while total 30 puts the fixed footer text up
     * through onLoadMoreFailed. The refresh indicator is not ended here.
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

    protected void getParams(){}

    /**
     * Called once a page has come in (every caller does so after its answer): the tip over the
     * list goes.
     */
    protected void showLoadingTips() {
        tipsView.hide();
    }

    protected void showTip(int iconRes, String content) {
        if (iconRes > 0) {
            tipsView.showTip(content, iconRes);
        }
    }

    /**
     * Empty text brings up the tip view's empty state; any other text gets the history icon, which
     * is above 0, so showTip always shows it.
     */
    protected void showEmptyState(String content) {
        if (TextUtils.isEmpty(content)) {
            tipsView.showEmpty();
        } else {
            showTip(R.drawable.clforum_alert_history, content);
        }
    }

    /**
     * A refresh puts the message over the list; a later page puts it into the footer.
     */
    protected void showResult(boolean isRefresh, String footerTipText,
                              String emptyStateText) {
        if (isRefresh) {
            showEmptyState(emptyStateText);
        } else {
            showFooterText(footerTipText);
        }
    }

    public void refreshComplete() {
        refreshView.refreshComplete();
    }

    public void finishLoadMore() {
        moreHelper.showViewMore(true);
    }

    public void onLoadMoreFailed() {
        moreHelper.setFooterText("没有更多了", false);
    }

    public void resetLoadMore() {
        moreHelper.showViewMore(true);
    }

    /**
     * Only changes the adapter's flag. LoadMoreAdapter sends no change notice for it, so the
     * footer row appears or goes at the next redraw.
     */
    public void setHasLoadMore(boolean hasFooter) {
        adapter.setShowFooter(hasFooter);
    }

    protected void showRetryTip() {
        showFooterText("点击重新加载");
    }

    /**
     * Empty text goes to showRetryTip, which calls back with a fixed non-empty string, so this
     * ends after at most one round.
     */
    protected void showFooterText(String text) {
        if (TextUtils.isEmpty(text)) {
            showRetryTip();
        } else {
            moreHelper.setFooterText(text, true);
        }
    }

    /**
     * Passes a custom view to the footer binder, which exists only once onCreateView has run
     * initViews.
     */
    public void setFootView(View footView) {
        footerContainer.setFootView(footView);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Needs rootView, so it works only after onCreateView.
     */
    protected void setBackgroundBg(int color) {
        rootView.setBackgroundColor(color);
    }

}
