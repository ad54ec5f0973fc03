/*
 * Provides the screen where a user writes and publishes a car review. In onCreate the fragment's
 * arguments set the entry mode, and onCreateView builds the toolbar and views once and then loads
 * the rating categories. Tapping a category opens a popup that marks that item good, bad or
 * neither. The publish menu item runs submit, which checks the input with validate, sends the text
 * and the JSON-serialized items, and then posts CarSelectedEvent2 and finishes. EventBus delivers
 * car choices from the selection screens, and onDestroy stores the unsent text as a draft keyed by
 * the series id.
 */
package cn.branonex.baojia.ui.compare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.event.CarSelectedEvent2;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.model.praise.CarPraiseItem;
import cn.branonex.baojia.model.praise.CategoryResponse;
import cn.branonex.baojia.model.praise.PraiseResult;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.SelectCarBrandActivity;
import cn.branonex.baojia.ui.SelectCarTypeActivity;
import cn.branonex.baojia.ui.adapter.praise.PraiseCategoryAdapter;
import cn.branonex.baojia.utils.JsonUtils;
import cn.branonex.baojia.utils.ToastUtils;
import cn.branonex.baojia.utils.praise.ReviewDraftStore;
import cn.branonex.baojia.utils.praise.ReviewFlagHelper;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.action.PublishActionProvider;
import cn.branonex.baojia.widget.tip.RatingTipPopup;

import com.dratetia.libraries.clui.text.AutoFitTextView;
import com.dratetia.libraries.clui.text.RichEditText;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener only for taps on the car name label, which onClick handles
 * according to the entry mode.
 */
