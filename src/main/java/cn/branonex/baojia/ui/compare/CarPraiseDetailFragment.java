/*
 * Shows one owner review fetched by its id. onCreateView inflates the layout once, builds four
 * header views plus a RecyclerView over detailItems, then requests the review. The response fills
 * the header widgets and splits the score_detail entries into two lists: scoredItems is drawn as a
 * bar chart in the first header, and detailItems is listed by the adapter. It also loads a catalog
 * popup with one title per header and per detail entry. Picking a title scrolls the list to that
 * position, using a pending flag and a scroll listener when the target lies below the visible
 * range.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.praise.CarPraise;
import cn.branonex.baojia.model.praise.CarPraiseDetailResponse;
import cn.branonex.baojia.model.praise.PraiseDetail;
import cn.branonex.baojia.ui.adapter.praise.PraiseDetailAdapter;
import cn.branonex.baojia.widget.BarChartView;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.filter.CarTitlePopup;

import com.dratetia.libraries.clui.image.roundimg.RoundedImageView;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 口碑详情页
 */
public class CarPraiseDetailFragment extends Fragment implements View.OnClickListener {

    private String praiseId;
    private View rootView;
    private ClToolbar toolbar;
    /**
     * Read from the "extra_type" argument. newInstance never sets that key, so it stays 0 unless a
     * caller adds it, and 0 hides the toolbar in initViews.
     */
    private int detailType;
    private CarTitlePopup catalogPopup;
    /**
     * Set when a smooth scroll toward a target below the screen has started; the scroll listener
     * clears it and finishes the alignment once scrolling goes idle.
     */
    private boolean scrollPending = false;
    /**
     * Adapter position last requested through the catalog popup, read again by the scroll listener
     * after a pending scroll.
     */
    private int targetPosition = 0;
    /**
     * Entries whose score is not -1; each becomes one bar of the chart.
     */
    private List<PraiseDetail> scoredItems = new ArrayList<>();
    /**
     * Entries with non-empty detail text. This is the list object handed to the adapter, so it is
     * only cleared and refilled, never reassigned.
     */
    private List<PraiseDetail> detailItems = new ArrayList<>();
    private PraiseDetailAdapter recyclerAdapter;

    private RoundedImageView ownerAvatar;
    private RichTextView ownerNick;
    private RichTextView advantageView;
    private RichTextView disadvantageView;
    private TextView ownerPostTime;
    private TextView ownerScore;
    private TextView ownerCarName;
    private TextView ownerCarPrice;
    private TextView ownerBuyTime;
    private TextView ownerCarFrom;
    private TextView ownerFuelConsumption;
    private TextView ownerTravelDistance;
    private RatingBar ownerRating;
    private View loadingView;
    private PageAlertView alertView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    CarPriceApi apiService;
    private ImageView catalogButton;

    public static CarPraiseDetailFragment newInstance(String praiseId) {
        CarPraiseDetailFragment f = new CarPraiseDetailFragment();
        Bundle bundle = new Bundle();
        // The id is stored under the same key onCreate reads back; no "extra_type" value is put
        // here.
        bundle.putString("extra_string_car_praise_id", praiseId);
        f.setArguments(bundle);
        return f;
    }

    public CarPraiseDetailFragment() {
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
            // Bundle.getInt returns 0 when the key is absent.
            detailType = getArguments().getInt("extra_type");
            praiseId = getArguments().getString("extra_string_car_praise_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in a field, so when the view is recreated the same tree is
        // returned without inflating or requesting data again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_praise_three_party_detail, null);
            initToolbar();
            initViews();
            getData();
        }
        return rootView;
    }

