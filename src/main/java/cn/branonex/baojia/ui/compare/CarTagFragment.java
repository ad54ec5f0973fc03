/*
 * Shows a paged list of ranked cars for one tag, with the tags fetched from the server and shown
 * as a row of selectable items. onCreate reads the starting tag index. The first onCreateView
 * inflates the layout once and runs setUp, which binds the views and then loads the tags. When the
 * tags arrive, the selected tag's cars are loaded. Tapping a tag resets the list and loads page 1
 * for that tag, and the list footer fetches the next page. page, items, tagId and carListCall are
 * shared by all of these paths, and only the newest car request may update the screen.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Callback;
import retrofit2.Response;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.model.CarListResponse3;
import cn.branonex.baojia.model.CarTagModel;
import cn.branonex.baojia.model.CarTagResponse;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.adapter.CarRankAdapter;
import cn.branonex.baojia.utils.CarViewUtils;
import cn.branonex.baojia.widget.LoadMoreFooterView;
import com.dratetia.libraries.clui.tips.PageAlertView;

import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含标签切换的车型排行页
 * Use the {@link CarTagFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CarTagFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreation so the tag row and loaded cars survive, and setUp runs once per
     * fragment instance.
     */
    private View rootView;
    private PageAlertView alertView;
    private ListView listView;
    private LoadMoreFooterView loadMoreFooter; // 车型系列分页
    private TextView tagDesc;
    private CarRankAdapter adapter;
    /**
     * Indexes the tag list returned by the server directly, so it must be below the number of tags
     * it returns; it is updated whenever a tag is tapped.
     */
    private int tagIndex = 0;
    /**
     * The tag of the latest loadCars call; the load-more footer reuses it to fetch the next page
     * of the same tag.
     */
    private String tagId;
    private Context context;
    private String selectedTitle;
    /**
     * The next page number to request. Value 1 means the first page, which shows the loading view
     * and allows the "no cars" alert. It only advances after a non-empty page.
     */
    private int page = 1;
    private View loadingView;
    /**
     * Holds every page loaded for the current tag; the adapter is given this whole list after each
     * page.
     */
    private List<CarItem> items = new ArrayList<CarItem>();
    /**
     * The newest car-list request; callbacks for any other call are ignored, so a slow response
     * for an old tag or page cannot overwrite the current list.
     */
    private Call<CarListResponse3> carListCall;

    CarPriceApi api = ApiFactory.create(CarPriceApi.class);

    public CarTagFragment() {
    }

    public static Fragment newInstance(int tagIndex) {
        CarTagFragment fragment = new CarTagFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle, so the index is read back in onCreate even when the
        // fragment is recreated by the system.
        args.putInt("tag_index", tagIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does; the default is the first tag.
        tagIndex = getArguments().getInt("tag_index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.bj_fragment_car_tag, null);
            this.context = inflater.getContext();
            setUp();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void setUp() {
        bindViews();
        loadTags();

    }

    /**
     * Returns the list to its empty, first-page state before another tag loads; scrolling to the
     * top is only attempted when the adapter still has rows.
     */
    private void resetList() {
        listView.setVisibility(View.INVISIBLE);
        // 清空数据状态
        loadingView.setVisibility(View.GONE);
        if (adapter.getCount() > 0) {
            listView.setSelection(0);
        }
        page = 1;
        alertView.hide();
        items.clear();
        adapter.clearCars();
        adapter.notifyDataSetChanged();
    }

    /**
     * For each tag, adds a tag item followed by a divider to the condition row. Each click
     * listener captures that tag's id, description and index.
     */
    private void addTagViews(List<CarTagModel> data) {
        final ViewGroup conditionLayout = (ViewGroup) rootView.findViewById(R.id.baojia_condition);

        for (int i = 0; i < data.size(); i++) {
            final CarTagModel tag = data.get(i);
            final String tagId = tag.id;
            final String description = tag.description;
            final int position = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap records the title for the item-click filter, logs it, moves the
                    // selection, clears the old list and starts again from page 1 of the new tag.
                    selectedTitle = tag.title;
                    EventLogger.logEventWithValue(v.getContext(), "582_dhxc", tag.title);
                    tagIndex = position;
                    tagDesc.setText(description);
                    CarViewUtils.selectItem(conditionLayout, position);
                    resetList();
                    loadCars(tagId);
                }
            };
            TextView tagView = CarViewUtils.createConditionItem(context, tag.title, onClickListener);
            conditionLayout.addView(tagView);
            conditionLayout.addView(CarViewUtils.createDivider(context));
            // The tag matching the starting index is marked selected and logged here, since no
            // click happens for it.
            if (i == tagIndex) {
                selectedTitle = tag.title;
                EventLogger.logEventWithValue(context, "582_dhxc", tag.title);
                tagView.setSelected(true);
            }
        }
    }

    private void loadTags() {
        // page is still 1 during setup, so the loading view shows; on success it stays visible
        // until the first car response hides it.
        if(page == 1)
        loadingView.setVisibility(View.VISIBLE);
        api.getTagList().enqueue(new Callback<CarTagResponse>() {
            @Override
            public void onResponse(Call<CarTagResponse> call, Response<CarTagResponse> response) {
                // A null activity means the fragment is no longer attached, so the views are left
                // alone.
                if(getActivity() == null)
                    return;
                CarTagResponse tagResponse = response.body();
                // An empty or missing tag list only hides the loading view; no tag row is built
                // and no cars are requested.
                if (tagResponse != null && tagResponse.data != null && tagResponse.data.size() > 0) {
                    addTagViews(tagResponse.data);
                    CarTagModel selectedTag = tagResponse.data.get(tagIndex);
                    tagDesc.setText(selectedTag.description);
                    loadCars(selectedTag.id);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CarTagResponse> call, Throwable t) {
                if(getActivity() == null)
                    return;
                loadingView.setVisibility(View.GONE);
            }
        });
    }


    private void loadCars(String tagId) {
        // Stored before the request so the footer's later load-more uses the same tag.
        this.tagId = tagId;
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }

        carListCall = api.getTagCarList(page, tagId);
        carListCall.enqueue(new Callback<CarListResponse3>() {
            @Override
            public void onResponse(Call<CarListResponse3> call, Response<CarListResponse3> response) {
                // Example: tapping tag B while page 1 of tag A is in flight replaces carListCall,
                // so A's response returns here and is dropped.
                if(getActivity() == null || call != carListCall)
                    return;
                loadingView.setVisibility(View.GONE);
                CarListResponse3 carListResponse = response.body();
                // Retrofit gives a null body for an unsuccessful HTTP response, which is shown as
                // a network error.
                if (carListResponse == null) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    return;
                }
                List<CarItem> carItems = carListResponse.data;
                if (page == 1 && (carItems == null || carItems.size() == 0)) {
                    alertView.show("没有相关车", R.drawable.bj_alert_history);
                    loadMoreFooter.showNoMore();
                } else {
                    if (carItems != null && carItems.size() != 0) {
                        // The new page is appended to items, and the adapter is refilled from the
                        // full list.
                        items.addAll(carItems);
                        adapter.clearCars();
                        adapter.setCars(items);

                        // Pages hold up to 20 cars, so a shorter page is the last one. Example: 45
                        // cars arrive as 20, 20 and 5, after which the footer shows no more.
                        if (carItems.size() < 20) {
                            loadMoreFooter.showNoMore();
                        } else {
                            loadMoreFooter.showMore(false);
                        }
                        // Advancing only on data means a retry after a failure asks for the same
                        // page again.
                        page = page + 1;
                    } else {
                        loadMoreFooter.showNoMore();
                    }
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CarListResponse3> call, Throwable t) {
                if(getActivity() == null || call != carListCall)
                    return;
                loadingView.setVisibility(View.GONE);
                // With nothing loaded, the whole page shows the error. Otherwise a retry is
                // offered only when the count is a multiple of 20, meaning the last page was full.
                // Example: 40 items offers a retry, 35 items leaves the footer as it was.
                if (items == null || items.size() == 0) {
                    alertView.show("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    if (items.size() % 20 == 0) {
                        loadMoreFooter.showMessage("点击重新加载", true);
                        alertView.hide();
                    }
                }
            }
        });
    }

    private void bindViews() {
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        listView = (ListView) rootView.findViewById(R.id.pick_car_result_listview);
        tagDesc = (TextView)rootView.findViewById(R.id.baojia_tag_desc);
        // The footer is created here and added to the list before setAdapter, which older ListView
        // versions require.
        loadMoreFooter = new LoadMoreFooterView(getActivity(), R.drawable.bj_selector_shape_list_item_white);
        // The footer asks for the next page of the tag shown.
        loadMoreFooter.setOnMoreListener(new LoadMoreFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCars(tagId);
            }
        });

        loadMoreFooter.setListView(listView);
        // The footer is added as not selectable, so tapping it does not reach the item click
        // listener.
        listView.addFooterView(loadMoreFooter, null, false);
        adapter = new CarRankAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarFilter carFilter = new CarFilter();
                if (selectedTitle != null) {
                    carFilter.setSubsec_name(selectedTitle);
                }
                // The ListView position includes header rows, so the header count is subtracted to
                // get the adapter index; the raw position is still passed on as a string.
                CarItem carItem = adapter.getCar(position - listView.getHeaderViewsCount());
                CarInfoMainActivity.start(getActivity(), carItem.getAliasName(), carItem.getSerialID(),
                        String.valueOf(position), "homeFeature", carFilter);
            }
        });
        // Bound after the list setup but before loadTags runs, which is the first method to use
        // it.
        loadingView = rootView.findViewById(R.id.bj_loading_view);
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
    public void onClick(View v) {

    }
}