public class CarPraiseSendFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys are written by the two factory methods and read once in onCreate.
     */
    private static final String EXTRA_STRING_SERIES_ID = "extra_string_series_id";
    private static final String EXTRA_STRING_CAR_TYPE_ID = "extra_string_car_type_id";
    private static final String EXTRA_STRING_CAR_TYPE_NAME = "extra_string_car_type_name";
    private static final String EXTRA_TYPE = "extra_type";

    /**
     * MODE_NONE_CAR is chosen when both the car type id and name were passed, and it fixes the car
     * label. The other two modes let the user pick a car from a selection screen.
     */
    private static final int MODE_NONE_CAR = 1;
    private static final int MODE_CAR_SERIES = 2;
    private static final int MODE_ANY_CAR = 3;

    private View rootView;
    private PageAlertView alertView;
    private View loadingView;
    private ClToolbar toolbar;
    private AutoFitTextView carNameView;
    private RecyclerView categoryList;
    private RichEditText contentInput;
    private PraiseCategoryAdapter categoryAdapter;

    /**
     * Backs the category adapter, so showCategories refills it in place rather than replacing it.
     * Rating changes are written into these objects, and submit serializes the whole list.
     */
    private List<CarPraiseItem> items = new ArrayList<>();

    private String seriesId;
    private String carTypeId;
    private String carTypeName;

    /**
     * Only the value 1002 is checked, after a successful publish, where it opens the praise list
     * for the series.
     */
    private int extraType;

    // 当前进入页面的路径类型
    private int entryMode;

    // 发布成功后不再保存草稿
    private boolean published = false;

    /**
     * Supplies both the car type id and name, which makes onCreate pick MODE_NONE_CAR as long as
     * neither is empty.
     */
    public static CarPraiseSendFragment newInstanceForCarType(String carTypeId,
                                                              String carTypeName, int type) {
        CarPraiseSendFragment fragment = new CarPraiseSendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_STRING_CAR_TYPE_ID, carTypeId);
        bundle.putString(EXTRA_STRING_CAR_TYPE_NAME, carTypeName);
        bundle.putInt(EXTRA_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Supplies only the series id: onCreate picks MODE_CAR_SERIES if it is non-empty and
     * MODE_ANY_CAR otherwise.
     */
    public static CarPraiseSendFragment newInstanceForSeries(String serieId,
                                                             int type) {
        CarPraiseSendFragment fragment = new CarPraiseSendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_STRING_SERIES_ID, serieId);
        bundle.putInt(EXTRA_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so car selection events reach the fragment while the
        // selection activities are on top of it.
        EventBus.getDefault().register(this);
        // Without arguments entryMode stays 0, which matches no case, so the car label never gets
        // a click listener.
        if (getArguments() != null) {
            seriesId = getArguments().getString(EXTRA_STRING_SERIES_ID);
            carTypeId = getArguments().getString(EXTRA_STRING_CAR_TYPE_ID);
            carTypeName = getArguments().getString(EXTRA_STRING_CAR_TYPE_NAME);
            extraType = getArguments().getInt(EXTRA_TYPE);
            //入口选择的车型优先
            if (!TextUtils.isEmpty(carTypeId) && !TextUtils.isEmpty(carTypeName)) {
                entryMode = MODE_NONE_CAR;
            } else if (!TextUtils.isEmpty(seriesId)) {
                entryMode = MODE_CAR_SERIES;
            } else {
                entryMode = MODE_ANY_CAR;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once. If onCreateView runs again, the cached view and its loaded
        // categories are returned and getData is not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_car_praise_send, null);
            initToolbar();
            initViews();
            getData();
        }
        return rootView;
    }

    /**
     * 初始化顶部ActionBar
     */
    private void initToolbar() {
        if (getContext() == null) {
            return;
        }

        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle("发表口碑");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The action provider gives the item its own view, and clicks on that view are passed on
        // through performIdentifierAction. That call reaches the item's click listener, which runs
        // submit.
        final MenuItem sendItem = toolbar.getMenu().add(0, 0, 0, "发表");
        PublishActionProvider provider = new PublishActionProvider(getContext());
        MenuItemCompat.setActionProvider(sendItem, provider);
        MenuItemCompat.setShowAsAction(sendItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        View actionView = MenuItemCompat.getActionView(sendItem);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.getMenu().performIdentifierAction(sendItem.getItemId(), 0);
            }
        });
        sendItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // submit does all checking itself, and the event is logged on every tap, even when
                // validation stops the publish.
                submit();
                EventLogger.logEventWithValue(getContext(), "612_boubenew", "发表");
                return true;
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        if (getContext() == null) {
            return;
        }

        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        loadingView.setVisibility(View.VISIBLE);

        carNameView = (AutoFitTextView) rootView.findViewById(R.id.bj_car_praise_send_carname);
        // With a fixed car type the label is disabled, loses its drawables and shows the passed
        // name. In the other modes it stays enabled, and onClick opens a selection screen.
        switch (entryMode) {
            case MODE_NONE_CAR: {
                carNameView.setEnabled(false);
                carNameView.setCompoundDrawables(null, null, null, null);

                carNameView.setText(carTypeName);
                break;
            }
            case MODE_CAR_SERIES: {
                carNameView.setEnabled(true);
                carNameView.setOnClickListener(this);

                break;
            }
            case MODE_ANY_CAR: {
                carNameView.setEnabled(true);
                carNameView.setOnClickListener(this);

                break;
            }
        }

        categoryList = (RecyclerView) rootView.findViewById(R.id.bj_car_praise_send_category_layout);

        contentInput = (RichEditText) rootView.findViewById(R.id.bj_car_praise_send_content);
        // The draft is read under the same seriesId key that onDestroy writes it back to.
        contentInput.setText(ReviewDraftStore.getDraft(seriesId));

        categoryAdapter = new PraiseCategoryAdapter(getContext(), 3, items);
        categoryAdapter.setOnCategoryClickListener(new PraiseCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position, final CarPraiseItem item) {
                // Looks up the cell by its index among attached children, which matches the
                // adapter position while the grid shows from its first item. When no child is
                // found, no popup opens.
                View childAt = categoryList.getChildAt(position);
                if (childAt == null) {
                    return;
                }

                RecyclerView.ViewHolder viewHolder = categoryList.getChildViewHolder(childAt);
                // Only the holder's titleView is marked selected and used as the popup anchor.
                // Other holder types produce no popup.
                View view = (viewHolder != null && viewHolder instanceof PraiseCategoryAdapter.PraiseCategoryViewHolder) ? ((PraiseCategoryAdapter.PraiseCategoryViewHolder) viewHolder).titleView : null;
                if (view == null) {
                    return;
                }
                view.setSelected(true);
                // The item's current rating preselects the popup. A choice of 1 sets good, -1 sets
                // bad and 0 clears both; any other value leaves the counts alone but still
                // refreshes the grid.
                showRatingTip(view, item.isGood(), new RatingTipPopup.RatingTipListener() {
                    @Override
                    public void onRatingSelected(int type) {
                        if (type == 1) {
                            item.good_num = 1;
                            item.bad_num = 0;
                            EventLogger.logEventWithValue(getContext(), "612_boubenew", "好评");

                        } else if (type == -1) {
                            item.good_num = 0;
                            item.bad_num = 1;
                            EventLogger.logEventWithValue(getContext(), "612_boubenew", "差评");
                        } else if (type == 0) {
                            item.good_num = 0;
                            item.bad_num = 0;
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * 获取数据
     */
    private void getData() {
        if (getContext() == null) {
            return;
        }
        // On both callbacks the spinner is hidden and the main form is shown. Categories appear
        // only when the code is 1 and the data is non-empty; otherwise the grid is hidden and
        // validate cannot pass, because no item can be rated.
        apiService.getRateConf("1", null).enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call2, Response<CategoryResponse> response) {
                // The response can arrive after the fragment has detached, so it is dropped when
                // there is no context.
                if (getContext() == null) {
                    return;
                }
                CategoryResponse categoryResponse = response.body();
                loadingView.setVisibility(View.GONE);
                rootView.findViewById(R.id.bj_car_praise_send_main).setVisibility(View.VISIBLE);
                if (categoryResponse != null && categoryResponse.getCode() == 1 && categoryResponse.data != null && categoryResponse.data.size() > 0) {
                    alertView.hide();
                    showCategories(categoryResponse.data);
                } else {
                    categoryList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call2, Throwable t) {
                // This callback guards on the activity instead of the context, but both paths
                // touch the same views.
                if (getActivity() == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                rootView.findViewById(R.id.bj_car_praise_send_main).setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示评价主表标签列表
     */
    private void showCategories(List<CarPraiseItem> categories) {
        if (getContext() == null || categories.size() == 0) {
            return;
        }

        if (categories.isEmpty()) {
            categoryList.setVisibility(View.GONE);
        } else {
            // Clearing and refilling the shared list keeps the adapter bound to the same list
            // instance.
            items.clear();
            items.addAll(categories);
            categoryAdapter.notifyDataSetChanged();
            // Waits for a layout pass so that the first cell exists, then clicks it to open the
            // rating popup for the first category. The scrolled flag confines this to the first
            // layout; the listener stays attached and does nothing on later passes.
            categoryList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean scrolled = false;

                @Override
                public void onGlobalLayout() {
                    if (!scrolled) {
                        categoryList.getChildAt(0).performClick();
                        scrolled = true;
                    }
                }
            });
        }
    }

    /*
        点赞描述Popup
     */
    private void showRatingTip(final View view, int currentRating, RatingTipPopup.RatingTipListener listener) {
        if (getContext() == null) {
            return;
        }
        // The popup is added straight into the decor view, so it needs a FrameLayout there;
        // otherwise nothing is shown.
        View decorView = getActivity().getWindow().getDecorView();
        if (!(decorView instanceof FrameLayout)) {
            return;
        }
        final FrameLayout frameLayout = (FrameLayout) decorView;
        final RatingTipPopup popup = new RatingTipPopup(getContext(), listener);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popup.setLayoutParams(layoutParams);

        // Builds the anchor rectangle in window coordinates, with the left and top edges moved
        // inward by the margin. For example, a 80x40 view at (100,400) with a 10px margin gives
        // Rect(110,410,180,440).
        int[] location = new int[2];
        // 获取按钮在窗口中的位置
        view.getLocationInWindow(location);
        int w = view.getWidth();
        int h = view.getHeight();
        int margin = DensityUtils.dp2px(5.0F);
        popup.show(new Rect(location[0] + margin, location[1] + margin, location[0] + w, location[1] + h), currentRating);
        // A tap on the popup removes it from the decor view, dismisses it and clears the selected
        // state set on the anchor before the popup was shown.
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(v);
                popup.dismiss();
                view.setSelected(false);
            }
        });
        frameLayout.addView(popup);
        ReviewFlagHelper.setTipShown(true);
    }

    /**
     * Checks run in a fixed order: login, at least one rated item, a chosen car type, non-empty
     * text, then at least 15 characters. The first failure stops the check with a toast or a login
     * prompt.
     */
    private boolean validate() {
        if (courierClient != null) {
            String token = courierClient.getACToken();
            //登录成功后返回，如果当前还是未登录，则return
            if (TextUtils.isEmpty(token)) {
                courierClient.doLogin(getContext(), "发口碑登录", true);
                return false;
            }
        }

        boolean hasValue = false;
        for (CarPraiseItem item : items) {
            // An item counts as rated when isGood() is non-zero, which the popup sets through
            // good_num and bad_num.
            if (item.isGood() != 0) {
                hasValue = true;
                break;
            }
        }
        if (!hasValue) {
            ToastUtils.showToast(getContext(), "至少需要选择1个评价项");
            // Opens the rating popup on the first category, so the user can rate something
            // straight away.
            if (categoryList.getChildAt(0) != null) {
                categoryList.getChildAt(0).performClick();
            }
            return false;
        }
        if (TextUtils.isEmpty(carTypeId)) {
            ToastUtils.showToast(getContext(), "请选择具体车型");
            return false;
        }
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            ToastUtils.showToast(getContext(), "请填写你的评价吧");
            return false;
        }
        // Counts the UTF-16 units of the trimmed text, so 14 Chinese characters are rejected and
        // 15 are accepted.
        if (contentInput.getText().toString().trim().length() < 15) {
            ToastUtils.showToast(getContext(), "发布口碑至少需要15个字");
            return false;
        }
        return true;
    }

    /**
     * Both are field initializers, so they are created when the fragment is constructed, before
     * onCreate and before any method above uses them.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);

    /**
     * 提交评论
     */
    private void submit() {
        if (validate()) {
            // The spinner stays up until a callback with a live activity hides it.
            loadingView.setVisibility(View.VISIBLE);
            String message = contentInput.getText().toString().trim();
            // Unrated items are sent as well, with both counts at zero.
            String array = JsonUtils.getGson().toJson(items);
            apiService.addPraise(carTypeId, message, array)
                    .enqueue(new Callback<PraiseResult>() {
                        @Override
                        public void onResponse(Call<PraiseResult> call2, Response<PraiseResult> response) {
                            if (getActivity() == null) {
                                return;
                            }

                            loadingView.setVisibility(View.GONE);
                            PraiseResult result = response.body();
                            if (result != null) {
                                if (result.getCode() == 1) {

                                    ToastUtils.showToast(getContext(), "发表成功");
                                    // Set before finishing, so that onDestroy stores an empty
                                    // draft in place of the text that was just sent.
                                    published = true;
                                    // Data in the result triggers the praise-list jump for
                                    // extraType 1002 and the CarSelectedEvent2 broadcast. The
                                    // activity finishes on any code-1 result, with or without
                                    // data.
                                    if (result.data != null) {
                                        if (extraType == 1002) {
                                            BaojiaContainerActivity.enterPraiseList(getContext(), seriesId, null);
                                        }

                                        CarSelectedEvent2 carSelectedEvent2 = new CarSelectedEvent2();
                                        carSelectedEvent2.success = true;
                                        EventBus.getDefault().post(carSelectedEvent2);
                                    }
                                    getActivity().finish();
                                } else {
                                    // On an error code the server's message is shown and the page
                                    // stays open, so the user can retry.
                                    ToastUtils.showToast(getContext(), result.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(getContext(), "网络不给力");
                            }
                        }

                        @Override
                        public void onFailure(Call<PraiseResult> call2, Throwable t) {
                            if (getActivity() == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.showToast(getContext(), "网络不给力");
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so no events arrive after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);

        // 保存草稿
        String draft = "";
        // The stored draft is overwritten on every destroy: the trimmed text when nothing was
        // published, and empty once publishing has succeeded.
        if (!published) {
            draft = contentInput.getText().toString().trim();
        }
        ReviewDraftStore.saveDraft(seriesId, draft);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Only the car label is handled. In MODE_NONE_CAR the label has no listener, so neither
        // case is reached.
        if (v == carNameView) {
            switch (entryMode) {
                case MODE_CAR_SERIES: {
                    // 从车系入口进入，点击修改车的时候跳到车型选择页面
                    CarSerial carSerial = new CarSerial();
                    carSerial.setSerialID(this.seriesId);
                    SelectCarTypeActivity.enter(v.getContext(), carSerial, "1");
                    break;
                }
                case MODE_ANY_CAR: {
                    // 任何车入口进入，选择车的时候从品牌选择页选择
                    SelectCarBrandActivity.enter(v.getContext(), "1");
                    break;
                }
            }
        }
    }

    /**
     * 口碑列表车型选择监听
     */
    @Subscribe
    public void onEventCarSelected(CarSelectedEvent event) {
        // In series mode, status -1 means the series offered no car. The selection is cleared and
        // the mode switches to MODE_ANY_CAR, so the next tap on the label opens brand selection
        // instead.
        if (entryMode == MODE_CAR_SERIES && event.status == -1) {
            carNameView.setText("");
            this.seriesId = "";
            this.carTypeId = "";
            this.carTypeName = "";

            this.entryMode = MODE_ANY_CAR; // 选取其他车系模式

            ToastUtils.showToast(getContext(), "没有相应车款哦，请重新选择");
            return;
        }
        final String carTypeId = event.carTypeId;
        // The local carTypeId shadows the field, which is why the field is reached through this.
        // An empty id or the already-chosen id changes nothing.
        if (getContext() == null || TextUtils.isEmpty(carTypeId) || TextUtils.equals(carTypeId, this.carTypeId)) {
            return;
        }
        this.carTypeId = carTypeId;
        // The field is set before the label is updated, and that label then shows the new field
        // value.
        this.carTypeName = event.getCarTypeName();

        carNameView.setText(carTypeName);
    }

}
