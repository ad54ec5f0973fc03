/*
 * Shows the owner-review summary for one car series: rating categories in a four-column grid, the
 * newest owner review, and the newest review from outside media, each linking to its full list,
 * plus buttons to post a review. onCreate reads the series id and asynchronously looks up the
 * series alias into aliasName. getPraiseIndex then supplies everything that renderPraise and
 * renderCategories draw. Loading runs once, from setUserVisibleHint if the views already exist or
 * from onCreateView if visibility was reported first, and again whenever a successful
 * CarSelectedEvent2 arrives. Taps on the post buttons, the "more" rows and the review items open
 * screens through BaojiaContainerActivity and log an analytics event.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarSelectedEvent2;
import cn.branonex.baojia.model.CarSeriesResponse;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.model.praise.CarPraiseItem;
import cn.branonex.baojia.model.praise.PraiseIndex;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.adapter.praise.PraiseCategoryAdapter;
import cn.branonex.baojia.ui.carpraise.CarPraiseOwnerHolder;
import cn.branonex.baojia.ui.carpraise.CarPraiseThirdPartyHolder;
import cn.branonex.baojia.utils.CarSeriesApi;
import cn.branonex.baojia.utils.ExpandTextViewUtils;
import cn.branonex.baojia.utils.ImageUrlUtils;
import cn.branonex.baojia.utils.TimeFormatUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 车主口碑主页面
 */

public class CarPraiseFragment extends Fragment implements View.OnClickListener {

    private String seriesId;
    /**
     * Set only when the series-info call returns a body with data; it stays null on failure or an
     * empty reply.
     */
    private String aliasName;

    private View rootView;
    private PageAlertView alertView;
    private View loadingView;

    private View ownerNoDataLayout;
    private View ownerMoreLayout;
    private View thirdPartyMoreLayout;
    private View ownerMainLayout;

    private RecyclerView categoryRecycler;
    private TextView postButton;
    private TextView moreButton;
    private TextView headTitleName;
    private TextView goodCount;
    private TextView badCount;
    private PraiseCategoryAdapter categoryAdapter;
    private TextView postButton2;

    private CarPraiseOwnerHolder ownerPraiseHolder;
    private CarPraiseThirdPartyHolder thirdPartyPraiseHolder;
    private TextView thirdPartyMoreButton;
    private TextView thirdPartyTitle;
    private TextView thirdPartyScore;
    /**
     * The same list object is handed to categoryAdapter; renderCategories replaces its contents in
     * place and notifies the adapter, so the adapter's view of the data depends on this field
     * keeping the same instance.
     */
    private List<CarPraiseItem> praiseList = new ArrayList<>();
    /**
     * visibleState goes from 0 to 1 on the first visible hint and never resets, so
     * setUserVisibleHint loads at most once; firstLoad tells onCreateView that visibility came
     * first.
     */
    private int visibleState = 0; //可见状态标识
    private boolean firstLoad = true;


    CarPriceApi api = ApiFactory.create(CarPriceApi.class);

    /**
     * seriesName is stored in the bundle, but onCreate reads only the series id back.
     */
    public static CarPraiseFragment newInstance(String seriesId, String seriesName) {
        CarPraiseFragment fragment = new CarPraiseFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_string_series_id", seriesId);
        arguments.putString("extra_string_series_name", seriesName);
        fragment.setArguments(arguments);
        return fragment;
    }

