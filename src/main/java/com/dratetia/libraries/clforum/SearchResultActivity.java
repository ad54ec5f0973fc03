/*
 * Pages through search results for one keyword and appends them as ThreadCard rows to a list that
 * ends in a load-more footer. load() is called once from initData and again by the footer. The
 * server returns a cursor in pos that the next call sends back, and the first page starts from
 * null. Each response either adds cards and sets the footer to "more" or "no more", or, when
 * nothing usable comes back, shows the empty tip if the list is still empty.
 */
package com.dratetia.libraries.clforum;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.information.adapter.ForumInformationAdapter;
import com.dratetia.libraries.clforum.information.rows.TwoImageRow;
import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.ListResponse;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.widget.LoadingDataTipsView;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clui.list.more.Loading2MoreView;
import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The news found for a keyword (Headline/searchResult), as feed cards, 20 a page; scrolling to
 * the end loads the next page.
 */
public class SearchResultActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    private String keyword;
    /**
     * Paging cursor from the last successful response; null before the first page. A failed
     * request leaves it unchanged, so a retry asks for the same page.
     */
    private String pos;
    private ForumInformationAdapter adapter;
    private Loading2MoreView loadMoreView;
    private LoadingDataTipsView tipsView;

    public static void start(Context context, String keyword) {
        context.startActivity(new Intent(context, SearchResultActivity.class).putExtra("keyword", keyword));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_search_result;
    }

    @Override
    protected void initData() {
        initToolbarBack();
        keyword = getIntent().getStringExtra("keyword");
        getToolbar().setTitle(keyword);
        tipsView = (LoadingDataTipsView) findViewById(R.id.alertview);
        RecyclerView list = (RecyclerView) findViewById(R.id.info_listView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ForumInformationAdapter();
        // Cards are bound by TwoImageRow, and ListItemType items by the footer binder that carries
        // the load-more view.
        adapter.register(ThreadCard.class, new TwoImageRow(this, null, null));
        ListBinder footer = new ListBinder();
        loadMoreView = new Loading2MoreView(this, R.drawable.clforum_selector_list_item_white_gray, list);
        loadMoreView.setOnMoreListener(new Loading2MoreView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                load();
            }
        });
        footer.setLoadMoreView(loadMoreView);
        adapter.register(ListItemType.class, footer);
        list.setAdapter(adapter);
        // The full-screen loading tip is shown only for the first page; later pages rely on the
        // footer.
        tipsView.showLoading();
        load();
    }

    private void load() {
        ApiFactory.create(ForumApi.class).searchNews(keyword, PAGE_SIZE, pos).enqueue(new Callback<DataResponse<ListResponse<ThreadCard>>>() {
            @Override
            public void onResponse(Call<DataResponse<ListResponse<ThreadCard>>> call, Response<DataResponse<ListResponse<ThreadCard>>> response) {
                DataResponse<ListResponse<ThreadCard>> result = response.body();
                tipsView.hide();
                // A code other than 1, a missing body or an empty page all count as no results.
                // The empty tip appears only when no card was loaded before, and the footer stops
                // offering more.
                if (result == null || result.getCode() != 1 || result.getData() == null
                        || result.getData().getTopic() == null || result.getData().getTopic().isEmpty()) {
                    if (adapter.getItems().isEmpty()) {
                        tipsView.showEmpty("没有找到相关资讯", R.drawable.clforum_alert_history);
                    }
                    loadMoreView.showNoMore();
                    return;
                }
                ItemList items = new ItemList();
                items.addAll(result.getData().getTopic());
                adapter.addItems(items);
                pos = result.getData().getPos();
                // A full page with a cursor means more may follow: 20 cards and a non-null pos
                // show "view more", while 12 cards, or a null pos, end the list.
                if (pos == null || result.getData().getTopic().size() < PAGE_SIZE) {
                    loadMoreView.showNoMore();
                } else {
                    loadMoreView.showViewMore(true);
                }
            }

            @Override
            public void onFailure(Call<DataResponse<ListResponse<ThreadCard>>> call, Throwable t) {
                tipsView.hide();
                // With nothing shown yet, the whole screen shows the network error; otherwise the
                // footer turns into a tap-to-reload prompt and the loaded cards stay.
                if (adapter.getItems().isEmpty()) {
                    tipsView.showNetError();
                } else {
                    loadMoreView.setFooterText("点击重新加载", true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
