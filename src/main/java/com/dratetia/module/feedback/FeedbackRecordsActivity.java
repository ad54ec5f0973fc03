/*
 * Loads feedback records PAGE_SIZE at a time into one growing list shared with the adapter. The
 * first page is fetched in onCreate and each next page when the list is scrolled to its last item.
 * page, loading and hasMore gate those requests, so only one is in flight at a time and none
 * follows a short page.
 */
package com.dratetia.module.feedback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.model.FeedbackListModel;
import com.dratetia.module.feedback.model.FeedbackRecordModel;
import com.dratetia.module.feedback.photo.FeedbackRecordAdapter;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 反馈记录：用户的反馈与客服的回复，分页加载，滑到底部时加载下一页
 */
public class FeedbackRecordsActivity extends BaseFeedbackActivity {

    private static final int PAGE_SIZE = 20;

    private FeedbackRecordAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PageAlertView alertView;
    private final List<FeedbackRecordModel> records = new ArrayList<>();

    // 已加载的页数
    private int page;
    /**
     * True while a request is out; it is cleared on every outcome so that scrolling can try again.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_feedback_records;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_records));
        alertView = (PageAlertView) findViewById(R.id.alert_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.fb_records_rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedbackRecordAdapter(this);
        adapter.setItems(records);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires when the last item is visible; with an empty list the check is -1 >= -1,
                // so any scroll passes it while hasMore holds.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        loading = true;
        // Asks for page + 1, counted from 1: with page 0 it requests page 1 of size 20.
        ApiFactory.create(FeedbackApi.class).getFeedbackList(String.valueOf(page + 1), String.valueOf(PAGE_SIZE))
                .enqueue(new Callback<FeedbackListModel>() {
                    @Override
                    public void onResponse(Call<FeedbackListModel> call, Response<FeedbackListModel> response) {
                        // Cleared before the finished check so the flag is never left set.
                        loading = false;
                        if (isFinishedOrDestroyed()) {
                            return;
                        }
                        FeedbackListModel result = response.body();
                        if (result == null || result.getCode() != 1 || result.getData() == null) {
                            tipToast.showError(result == null ? getString(R.string.clfb_load_failed) : result.getMsg());
                            return;
                        }
                        // Counted only on success, so after a failed load the next scroll asks for
                        // the same page again.
                        page++;
                        // A full page of 20 keeps paging, while 7 records mark the end; if the
                        // last page holds exactly 20, one more request returns an empty page and
                        // then paging stops.
                        hasMore = result.getData().size() >= PAGE_SIZE;
                        records.addAll(result.getData());
                        adapter.setItems(records);
                        // Shown only when even the first page came back empty, since records only
                        // ever grows.
                        if (records.isEmpty()) {
                            alertView.showNoData(getString(R.string.clfb_no_records), R.drawable.clfb_alert_no_content);
                        }
                    }

                    @Override
                    public void onFailure(Call<FeedbackListModel> call, Throwable t) {
                        loading = false;
                        if (!isFinishedOrDestroyed()) {
                            tipToast.showNetworkError();
                        }
                    }
                });
    }
}