    private void initToolbar() {
        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle("口碑详情");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity.
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        if (getContext() == null)
            return;
        // Headers must exist before the adapter is built, because they are passed to addHeaders a
        // few lines below.
        initHeaderViews();

        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        loadingView.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_car_praise_detail_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new PraiseDetailAdapter(getContext(), detailItems);
        // The headers are passed in the same order as the four fixed catalog titles built in
        // bindDetail, which sit ahead of the detail titles.
        recyclerAdapter.addHeaders(headView1, headView2, headView3, headView4);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动停止后再对齐到目标条目的顶部
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPending = false;
                    // Converts the adapter position into an index among the attached children;
                    // e.g. target 12 with first visible 9 gives child 3. If the target is still
                    // not attached, n falls outside the range and nothing moves.
                    int n = targetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (n >= 0 && n < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(n).getTop();
                        // Scrolling by the child's top offset brings it flush with the top of the
                        // list.
                        recyclerView.scrollBy(0, top);
                    }
                }
            }
        });

        catalogButton = (ImageView) rootView.findViewById(R.id.bj_car_praise_detail_cata_btn);
        catalogButton.setOnClickListener(this);
        // The popup is built only once, so a second pass through initViews keeps the same popup
        // and listener.
        if (catalogPopup == null) {
            catalogPopup = new CarTitlePopup(getContext());
            catalogPopup.setLeftMargin(90);
            catalogPopup.setOnTitleClickListener(new CarTitlePopup.OnTitleClickListener() {
                @Override
                public void onItemClick(View anchorView, int position) {
                    // The popup index is used unchanged as the adapter position.
                    scrollToPosition(position);
                }
            });
        }

        if (detailType == 0) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of three cases by where the target sits, shown here with first visible 3 and last
     * visible 7. Position 2 is above the screen, so it gets a smooth scroll. Position 5 is already
     * on screen, so its child at index 2 is moved to the top at once with scrollBy. Position 10 is
     * below the screen: the smooth scroll stops once the target appears at the bottom, so
     * scrollPending lets the listener lift it to the top afterward.
     */
    private void scrollToPosition(int position) {
        targetPosition = position;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // position - firstItem is the target's index among the attached children, valid here
            // because position lies within the visible range.
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.smoothScrollToPosition(position);
            scrollPending = true;
        }
    }

    private View headView1;
    private View headView2;
    private View headView3;
    private View headView4;

    /**
     * Inflates four separate header layouts with no parent and caches the widgets bindDetail
     * writes to; the first header also holds the chart container.
     */
    private void initHeaderViews() {
        if (getContext() == null)
            return;

        headView1 = View.inflate(getContext(), R.layout.bj_car_praise_detail_head1, null);
        headView2 = View.inflate(getContext(), R.layout.bj_car_praise_detail_head2, null);
        headView3 = View.inflate(getContext(), R.layout.bj_car_praise_detail_head3, null);
        headView4 = View.inflate(getContext(), R.layout.bj_car_praise_detail_head4, null);

        ownerAvatar = (RoundedImageView) headView1.findViewById(R.id.bj_car_praise_detail_owner_avatar);
        ownerRating = (RatingBar) headView1.findViewById(R.id.bj_car_praise_detail_owner_rating);
        ownerNick = (RichTextView) headView1.findViewById(R.id.bj_car_praise_detail_owner_nick);
        ownerScore = (TextView) headView1.findViewById(R.id.bj_car_praise_detail_owner_score);
        ownerPostTime = (TextView) headView1.findViewById(R.id.bj_car_praise_detail_owner_post_time);

        ownerCarName = (TextView) headView2.findViewById(R.id.bj_car_praise_detail_owner_car_name);
        ownerCarPrice = (TextView) headView2.findViewById(R.id.bj_car_praise_detail_owner_car_price);
        ownerCarFrom = (TextView) headView2.findViewById(R.id.bj_car_praise_detail_owner_car_from);
        ownerBuyTime = (TextView) headView2.findViewById(R.id.bj_car_praise_detail_owner_buy_time);
        ownerTravelDistance = (TextView) headView2.findViewById(R.id.bj_car_praise_detail_owner_travlled_distance);
        ownerFuelConsumption = (TextView) headView2.findViewById(R.id.bj_car_praise_detail_owner_fuel_consumption);

        advantageView = (RichTextView) headView3.findViewById(R.id.bj_car_praise_detail_owner_advantage);
        disadvantageView = (RichTextView) headView4.findViewById(R.id.bj_car_praise_detail_owner_disadvantage);
    }

    private void getData() {
        if (getContext() == null)
            return;
        apiService.getPraiseDetail(praiseId).enqueue(new Callback<CarPraiseDetailResponse>() {
            @Override
            public void onResponse(Call<CarPraiseDetailResponse> call, Response<CarPraiseDetailResponse> response) {
                // The callback may arrive after the fragment has detached; without a context no
                // view is touched.
                if (getContext() == null)
                    return;
                loadingView.setVisibility(View.GONE);
                CarPraiseDetailResponse data = response.body();
                // Success needs a parsed body, code 1 and a data object. Anything else, including
                // an HTTP error response with no body, shows the empty message.
                if (data != null && data.getCode() == 1 && data.data != null) {
                    alertView.hide();
                    // Must run before bindDetail, which reads scoredItems for the chart and
                    // detailItems for the catalog titles.
                    updateDetailItems(data.data.score_detail);
                    bindDetail(data.data);
                    recyclerAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    // The catalog button is only made visible here, and only when there is at
                    // least one detail entry to jump to.
                    if (detailItems.size() > 0) {
                        catalogButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    alertView.show("暂时没有口碑", R.drawable.bj_icon_network_no_result);
                }
            }

            @Override
            public void onFailure(Call<CarPraiseDetailResponse> call, Throwable t) {
                // Like the success path, returns without touching views once the fragment is no
                // longer attached.
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                alertView.show("网络异常", R.drawable.bj_icon_network_error);
            }
        });
    }

    /**
     * Each entry can land in both lists, in one, or in neither; e.g. one with score -1 and empty
     * detail is dropped. Both lists are cleared first, so a repeated response does not duplicate
     * entries.
     */
    private void updateDetailItems(List<PraiseDetail> list) {
        detailItems.clear();
        scoredItems.clear();
        for (PraiseDetail item : list) {
            if (!TextUtils.isEmpty(item.detail)) {
                detailItems.add(item);
            }
            if (item.score != -1) {
                scoredItems.add(item);
            }
        }
    }

    private void bindDetail(CarPraise data) {
        if (getContext() == null)
            return;

        // Fallback rating when the score text is null or not a number. The label below still
        // prints the raw string, so "4.5" gives rating 4.5 and "4.5分", while "abc" gives rating
        // 3.0 and "abc分".
        float score = 3.0f;
        try {
            score = Float.parseFloat(data.score);
        } catch (Exception e) {
        }
        ownerRating.setRating(score);
        ownerNick.setText(data.nick_name);
        ownerPostTime.setText(data.create_time);
        ownerScore.setText(String.format("%s分", data.score));

        ownerCarName.setText(data.car_full_name);
        ownerCarPrice.setText(String.format("裸车价：%s", data.car_purchase_price));
        ownerBuyTime.setText(String.format("购车时间：%s", data.car_purchase_date));
        ownerFuelConsumption.setText(String.format("油   耗：%s", data.car_oil_consume));
        ownerTravelDistance.setText(String.format("行驶里程：%s", data.car_drive_distance));
        ownerCarFrom.setText(String.format("购车地点：%s", data.car_purchase_city));

        advantageView.setText(data.advantage);
        disadvantageView.setText(data.disadvantage);

        ImageRequest request = new ImageRequest.Builder().url(data.avatar)
                .into(ownerAvatar).build();
        ImageLoader.displayImage(this, request);

        LinearLayout container = (LinearLayout) headView1.findViewById(R.id.bj_car_praise_detail_chart_layout);

        // catalogs[i] and progress[i] both come from scoredItems[i]. The fixed 0 to 5 array and
        // the -1 are passed to BarChartView unchanged.
        int[] starCounts = {0, 1, 2, 3, 4, 5};
        String[] catalogs = new String[scoredItems.size()];
        float[] progress = new float[scoredItems.size()];
        for (int i = 0; i < scoredItems.size(); i++) {
            catalogs[i] = scoredItems.get(i).name;
            progress[i] = scoredItems.get(i).score;
        }
        int w = ScreenUtils.getScreenWidth(getContext());
        // Chart height is half the screen width, e.g. 1080 px wide gives 540. The -1 width in the
        // LayoutParams is MATCH_PARENT.
        int h = (int) (w * 0.5);
        BarChartView barChart = new BarChartView(getActivity(), catalogs, starCounts, progress, -1, w, h);
        container.addView(barChart, new LinearLayout.LayoutParams(-1, h));

        // Rebinds position 0 after the chart has been added inside headView1, the first header
        // passed to addHeaders.
        recyclerAdapter.notifyItemChanged(0);

        // Detail names are added first, then the four fixed titles are inserted at 0 to 3, which
        // pushes the names after them. With details A and B the list becomes 评分, 车型, 优点, 缺点, A, B,
        // so index 4 addresses the first detail entry.
        List<String> titles = new ArrayList<>();
        for (PraiseDetail item : detailItems) {
            titles.add(item.name);
        }
        titles.add(0, "评分");
        titles.add(1, "车型");
        titles.add(2, "优点");
        titles.add(3, "缺点");
        catalogPopup.setTitles(titles);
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

    @Override
    public void onClick(View v) {
        if (v == catalogButton) {
            // Shows the catalog popup centred in the window; v only supplies the window it is
            // attached to.
            catalogPopup.showAtLocation(v, Gravity.CENTER, 0, 1);
        }
    }

}
