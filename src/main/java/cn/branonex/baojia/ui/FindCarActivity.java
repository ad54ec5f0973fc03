/*
 * Lets the user narrow car types by condition: the condition adapter writes the choices into the
 * shared FindCarConditionModel and reports each change, which restarts the paged result query at
 * page 1. Startup runs in a fixed order: the views and listeners are wired, then the query config
 * is fetched, and the first result page loads only once its categories are in. Results build up in
 * one list across pages and are handed to the result adapter after every answer. The footer's
 * load-more asks for the page after the last one that arrived, and reset clears the choices and
 * starts again at page 1.
 */
package cn.branonex.baojia.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.ChooseCarResponse;
import cn.branonex.baojia.model.FindCarConditionModel;
import cn.branonex.baojia.model.FindCarContentModel;
import cn.branonex.baojia.model.FindCarResultTypeModel;
import cn.branonex.baojia.model.QueryConfigResponse;
import cn.branonex.baojia.ui.adapter.FindCarConditionAdapter;
import cn.branonex.baojia.ui.adapter.FindCarResultAdapter;
import cn.branonex.baojia.widget.LoadMoreFooterView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The car selector: the categories of the query config (price bar, classes, country and the
 * rest; two shown until expanded) over the car types that match what is chosen, a page of 20 at
 * a time; a car type opens its page.
 */
public class FindCarActivity extends BaseActivity {

    /** Hears each change of what is chosen. */
    public interface ConditionListener {
        void onConditionChanged(FindCarConditionModel condition);
    }

    /** Hears the categories being expanded or collapsed. */
    public interface ExpandListener {
        void onExpandChanged(boolean expanded);
    }

    /**
     * Size of each result page; a page shorter than this means the list has ended.
     */
    private static final int PAGE_SIZE = 20;

