/*
 * Shows owner reviews for one car series, filtered by a rating category and loaded page by page
 * into a list with a header and a load-more footer. newInstance puts the series id and default
 * rate into the arguments. onCreate reads them, registers with EventBus and fetches the series
 * alias for the toolbar title. onCreateView builds the views once, then requests the categories
 * and the first page. Only getData fetches comments. The fields pageCursor, selectedRate and
 * dataCall decide which page is asked for, whether the reply replaces or extends the list, and
 * whether an old reply is dropped. Category clicks and CarSelectedEvent2 clear the cursor and
 * reload from the first page.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarSelectedEvent2;
import cn.branonex.baojia.model.CarSeriesResponse;
import cn.branonex.baojia.model.praise.CarPraiseItem;
import cn.branonex.baojia.model.praise.CategoryResponse;
import cn.branonex.baojia.model.praise.PraiseComment;
import cn.branonex.baojia.model.praise.PraiseList;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.adapter.praise.PraiseCategoryAdapter;
import cn.branonex.baojia.ui.adapter.praise.PraiseCommentAdapter;
import cn.branonex.baojia.utils.CarSeriesApi;
import cn.branonex.baojia.utils.ExpandTextViewUtils;
import cn.branonex.baojia.utils.ToastUtils;
import cn.branonex.baojia.widget.LoadMoreFooterView;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.menu.CompareMenuHelper;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class OwnerPraiseFragment extends Fragment implements View.OnClickListener {
    private CarCompareStore compareStore;
    private String seriesId;
    private String seriesAlias;
    /**
     * Rate sent with each list request and compared with categoryModel.rate on category clicks; it
     * defaults to "0" when the argument is missing, and a successful CarSelectedEvent2 sets it
     * back to "0".
     */
    private String selectedRate;

    private PraiseCommentAdapter adapter;
    private PraiseCategoryAdapter categoryAdapter;

    private MenuItem compareMenuItem;
    private PageAlertView alertView;
    private View loadingView;
    private LoadMoreFooterView footer;

    private RecyclerView recyclerView;
    private RecyclerView categoryRecycler;
    private TextView postButton;
    private TextView explainText;
    private View emptyView;

    private List<PraiseComment> comments = new ArrayList<>();
    private List<CarPraiseItem> categories = new ArrayList<>();

    /**
     * Empty or null means the next getData asks for the first page and replaces the list.
     * Otherwise it holds data.page from the last good reply, and the next reply is appended.
     */
    private String pageCursor;

    private View headView;
    private View rootView;

    /**
     * 懒加载状态：0 尚未加载，1 已开始加载
     */
    private int loadState = 0;
    /**
     * Latest list request. Both callbacks compare their call with it, so a reply to an older
     * request is ignored. For example, if the category changes while page 2 is loading, the page 2
     * reply no longer equals dataCall and is dropped.
     */
    private Call<PraiseList> dataCall;
    private boolean firstLoad = true;
    CarPriceApi api = ApiFactory.create(CarPriceApi.class);

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static OwnerPraiseFragment newInstance(String seriesId,
                                                  String defaultRate) {
        OwnerPraiseFragment fragment = new OwnerPraiseFragment();
        Bundle b = new Bundle();
        b.putString("extra_string_series_id", seriesId);
        b.putString("extra_string_rate", defaultRate);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventCarSelected to get events; onDestroy removes it.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            seriesId = getArguments().getString("extra_string_series_id");
            // getString with a default gives "0" when the key is absent or mapped to null.
            selectedRate = getArguments().getString("extra_string_rate", "0");
        }

        if (getContext() != null) {
            // onResume and initToolbar read the compare count from this store.
            compareStore = new CarCompareStore(getContext());
            // The alias arrives asynchronously. On success initToolbar runs again so the title
            // shows it; on failure the title stays as first set.
            CarSeriesApi.getSeriesInfo(seriesId, new Callback<CarSeriesResponse>() {
                @Override
                public void onResponse(Call<CarSeriesResponse> call, Response<CarSeriesResponse> response) {
                    if (response != null && response.body() != null
                            && response.body().getData() != null) {
                        seriesAlias = response.body().getData().getAliasName();
                        initToolbar();
                    }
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
        // Refreshes the compare badge on return, since the count may have changed in another
        // screen.
        CompareMenuHelper.updateMenuItem(compareMenuItem, compareStore.getCompareCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy-load guard that fires once. If this runs before onCreateView, alertView is still
        // null, so it only sets loadState and onCreateView does the load. If onCreateView ran
        // first, loadState is already 1 and nothing happens, so either order gives one first load.
        if (isVisibleToUser && loadState == 0) {
            firstLoad = false;
            loadState = 1;
            if (alertView != null) {
                getData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept, so when the view is recreated the old list and data are
        // reused without another request.
        if (rootView == null) {
            rootView = (View) inflater.inflate(R.layout.bj_fragment_car_praise_owner_list, null);

            initToolbar();
            initViews();
            getCategoryData();
            loadState = 1;
            getData();
        }
        return rootView;
    }

    private void initToolbar() {
        if (getContext() != null) {
            ClToolbar toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
            toolbar.setTitle(seriesAlias);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            // initToolbar can run twice (from onCreateView and from the alias callback). This
            // check stops a second compare item being added. The item id 1 passed here is the id
            // the click listener tests.
            if (compareMenuItem == null) {
                compareMenuItem = CompareMenuHelper.addMenuItem(toolbar.getMenu(), getContext(), 0, 1, 1, "对比");
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == 1) {
                            BaojiaContainerActivity.enterCarCompare(getContext());
                            EventLogger.logEventWithValue(getContext(), "604_chekuan", "对比");
                        }
                        return false;
                    }
                });
            }
            CompareMenuHelper.updateMenuItem(compareMenuItem, compareStore.getCompareCount());
        }
    }

    private void initViews() {
        if (getContext() != null) {
            initHeadView();

            alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
            loadingView = rootView.findViewById(R.id.bj_loading_view);
            loadingView.setVisibility(View.VISIBLE);

            postButton = (TextView) rootView.findViewById(R.id.bj_praise_post_btn);
            postButton.setOnClickListener(this);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_car_praise_owner_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // The adapter shares the comments list. getData changes that list in place and then
            // notifies the adapter.
            adapter = new PraiseCommentAdapter(getContext(), comments);
            adapter.addHeader(headView);
            footer = new LoadMoreFooterView(getContext(), R.drawable.bj_selector_shape_list_item_white);
            footer.setListView(recyclerView);
            // Load-more calls getData with the current pageCursor, so the reply is appended as the
            // next page.
            footer.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    getData();
                }
            });
            adapter.addFooter(footer);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initHeadView() {
        if (getContext() != null) {
            headView = View.inflate(getContext(), R.layout.bj_row_car_praise_owner_list_head, null);
            explainText = (TextView) headView.findViewById(R.id.bj_row_car_praise_owner_list_header_explain);
            emptyView = headView.findViewById(R.id.bj_row_car_praise_owner_list_header_nodata_tip);
            categoryRecycler = (RecyclerView) headView.findViewById(R.id.bj_row_car_praise_owner_list_header_category_layout);
            // Shares the categories list that bindCategories fills. The starting highlight comes
            // from selectedRate.
            categoryAdapter = new PraiseCategoryAdapter(getContext(), 2, categories);
            categoryAdapter.setSelectedRate(selectedRate);
            categoryAdapter.setOnCategoryClickListener(new PraiseCategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int pos, CarPraiseItem categoryModel) {
                    // Clicking the current category again does nothing. Otherwise the cursor is
                    // cleared so the reply replaces the list, and the loading view is shown until
                    // it arrives.
                    if (!TextUtils.equals(selectedRate, categoryModel.rate)) {
                        selectedRate = categoryModel.rate;
                        pageCursor = null;
                        loadingView.setVisibility(View.VISIBLE);
                        getData();
                    }
                }
            });
            categoryRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
            categoryRecycler.setAdapter(categoryAdapter);
        }
    }

    private void getCategoryData() {
        // Code 1 counts as success. Any other code, or a failure, hides the whole header, and with
        // it the explain text and the empty tip it holds.
        api.getRateConf("0", seriesId).enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                if (getActivity() != null) {
                    CategoryResponse res = response.body();
                    if (res != null && res.getCode() == 1) {
                        bindCategories(res.data);
                    } else {
                        headView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                if (getActivity() != null) {
                    headView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getData() {
        if (getContext() != null) {
            // Pages of 20. The same 20 is the threshold below for deciding whether more pages
            // exist.
            dataCall = api.getPraiseListByRate(seriesId, pageCursor, 20, selectedRate);
            dataCall.enqueue(new Callback<PraiseList>() {
                @Override
                public void onResponse(Call<PraiseList> call, Response<PraiseList> response) {
                    Context context = getContext();
                    // Drops the reply once the fragment no longer has a context.
                    if (context == null) {
                        return;
                    }
                    if (call != dataCall) {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    PraiseList res = response.body();
                    // Only code 1 with a non-empty list counts as data; everything else goes to
                    // the empty branch.
                    if (res != null && res.getCode() == 1 && res.data != null
                            && res.data.cl_praise != null && res.data.cl_praise.size() > 0) {
                        alertView.hide();
                        emptyView.setVisibility(View.GONE);
                        // The cursor must be checked before it is overwritten below. An empty
                        // cursor marks the first page, so old comments are cleared before the new
                        // ones are added.
                        if (TextUtils.isEmpty(pageCursor)) {
                            comments.clear();
                        }
                        pageCursor = res.data.page;
                        comments.addAll(res.data.cl_praise);
                        adapter.notifyDataSetChanged();
                        postButton.setVisibility(View.VISIBLE);

                        // A short page ends paging. For example, 13 items shows "no more". Exactly
                        // 20 keeps load-more open, and if the next page comes back empty, the else
                        // branch shows "no more".
                        if (res.data.cl_praise.size() < 20) {
                            footer.showNoMore();
                        } else {
                            footer.showMore(false);
                        }
                    } else {
                        // On a later page only the footer changes and loaded comments stay. On the
                        // first page the list is emptied and the header's empty tip is shown.
                        footer.showNoMore();
                        emptyView.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(pageCursor)) {
                            emptyView.setVisibility(View.VISIBLE);
                            comments.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onFailure(Call<PraiseList> call, Throwable t) {
                    if (getActivity() != null && call == dataCall) {
                        loadingView.setVisibility(View.GONE);
                        // A first-page failure shows either a full-page alert or a toast,
                        // depending on adapter.hasFreeSlot(). A later-page failure keeps the list
                        // and turns the footer into a tap-to-retry message.
                        if (TextUtils.isEmpty(pageCursor)) {
                            if (adapter.hasFreeSlot()) {
                                alertView.show("网络异常", R.drawable.bj_icon_network_error);
                            } else {
                                ToastUtils.showToast(getContext(), "网络异常");
                            }
                        } else {
                            footer.showMessage("点击重新加载", true);
                            alertView.hide();
                        }
                    }
                }
            });
        }
    }

    private void bindCategories(List<CarPraiseItem> data) {
        if (getContext() != null) {
            if (data != null && !data.isEmpty()) {
                categories.clear();
                categories.addAll(data);
                categoryAdapter.notifyDataSetChanged();

                // The header summary comes from the item named 全部. For example, good_num 12 and
                // bad_num 3 give "共有12项好评和3项差评".
                for (CarPraiseItem item : data) {
                    if (item != null && TextUtils.equals(item.name, "全部")) {
                        explainText.setText(String.format("共有%d项好评和%d项差评",
                                item.good_num, item.bad_num));
                    }
                }
                // The header was added to the adapter first, so position 0 is refreshed to show
                // the new text.
                adapter.notifyItemChanged(0);

            } else {
                // With no categories only the grid is hidden; the header stays.
                categoryRecycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Paired with the fragment's end of life, after EventBus unregistration.
        ExpandTextViewUtils.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        if (view == postButton) {
            // Opens the post screen for this series. The event is logged after navigation starts.
            BaojiaContainerActivity.enterPraisePost(view.getContext(), seriesId, 1001);
            EventLogger.logEventWithValue(view.getContext(), "612_koubeilist", "发布口碑");
        }
    }

    @Subscribe
    public void onEventCarSelected(CarSelectedEvent2 event) {
        // On success the filter goes back to "0" and the first page is reloaded with the loading
        // view shown; unsuccessful events are ignored.
        if (event.success) {
            selectedRate = "0";
            pageCursor = null;
            loadingView.setVisibility(View.VISIBLE);
            getData();
        }
    }
}