    /* ****************************** Lifecycle ****************************** */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so car-selection events are received for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            seriesId = getArguments().getString("extra_string_series_id");
        }

        //根据seriesId 获取车系名
        if (getContext() != null) {
            // The callback writes only aliasName and touches no views; a failure leaves aliasName
            // null without any message.
            CarSeriesApi.getSeriesInfo(seriesId, new Callback<CarSeriesResponse>() {
                @Override
                public void onResponse(Call<CarSeriesResponse> call, Response<CarSeriesResponse> response) {
                    if (response != null && response.body() != null && response.body().getData() != null) {
                        aliasName = response.body().getData().getAliasName();
                    }
                }

                @Override
                public void onFailure(Call<CarSeriesResponse> call, Throwable t) {
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (visibleState == 0) {
                firstLoad = false;
                //用户可见状态
                visibleState = 1;
                //可见状态时，即可加载数据了，但是数据如果已经加载，就不再加载
                if (alertView != null) {
                    getData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once; later onCreateView calls return the cached rootView
        // without loading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_praise_main, null);
            initViews();
            if (!firstLoad) {
                getData();
            }
        }
        return rootView;
    }

    private void initViews() {
        if (getContext() != null) {
            alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
            loadingView = rootView.findViewById(R.id.bj_loading_view);
            // The spinner is shown from the start because getData does not show it itself; only
            // onEventCarSelected re-shows it before reloading.
            loadingView.setVisibility(View.VISIBLE);

            ownerNoDataLayout = rootView.findViewById(R.id.bj_car_praise_main_owner_nodata_layout);
            ownerMainLayout = rootView.findViewById(R.id.bj_car_praise_main_owner_mainlayout);
            ownerMoreLayout = rootView.findViewById(R.id.bj_car_praise_main_owner_more_layout);
            thirdPartyMoreLayout = rootView.findViewById(R.id.bj_car_praise_main_three_party_more_layout);

            categoryRecycler = (RecyclerView) rootView.findViewById(R.id.bj_car_praise_main_owner_category_layout);
            postButton = (TextView) rootView.findViewById(R.id.bj_car_praise_main_owner_post_button);
            moreButton = (TextView) rootView.findViewById(R.id.bj_car_praise_main_owner_more_button);
            headTitleName = (TextView) rootView.findViewById(R.id.bj_car_praise_main_owner_head_title_name);
            goodCount = (TextView) rootView.findViewById(R.id.bj_car_praise_main_owner_head_goodcount);
            badCount = (TextView) rootView.findViewById(R.id.bj_car_praise_main_owner_head_badcount);
            thirdPartyMoreButton = (TextView) rootView.findViewById(R.id.bj_car_praise_main_three_party_more_button);
            thirdPartyTitle = (TextView) rootView.findViewById(R.id.bj_car_praise_main_three_party_head_title_name);
            thirdPartyScore = (TextView) rootView.findViewById(R.id.bj_car_praise_main_three_party_score);

            postButton2 = (TextView) rootView.findViewById(R.id.bj_car_praise_main_post_button);

            // These holders wrap the single review layouts included in the page, not rows of a
            // recycler, so they are bound directly in renderPraise.
            ownerPraiseHolder = new CarPraiseOwnerHolder(rootView.findViewById(R.id.bj_car_praise_main_owner_item));
            thirdPartyPraiseHolder = new CarPraiseThirdPartyHolder(rootView.findViewById(R.id.bj_car_praise_main_three_party_item));

            categoryAdapter = new PraiseCategoryAdapter(getContext(), 1, praiseList);
            categoryAdapter.setOnCategoryClickListener(new PraiseCategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, CarPraiseItem car) {
                    // A category tap opens the owner review list filtered by that category's rate
                    // value.
                    BaojiaContainerActivity.enterPraiseList(getContext(), seriesId, car.rate);
                }
            });
            categoryRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
            categoryRecycler.setAdapter(categoryAdapter);

            // All four views share this fragment's onClick, which tells them apart by identity.
            thirdPartyMoreLayout.setOnClickListener(this);
            ownerMoreLayout.setOnClickListener(this);
            postButton.setOnClickListener(this);
            postButton2.setOnClickListener(this);

        }
    }

    /**
     * This needs the views from initViews. The response handler checks getContext and the failure
     * handler checks getActivity before touching views.
     */
    private void getData() {
        if (getContext() != null) {
            api.getPraiseIndex(seriesId).enqueue(new Callback<PraiseIndex>() {
                @Override
                public void onResponse(Call<PraiseIndex> call, Response<PraiseIndex> response) {
                    if (getContext() != null) {
                        //中间状态是加载中，完成，成功和失败
                        loadingView.setVisibility(View.GONE);
                        PraiseIndex body = response.body();
                        // Success needs code 1 and a non-empty rate list. Empty owner or media
                        // lists still render, with their own empty states. A null body, a
                        // different code or no rates show the no-review message instead.
                        if (body != null && body.getCode() == 1 && body.data != null && body.data.rate != null && body.data.rate.size() > 0) {
                            renderPraise(body.data);
                        } else {
                            alertView.show("暂时没有口碑", R.drawable.bj_icon_network_no_result);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PraiseIndex> call, Throwable t) {
                    if (getActivity() != null) {
                        loadingView.setVisibility(View.GONE);
                        alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    }
                }
            });
        }

    }

    /**
     * Categories are drawn first, which also fills the good and bad counts. Then the main view is
     * revealed, and the owner and media sections are filled independently of each other.
     */
    private void renderPraise(PraiseIndex.PraiseData data) {
        renderCategories(data.rate);
        alertView.hide();
        rootView.findViewById(R.id.bj_car_praise_main_view).setVisibility(View.VISIBLE);

        // With no owner reviews, the no-data layout replaces the owner block, and the counts and
        // second post button are hidden.
        if (data.cl_praise == null || data.cl_praise.size() == 0) {
            ownerNoDataLayout.setVisibility(View.VISIBLE);
            postButton2.setVisibility(View.GONE);
            ownerMainLayout.setVisibility(View.GONE);
            goodCount.setVisibility(View.GONE);
            badCount.setVisibility(View.GONE);
            headTitleName.setText("真实车主口碑(0条)");
        } else {

            ownerNoDataLayout.setVisibility(View.GONE);
            postButton2.setVisibility(View.VISIBLE);
            ownerMainLayout.setVisibility(View.VISIBLE);
            goodCount.setVisibility(View.VISIBLE);
            badCount.setVisibility(View.VISIBLE);
            //车主口碑最新
            headTitleName.setText(String.format("真实车主口碑(%s条)", data.cl_praise_count));
            moreButton.setText(String.format("查看全部口碑(%s条)", data.cl_praise_count));

            if (ownerPraiseHolder != null) {
                ownerPraiseHolder.nick.setText(data.cl_praise.get(0).nick);
                ownerPraiseHolder.carTypeName.setText(data.cl_praise.get(0).car_full_name);
                ownerPraiseHolder.content.setText(data.cl_praise.get(0).rate_comment);
                // Line count is known only after layout, so the check runs in a global layout
                // listener. Its handled flag makes each listener act on its first layout pass only
                // and ignore later passes.
                ownerPraiseHolder.content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean handled = false;

                    @Override
                    public void onGlobalLayout() {
                        if (!handled) {
                            // More than four lines shows the expand button, which toggles the text
                            // through ExpandTextViewUtils; four or fewer hides it.
                            if (ownerPraiseHolder.content.getLineCount() > 4) {
                                ownerPraiseHolder.contentExpandButton.setVisibility(View.VISIBLE);
                                ownerPraiseHolder.contentExpandButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ExpandTextViewUtils.toggle(ownerPraiseHolder.content, ownerPraiseHolder.contentExpandButton);
                                    }
                                });
                            } else {
                                ownerPraiseHolder.contentExpandButton.setVisibility(View.GONE);
                            }
                            handled = true;
                        }
                    }
                });
                // create_time must be a numeric string; Long.valueOf throws NumberFormatException
                // for anything else, such as an empty value.
                ownerPraiseHolder.postTime.setText(TimeFormatUtils.formatTimestamp(Long.valueOf(data.cl_praise.get(0).getCreate_time()), "yyyy-MM-dd"));
                // Builds one HTML string of tags: isGood() of -1 is red, any other value green,
                // and each tag is followed by a space that trim removes at the end. Example: items
                // A (-1) and B (1) give red A, a space, then green B.
                String category = "";
                for (CarPraiseItem item : data.cl_praise.get(0).rate_list) {
                    if (item.isGood() == -1) {
                        category += "<font color = '#f82d2d'>" + item.name + "</font> ";
                    } else {
                        category += "<font color = '#3cc144'>" + item.name + "</font> ";
                    }

                }
                ownerPraiseHolder.category.setText(Html.fromHtml(category.trim()));
                ImageLoader.display(getContext(),new ImageRequest.ImageRequestBuilder().setUrl(data.cl_praise.get(0).avatar).into(ownerPraiseHolder.avatar).build());

                // The logo height is fixed at 16dp and the width keeps the aspect ratio parsed
                // from the logo URL. Example: a 120x60 logo with 16dp equal to 32px gives a width
                // of 120*32/60 = 64px. If either dimension is 0, the logo stays square.
                ImageSize imageSize = ImageUrlUtils.parseSizeFromUrl(data.cl_praise.get(0).car_brand_logo);
                int brandHeight = DensityUtils.dipToPx(16.0f);
                int brandWidth = brandHeight;
                if (imageSize.width != 0 && imageSize.height != 0) {
                    brandWidth = imageSize.width * brandHeight / imageSize.height;
                }
                // The cast requires the logo's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ownerPraiseHolder.carBrandLogo.getLayoutParams();
                layoutParams.width = brandWidth;
                layoutParams.height = brandHeight;
                ownerPraiseHolder.carBrandLogo.setLayoutParams(layoutParams);
                ImageLoader.display(getContext(),new ImageRequest.ImageRequestBuilder().setUrl(data.cl_praise.get(0).car_brand_logo).into(ownerPraiseHolder.carBrandLogo).build());
                ownerPraiseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item opens the full owner list with no rate filter, the same target
                        // as the "more" row in onClick.
                        BaojiaContainerActivity.enterPraiseList(v.getContext(), seriesId, null);
                        EventLogger.logEventWithValue(getContext(), "612_koubei", "车实车主口碑");
                    }
                });
            }
        }

        // The media section is shown or hidden as a whole depending on whether any outside reviews
        // came back.
        if (data.other_praise == null || data.other_praise.size() == 0) {
            //隐藏来自其他车媒口碑数据
            rootView.findViewById(R.id.bj_car_praise_main_three_party_layout).setVisibility(View.GONE);
        } else {
            //加载其他数据来源口碑
            rootView.findViewById(R.id.bj_car_praise_main_three_party_layout).setVisibility(View.VISIBLE);
            thirdPartyTitle.setText(String.format("来自汽车媒体车主口碑(%s条)", data.other_praise_count));
            thirdPartyMoreButton.setText(String.format("查看全部口碑(%s条)", data.other_praise_count));
            // Only the score is shown, with a fixed suffix, for example a score of 4.5 reads
            // "4.5分".
            thirdPartyScore.setText(String.format("%s分", data.other_praise_score));
            if (thirdPartyPraiseHolder != null) {
                // Only the first outside review is shown; the full list is reached by tapping the
                // item or the "more" row.
                thirdPartyPraiseHolder.nick.setText(data.other_praise.get(0).nick_name);
                thirdPartyPraiseHolder.carType.setText(data.other_praise.get(0).car_full_name);
                thirdPartyPraiseHolder.from.setText(data.other_praise.get(0).car_purchase_city);
                thirdPartyPraiseHolder.price.setText(data.other_praise.get(0).car_purchase_price);
                thirdPartyPraiseHolder.advantage.setText(" " + data.other_praise.get(0).advantage);
                thirdPartyPraiseHolder.advantage.addTag("优点", 0xff3cc144, Color.WHITE);
                thirdPartyPraiseHolder.disadvantage.setText(" " + data.other_praise.get(0).disadvantage);
                thirdPartyPraiseHolder.disadvantage.addTag("缺点", 0xfff82d2d, Color.WHITE);
                // The newline puts the label above the score value.
                thirdPartyPraiseHolder.score.setText(String.format("评分\n%s", data.other_praise.get(0).score));
                // Unlike the owner review, this create_time is shown as given, without timestamp
                // parsing.
                thirdPartyPraiseHolder.postTime.setText(data.other_praise.get(0).create_time);
                ImageLoader.display(getContext(),new ImageRequest.ImageRequestBuilder().setUrl(data.other_praise.get(0).avatar).into(thirdPartyPraiseHolder.avatar).build());


                thirdPartyPraiseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaojiaContainerActivity.enterThirdPartyPraiseList(v.getContext(), seriesId);
                        EventLogger.logEventWithValue(getContext(), "612_koubei", "来自汽车媒体口碑");
                    }
                });
            }
        }
    }


    /**
     * With no rates the grid is hidden and the counts keep their previous text. Otherwise
     * praiseList is refilled and the adapter notified. Good and bad counts come from the item
     * named "全部"; if several items carry that name the last one wins, and if none does the counts
     * are left unchanged.
     */
    private void renderCategories(List<CarPraiseItem> rates) {
        if (getContext() != null) {
            if (rates == null || rates.isEmpty()) {
                categoryRecycler.setVisibility(View.GONE);
            } else {
                praiseList.clear();
                praiseList.addAll(rates);
                categoryAdapter.notifyDataSetChanged();
                for (CarPraiseItem item : rates) {
                    if (item != null && TextUtils.equals(item.name, "全部")) {
                        goodCount.setText(Html.fromHtml("<font color='#818181'>好评</font> <font color='#3cc144'>" + item.good_num + "</font>"));
                        badCount.setText(Html.fromHtml("<font color='#818181'>差评</font> <font color='#f82d2d'>" + item.bad_num + "</font>"));
                    }
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and calls ExpandTextViewUtils.release only when the fragment
        // itself is destroyed, not when just its view goes away.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ExpandTextViewUtils.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v == postButton2 || v == postButton) {
            //发布口碑
            BaojiaContainerActivity.enterPraisePost(v.getContext(), seriesId, 1002);
            EventLogger.logEventWithValue(v.getContext(), "612_koubei", "发布口碑");
        } else if (v == ownerMoreLayout) {
            //更多车主口碑
            BaojiaContainerActivity.enterPraiseList(v.getContext(), seriesId, null);
            EventLogger.logEventWithValue(getContext(), "612_koubei", "车实车主口碑");
        } else if (v == thirdPartyMoreLayout) {
            //更多三方口碑
            BaojiaContainerActivity.enterThirdPartyPraiseList(v.getContext(), seriesId);
            EventLogger.logEventWithValue(getContext(), "612_koubei", "来自汽车媒体口碑");
        }

    }

    @Subscribe
    public void onEventCarSelected(CarSelectedEvent2 carSelectedEvent) {
        if (carSelectedEvent.success) {
            loadingView.setVisibility(View.VISIBLE);
            getData();
        }
    }
}