    private final CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    /**
     * One condition object shared with the condition adapter, which writes the choices into it;
     * loadResults reads it at the moment of each request.
     */
    private final FindCarConditionModel condition = new FindCarConditionModel();
    /**
     * All result rows loaded so far, cleared only when a page-1 answer arrives, so the old list
     * stays visible until the new one replaces it.
     */
    private final List<FindCarResultTypeModel> results = new ArrayList<>();
    private FindCarConditionAdapter conditionAdapter;
    private FindCarResultAdapter resultAdapter;
    private RecyclerView conditionList;
    private TextView countText;
    private LoadMoreFooterView footer;
    private PageAlertView alertView;
    /**
     * The last result request sent, kept so that a fresh page-1 query can cancel it.
     */
    private Call<ChooseCarResponse> pending;
    /**
     * The last page loaded successfully; it is 0 while a restart is in flight, so load-more then
     * asks for page 1 again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_find_car);
        setTitle("条件选车");
        countText = (TextView) findViewById(R.id.bj_find_car_count);
        alertView = (PageAlertView) findViewById(R.id.bj_alert);

        conditionList = (RecyclerView) findViewById(R.id.bj_find_car_condition_rv);
        conditionList.setLayoutManager(new LinearLayoutManager(this));
        conditionAdapter = new FindCarConditionAdapter(this);
        conditionAdapter.setConditionModel(condition);
        conditionAdapter.setConditionListener(new ConditionListener() {
            @Override
            public void onConditionChanged(FindCarConditionModel condition) {
                loadResults(1);
            }
        });
        conditionAdapter.setExpandListener(new ExpandListener() {
            @Override
            public void onExpandChanged(boolean expanded) {
                // Expanding or collapsing changes how many rows sit above, so the list goes back
                // to the top.
                conditionList.scrollToPosition(0);
            }
        });
        conditionList.setAdapter(conditionAdapter);

        RecyclerView resultList = (RecyclerView) findViewById(R.id.bj_find_car_result_rv);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new FindCarResultAdapter(this);
        resultList.setAdapter(resultAdapter);
        footer = new LoadMoreFooterView(this, R.drawable.bj_selector_shape_list_item_white);
        footer.setListView(resultList);
        footer.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After page 2 has arrived this asks for 3; after a failed restart page is 0, so
                // this retries page 1.
                loadResults(page + 1);
            }
        });
        ((LinearLayout) findViewById(R.id.bj_find_car_result_layout)).addView(footer);

        findViewById(R.id.bj_find_car_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter clears the choices in the shared condition, then the list is queried
                // anew without them.
                conditionAdapter.resetSelection();
                loadResults(1);
            }
        });
        loadCategories();
    }

    private void loadCategories() {
        api.getQueryConfig().enqueue(new Callback<QueryConfigResponse>() {
            @Override
            public void onResponse(Call<QueryConfigResponse> call, Response<QueryConfigResponse> response) {
                QueryConfigResponse body = response.body();
                // The body is read first, but nothing is touched once the screen is going away.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // A code other than 1 or a missing data block counts as a failure, and no results
                // load, since there are no categories to choose from.
                if (body == null || body.getCode() != 1 || body.getData() == null) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    return;
                }
                conditionAdapter.setCategories(body.getData());
                // The first results load only after the categories have arrived.
                loadResults(1);
            }

            @Override
            public void onFailure(Call<QueryConfigResponse> call, Throwable t) {
                if (!isFinishingOrDestroyed()) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                }
            }
        });
    }

    /**
     * Asks for a page of the car types matching the condition; page 1 starts the list anew (and
     * drops an answer still pending for the condition before).
     */
    private void loadResults(final int page) {
        // A new condition supersedes an answer still on the way, and that callback sees the cancel
        // and drops it. Later pages don't cancel, so scrolling never throws away a page already
        // asked for.
        if (page == 1 && pending != null) {
            pending.cancel();
        }
        if (page == 1) {
            // Until page 1 comes back, a retry from the footer asks for 0 + 1 = 1 rather than
            // continuing the old list.
            this.page = 0;
        }
        // Each multi-choice category goes as a comma-separated string, or as null when nothing in
        // it is chosen; the price goes as the condition holds it.
        pending = api.getChooseCarList(condition.getPrice(), vals(condition.getModel_level()), vals(condition.getCountry()),
                vals(condition.getConstruct()), vals(condition.getConfig()), vals(condition.getExhaust()), vals(condition.getFuel_type()),
                vals(condition.getDrive_type()), vals(condition.getTransmission_type()), vals(condition.getSeat_num()), page, PAGE_SIZE, null, 1);
        pending.enqueue(new Callback<ChooseCarResponse>() {
            @Override
            public void onResponse(Call<ChooseCarResponse> call, Response<ChooseCarResponse> response) {
                ChooseCarResponse body = response.body();
                // A cancelled call was replaced by a newer page-1 query, so its answer must not
                // touch the list.
                if (isFinishingOrDestroyed() || call.isCanceled()) {
                    return;
                }
                if (body == null || body.getCode() != 1 || body.getData() == null) {
                    // The footer turns into a retry button, and the rows already shown are kept.
                    footer.showMessage("点击重新加载", true);
                    return;
                }
                // Clearing here rather than when asking keeps the previous rows on screen until
                // the new first page is ready.
                if (page == 1) {
                    results.clear();
                }
                List<FindCarResultTypeModel> list = body.getData().getList();
                if (list != null) {
                    results.addAll(list);
                }
                // Recorded only on success, so a failed page is asked for again on retry.
                FindCarActivity.this.page = page;
                resultAdapter.setCarTypes(results);
                // The count is the server's total of matches, not the number of rows loaded.
                countText.setText(getString(R.string.bj_find_car_count, body.getData().getCount()));
                if (results.isEmpty()) {
                    alertView.show("没有相关车", R.drawable.bj_alert_history);
                } else {
                    alertView.hide();
                }
                // A short page ends the list. With 45 matches, pages of 20, 20 and 5 arrive and
                // the third shows no more; with exactly 40, a third page comes back empty and ends
                // it.
                if (list == null || list.size() < PAGE_SIZE) {
                    footer.showNoMore();
                } else {
                    footer.showMore(false);
                }
            }

            @Override
            public void onFailure(Call<ChooseCarResponse> call, Throwable t) {
                if (!isFinishingOrDestroyed() && !call.isCanceled()) {
                    footer.showMessage("点击重新加载", true);
                }
            }
        });
    }

    /**
     * The values of the chosen options, comma separated; null when none.
     */
    private static String vals(List<FindCarContentModel> options) {
        // Null leaves the parameter out of the query instead of sending an empty value.
        if (options == null || options.isEmpty()) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (FindCarContentModel option : options) {
            values.add(option.getVal());
        }
        // For example, options with the values "a" and "b" give "a,b".
        return TextUtils.join(",", values);
    }
}
