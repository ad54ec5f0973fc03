/*
 * Shows a paged list of owner reviews for one car series. The first request goes out with an empty
 * page token. Its response fills the header with a title, score, review count and a bar chart of
 * score_detail, and each response's page value becomes the token for the next request, which the
 * load-more footer triggers. Pages hold 20 entries, and a shorter page marks the end. In parallel,
 * onCreate looks up the series so the toolbar title can switch to its alias name, and the
 * toolbar's compare item shows the count kept in CarCompareStore.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.model.CarSeriesResponse;
import cn.branonex.baojia.model.praise.CarPraise;
import cn.branonex.baojia.model.praise.PraiseDetail;
import cn.branonex.baojia.model.praise.PraiseListPage;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.adapter.praise.ThirdPartyPraiseAdapter;
import cn.branonex.baojia.utils.CarSeriesApi;
import cn.branonex.baojia.widget.BarChartView;
import cn.branonex.baojia.widget.LoadMoreFooterView;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.menu.CompareMenuHelper;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车主口碑列表页
 */
public class CarPraiseListFragment extends Fragment {

    private String seriesId;
    /**
     * Null or empty means the next request is for the first page. After each successful page it
     * holds the value the server returned for the following one.
     */
    private String pageToken;
    private View rootView;
    /**
     * Backing list handed to the adapter; the first page clears it and later pages append to it.
     */
    private List<CarPraise> items = new ArrayList<>();
    private ThirdPartyPraiseAdapter adapter;
    private RecyclerView recyclerView;
    private LoadMoreFooterView moreLoader;
    private View loadingView;
    private PageAlertView alertView;
    /**
     * 0 until a first load has been started, then 1; onCreateView and setUserVisibleHint both set
     * it.
     */
    private int loadState = 0;
    CarPriceApi apiService;
    private boolean firstLoad = true;
    private View headView;
    private TextView partyPraiseCountView;
    private TextView partyScoreView;
    private TextView partyTitleView;
    private View headPartyTitleLayout;
    private CarCompareStore menuHelper;
    private MenuItem compareMenuItem;
    private String seriesName;

    public static CarPraiseListFragment newInstance(String seriesId) {
        CarPraiseListFragment fragment = new CarPraiseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_string_series_id", seriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CarPraiseListFragment() {
        super();
        apiService = ApiFactory.create(CarPriceApi.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriesId = getArguments().getString("extra_string_series_id");
            // Used as the initial toolbar title; the series lookup below may replace it with the
            // alias name.
            seriesName = getArguments().getString("extra_string_series_name");
        }
        if (getContext() != null) {
            menuHelper = new CarCompareStore(getContext());
            // Runs asynchronously. On success the toolbar is set up again with the new name; a
            // failure leaves the title taken from the arguments.
            CarSeriesApi.getSeriesInfo(seriesId, new Callback<CarSeriesResponse>() {
                @Override
                public void onResponse(Call<CarSeriesResponse> call, Response<CarSeriesResponse> response) {
                    // Any missing layer of the response ends the callback with the title
                    // unchanged.
                    if (response == null || response.body() == null || response.body().getData() == null) return;
                    seriesName = response.body().getData().getAliasName();
                    initToolbar();
                }

                @Override
                public void onFailure(Call<CarSeriesResponse> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored compare count is read again on every resume, so changes made on other screens
        // show once this fragment is back in front.
        CompareMenuHelper.updateMenuItem(compareMenuItem, menuHelper.getCompareCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first visible call with loadState 0 acts, and the request is sent only when
            // the views exist, since getData's callback writes to them.
            if (loadState == 0) {
                firstLoad = false;
                loadState = 1;
                if (alertView != null) {
                    getData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; later view recreation returns the same tree with its loaded
        // items, without starting a fresh load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_praise_three_party_list, null);
            initToolbar();
            initViews();
            loadState = 1;
            getData();
        }
        return rootView;
    }

    private void initToolbar() {
        if (getContext() == null) return;
        ClToolbar toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle(seriesName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // initToolbar can run twice, once from onCreateView and once after the series lookup. The
        // null check keeps a single compare item and listener, while the title and count are
        // updated on each call.
        if (compareMenuItem == null) {
            compareMenuItem = CompareMenuHelper.addMenuItem(toolbar.getMenu(), getContext(), Menu.NONE, 1, 1, "对比");
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == 1) {
                        BaojiaContainerActivity.startCompare(getContext());
                        EventLogger.logEventWithValue(getContext(), "604_chekuan", "对比");
                    }
                    // Reports the click as not handled, even when it opened the compare screen.
                    return false;
                }
            });
        }
        CompareMenuHelper.updateMenuItem(compareMenuItem, menuHelper.getCompareCount());
    }

    private void initViews() {
        if (getContext() == null) return;
        initHeaderViews();
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_car_praise_three_party_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ThirdPartyPraiseAdapter(getContext(), items);
        adapter.addHeader(headView);
        moreLoader = new LoadMoreFooterView(getContext(),
                R.drawable.bj_selector_shape_list_item_white);
        // The footer is tied to the RecyclerView and calls getData again, with the current
        // pageToken, when more is requested.
        moreLoader.setListView(recyclerView);
        moreLoader.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData();
            }
        });
        adapter.addFooter(moreLoader);
        recyclerView.setAdapter(adapter);
    }

