/*
 * Shows a list of pictures for one car series, fetched with CarPriceApi.getImageList using the
 * current series id, car type id and color filter. The user can pick a different color or car type
 * from a two-item filter menu, and the list reloads when the pick changes. newInstance writes the
 * arguments and onCreate reads them back, and the view is inflated once and reused on later
 * onCreateView calls. Loading starts from onCreateView for entry types 1 and 2, or when visibility
 * was reported first, and otherwise from setUserVisibleHint the first time the fragment becomes
 * visible after its views exist. An EventBus subscription, registered in onCreate and removed in
 * onDestroy, updates the fallback car id handed to the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarPictureEvent;
import cn.branonex.baojia.model.CarPictureResponse;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.adapter.IntroducePicAdapter;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.SelectMenuView;
import cn.branonex.baojia.widget.filter.CarColorPopup;
import cn.branonex.baojia.widget.filter.CarColorPopup2;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarPictureFragment extends Fragment{

    private String seriesId;
    private String seriesName;
    private String carTypeId;
    /**
     * Handed to the adapter in place of carTypeId when carTypeId is empty; replaced by a
     * CarPictureEvent whose eventId is 14300.
     */
    private String askPriceCarId;
    /**
     * Starts as an empty string, so the first request carries an empty color; it changes only when
     * the color popup reports a different id.
     */
    private String selectedColor = "";

    private ClToolbar toolbar;
    private View rootView;
    private PageAlertView alertView;
    private View loadingView;
    private RecyclerView recyclerView;
    private IntroducePicAdapter adapter;
    private SelectMenuView filterMenu;
    private CarColorPopup2 carTypePopup;
    private CarColorPopup colorPopup;
    /**
     * visibleState goes from 0 to 1 the first time the fragment is reported visible and never goes
     * back, so setUserVisibleHint loads at most once. firstLoad is cleared at the same moment and
     * tells onCreateView that visibility arrived before the views were built.
     */
    private int visibleState = 0;
    private boolean firstLoad = true;

    /**
     * 0 shows only the filter menu, 1 only the toolbar, 2 both, and any other value the toolbar
     * only; types 1 and 2 also load as soon as the view is created.
     */
    private int enterType; // 入口类型

    CarPriceApi api = ApiFactory.create(CarPriceApi.class);

    /**
     * Packs the five values into the argument bundle under the same keys onCreate reads; a missing
     * enter type reads back as 0, which shows the filter menu and waits for visibility before
     * loading.
     */
    public static CarPictureFragment newInstance(int enterType, String seriesId,String seriesName,
                                                 String carTypeId,String askPriceCarId ) {
        CarPictureFragment fragment = new CarPictureFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_enter_type",enterType);
        arguments.putString("extra_string_series_id",seriesId);
        arguments.putString("extra_string_series_name",seriesName);
        arguments.putString("extra_string_car_type_id",carTypeId);
        arguments.putString("extra_ask_price_car_id",askPriceCarId);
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
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // torn down between onDestroyView and onDestroy.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            enterType = getArguments().getInt("extra_enter_type");
            seriesId = getArguments().getString("extra_string_series_id");
            seriesName = getArguments().getString("extra_string_series_name");
            carTypeId = getArguments().getString("extra_string_car_type_id");
            askPriceCarId = getArguments().getString("extra_ask_price_car_id");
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
                    loadPictures();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping the inflated view in rootView means a later onCreateView call returns the same
        // view without logging, rebuilding or reloading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bj_fragment_carinfo_picture, null);
            EventLogger.logEventWithValue(getContext(), "604_chexi", "图片");
            initToolbar();
            initViews();
            // Example: with enterType 0 and the hint already reported visible, firstLoad is false
            // and the load happens here; with enterType 0 and not yet visible, loading waits for
            // setUserVisibleHint.
            if (enterType == 1 || enterType == 2) {
                // 直接加载
                loadPictures();
            } else {
                if (!firstLoad) {
                    loadPictures();
                }
            }
        }
        return rootView;
    }

    private void initToolbar() {
        toolbar = (ClToolbar) rootView.findViewById(R.id.bj_abs_toolbar);
        toolbar.setTitle("图片");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation closes the hosting activity rather than popping the fragment.
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        // Without a context every view field stays null; loadPictures checks the context as well
        // before touching them.
        if (getContext() != null) {
            alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
            loadingView = rootView.findViewById(R.id.bj_loading_view);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.bj_carinfo_picture_group);
            filterMenu = (SelectMenuView) rootView.findViewById(R.id.bj_carinfo_picture_filter_layout);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new IntroducePicAdapter(getContext());
            recyclerView.setAdapter(adapter);

            // 设置颜色、车型筛选
            filterMenu.setMenuItems(new String[]{"颜色", "车款"});
            filterMenu.setOnMenuSelectListener(new SelectMenuView.OnMenuSelectListener() {
                @Override
                public void onMenuItemSelected(final View v, final int position, boolean selected) {
                    if (position == 0) {
                        // The popup is built on the first tap and reused afterwards, so its
                        // constructor sees only the color selected at that first moment.
                        if (colorPopup == null) {
                            colorPopup = new CarColorPopup(getActivity(), seriesId, selectedColor);
                            colorPopup.setListener(new CarColorPopup.ColorPickListener() {
                                @Override
                                public void onColorSelected(String colorId, String colorName, String text) {
                                    // The menu label updates even when the same color is picked
                                    // again; only a different id stores the new color and reloads.
                                    filterMenu.setItemText(position, text);
                                    if (!TextUtils.equals(colorId, selectedColor)) {
                                        selectedColor = colorId;
                                        loadPictures();
                                    }
                                }

                                @Override
                                public void onDismissed() {
                                    // Clears the menu item's selected look when the popup closes.
                                    v.setSelected(false);
                                }
                            });
                        }
                        // Drops the popup 1 pixel below the tapped menu item.
                        colorPopup.showAsDropDown(v, 0, 1);
                        EventLogger.logEventWithValue(getContext(),"604_photo","颜色");
                    } else if (position == 1) {
                        if (carTypePopup == null) {
                            carTypePopup = new CarColorPopup2(getActivity(), seriesId, carTypeId);
                            carTypePopup.setOnCarSelectListener(new CarColorPopup2.CarSelectListener() {
                                @Override
                                public void onCarTypeSelected(String carTypeIdValue, String carTypeName) {
                                    filterMenu.setItemText(position, carTypeName);
                                    // A new car type id also changes which id loadPictures passes
                                    // to the adapter, since askPriceCarId is used only while
                                    // carTypeId is empty.
                                    if (!TextUtils.equals(carTypeIdValue, carTypeId)) {
                                        carTypeId = carTypeIdValue;
                                        loadPictures();
                                    }
                                }

                                @Override
                                public void onDismissed() {
                                    v.setSelected(false);
                                }
                            });
                        }
                        carTypePopup.showAsDropDown(v, 0, 1);
                        EventLogger.logEventWithValue(getContext(),"604_photo","车款");
                    }
                }
            });

            // Toolbar and filter visibility are chosen once per inflated view, from enterType.
            if (enterType == 0) {
                // 隐藏标题栏，显示筛选
                toolbar.setVisibility(View.GONE);
                filterMenu.setVisibility(View.VISIBLE);
            } else if (enterType == 1) {
                // 显示标题栏，隐藏筛选
                toolbar.setVisibility(View.VISIBLE);
                filterMenu.setVisibility(View.GONE);
            } else if (enterType == 2) {
                // 标题栏和筛选都显示
                toolbar.setVisibility(View.VISIBLE);
                filterMenu.setVisibility(View.VISIBLE);
            } else {
                // 默认状态
                toolbar.setVisibility(View.VISIBLE);
                filterMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the spinner and hides the list, then requests pictures for seriesId, carTypeId and
     * selectedColor; each filter change calls this again and issues a fresh request.
     */
    private void loadPictures() {
        if (getContext() != null) {
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            api.getImageList(seriesId, carTypeId, selectedColor).enqueue(new Callback<CarPictureResponse>() {
                @Override
                public void onResponse(Call<CarPictureResponse> call, Response<CarPictureResponse> response) {
                    // Responses can arrive after the fragment has left its activity, so views are
                    // touched only while it is still attached.
                    if (getActivity() != null) {
                        loadingView.setVisibility(View.GONE);
                        CarPictureResponse body = response.body();
                        // Success needs code 1 and a non-empty data list; a null body from an HTTP
                        // error, any other code, or an empty list all show the empty-result
                        // message, and the list stays hidden.
                        if (body != null && body.getCode() == 1 && body.getData() != null && body.getData().size() > 0) {
                            // Example: carTypeId "" and askPriceCarId "88" give carType "88",
                            // while carTypeId "5" gives "5"; the raw carTypeId is still passed
                            // separately.
                            String carType = TextUtils.isEmpty(carTypeId) ? askPriceCarId : carTypeId;
                            adapter.setData(body.getData(), seriesId, seriesName, carTypeId, carType, selectedColor);
                            recyclerView.setVisibility(View.VISIBLE);
                            alertView.hide();
                        } else {
                            alertView.show("没有相关图片", R.drawable.bj_alert_history);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CarPictureResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        loadingView.setVisibility(View.GONE);
                        // On a network failure the list also stays hidden, so only the alert is
                        // visible.
                        alertView.show("网络异常", R.drawable.bj_icon_network_error);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(CarPictureEvent carSelectedEvent) {
        if (carSelectedEvent.eventId == 14300) {
            askPriceCarId = carSelectedEvent.bbsCarId;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