    // 初始化头部
    private void initHeaderViews() {
        if (getContext() == null) return;
        headView = View.inflate(getContext(), R.layout.bj_car_praise_list_head, null);
        partyPraiseCountView = (TextView) headView.findViewById(R.id.bj_car_praise_main_list_head_party_point);
        partyScoreView = (TextView) headView.findViewById(R.id.bj_car_praise_main_list_head_party_praise_count);
        partyTitleView = (TextView) headView.findViewById(R.id.bj_car_praise_main_list_head_party_title_name);
        headPartyTitleLayout = headView.findViewById(R.id.bj_car_praise_main_list_head_party_title_layout);
    }

    // 获取数据
    private void getData() {
        if (getContext() == null) return;
        // Asks for up to 20 entries after pageToken; the same 20 decides below whether more pages
        // remain.
        apiService.getPraiseList(seriesId, pageToken, 20).enqueue(new Callback<PraiseListPage>() {
            @Override
            public void onResponse(Call<PraiseListPage> call, Response<PraiseListPage> response) {
                if (getContext() == null) return;
                loadingView.setVisibility(View.GONE);
                PraiseListPage listPage = response.body();
                // An empty list counts as no result, so a later page that comes back empty just
                // ends paging.
                if (listPage != null && listPage.getCode() == 1 && listPage.data != null
                        && listPage.data.list != null && listPage.data.list.size() > 0) {
                    alertView.hide();
                    // Only the first page rebinds the header and clears old items. This check has
                    // to run before pageToken is overwritten below.
                    if (TextUtils.isEmpty(pageToken)) {
                        bindHeader(listPage.data.comment_title, listPage.data.comment_score,
                                listPage.data.comment_count, listPage.data.score_detail);
                        items.clear();
                    }
                    pageToken = listPage.data.page;
                    items.addAll(listPage.data.list);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    // E.g. 45 reviews arrive as 20, 20 and 5, and the short third page shows no
                    // more. With exactly 40, the second page still offers more; the third request
                    // then returns empty and reaches the else branch.
                    if (listPage.data.list.size() < 20) {
                        moreLoader.showNoMore();
                    } else {
                        moreLoader.showMore(false);
                    }
                } else {
                    moreLoader.showNoMore();
                    // On a later page the alert is left alone, so the items already loaded stay
                    // visible.
                    if (TextUtils.isEmpty(pageToken)) {
                        alertView.show("暂时没有口碑", R.drawable.bj_icon_network_no_result);
                    }
                }
            }

            @Override
            public void onFailure(Call<PraiseListPage> call, Throwable t) {
                if (getActivity() == null) return;
                // A failed first page replaces the screen with the network error. A failed later
                // page keeps the items and puts a retry message in the footer; pageToken is
                // unchanged, so the retry asks for the same page.
                if (TextUtils.isEmpty(pageToken)) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    moreLoader.showMessage("点击重新加载", true);
                    alertView.hide();
                }
            }
        });
    }

    // 绑定头部数据
    private void bindHeader(String title, String score, String count, List<PraiseDetail> list) {
        if (getContext() == null) return;
        // A null or empty title hides the whole title row.
        if (TextUtils.isEmpty(title)) {
            headPartyTitleLayout.setVisibility(View.GONE);
        } else {
            headPartyTitleLayout.setVisibility(View.VISIBLE);
            partyTitleView.setText(title);
        }

        // Score and count are shown as sent, e.g. "4.2" becomes "4.2分" and "128" becomes
        // "128条车主口碑". The score goes to partyScoreView and the count to partyPraiseCountView.
        partyScoreView.setText(String.format("%s分", score));
        partyPraiseCountView.setText(String.format("%s条车主口碑", count));

        LinearLayout container = (LinearLayout) headView.findViewById(R.id.bj_car_praise_main_list_head_chart_layout);

        int[] starCounts = {0, 1, 2, 3, 4, 5};
        // Every entry in list becomes a bar, with no filtering on score; catalogs[i] and
        // progress[i] come from the same entry.
        String[] catalogs = new String[list.size()];
        float[] progress = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            catalogs[i] = list.get(i).name;
            progress[i] = list.get(i).score;
        }
        int w = ScreenUtils.getScreenWidth(getContext());
        // Chart height is half the screen width, e.g. 720 px wide gives 360.
        int h = (int) (w * 0.5);
        BarChartView barChart = new BarChartView(getActivity(), catalogs, starCounts, progress, -1, w, h);
        // The old chart is removed first, so rebinding the header does not stack a second chart.
        container.removeAllViews();
        container.addView(barChart, new LinearLayout.LayoutParams(-1, h));

        // Rebinds position 0 after the header's texts and chart have changed.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
