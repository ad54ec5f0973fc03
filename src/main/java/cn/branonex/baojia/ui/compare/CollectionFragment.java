/*
 * Shows the cars kept in the local collection store, opens a car's floor-price page on tap, and
 * removes a car after a long press and a confirm dialog. onCreate reads the push flag and builds
 * the store and the service helper. onCreateView inflates once and binds the views, then registers
 * a listener on the matching service, first starting the service when the fragment was entered
 * from a push. The first onResume loads the list from the store; after that the listener either
 * updates one row's match status or reloads the whole list. onDestroy removes the listener, and
 * stops the service only when this fragment started it.
 */
package cn.branonex.baojia.ui.compare;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.db.CarCollectionStore;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.model.CollectedCarModel;
import cn.branonex.baojia.service.CollectionListener;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.adapter.CollectionAdapter;
import cn.branonex.baojia.utils.MatchServiceHelper;
import cn.branonex.baojia.utils.PackageUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Fragment 询价车列表
 */
public class CollectionFragment extends Fragment {

    private LayoutInflater inflater;
    /**
     * Holds the notify_go_view bar inside rootView2, not the fragment's root. It starts GONE, and
     * refreshList makes it visible when the list has rows and notifications are disabled.
     */
    View rootView;
    /**
     * The fragment's real root view, inflated once and reused across view recreation.
     */
    private View rootView2;


    private CollectionAdapter carAdapter;
    private PageAlertView alertView;
    private View loadingView;
    private ListView listView;
    /**
     * Stays true until the first onResume has loaded the list from the store, so later resumes do
     * not reload it.
     */
    private boolean needsRefresh = true;
    /**
     * Read from the arguments in onCreate. It decides both whether initViews starts the matching
     * service and whether onDestroy stops it.
     */
    private boolean isPushEnter;
    private Context context;
    private CarCollectionStore carCollection;

    CarPriceApi apiService = ApiFactory.create(
            CarPriceApi.class);
    private MatchServiceHelper collectionLoader;
    private CollectionListener carListener;

    public static Fragment newInstance(boolean isPushEnter) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isPushEnter", isPushEnter);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isPushEnter = arguments.getBoolean("isPushEnter");
        }
        // Both helpers are built in onCreate, which runs before onCreateView, so initViews and the
        // first onResume can rely on them.
        carCollection = new CarCollectionStore(getActivity());
        collectionLoader = new MatchServiceHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // context and inflater are captured only on the first inflation. A later call just
        // detaches the cached root from its old parent.
        if (rootView2 == null) {
            context = inflater.getContext();
            this.inflater = inflater;
            rootView2 = inflater.inflate(R.layout.bj_fragment_my_collection, null);
            initViews();
        } else {
            if (rootView2.getParent() != null) {
                ((ViewGroup) rootView2.getParent()).removeView(rootView2);
            }
        }
        return rootView2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read on the first resume; later the matching service's listener reads it
        // again when it changes.
        if (needsRefresh) {
            refreshList();
            needsRefresh = false;
        }
    }


    /**
     * bindViews must run first, because the listener callbacks and refreshList use carAdapter and
     * alertView.
     */
    private void initViews() {

        bindViews();
        if (isPushEnter) {
            // When entered from a push, the service is started here and the listener is attached
            // only once onServiceReady fires.
            collectionLoader.start(true, new MatchServiceHelper.OnServiceReadyListener() {
                @Override
                public void onServiceReady() {
                    registerCarListener();
                }
            });
        } else {
            registerCarListener();
        }
    }

    /**
     * Does nothing while the helper's service is null. In that case no listener is attached, and
     * the list is read only on the first resume.
     */
    private void registerCarListener() {
        if (collectionLoader.service != null) {
            carListener = new CollectionListener() {
                @Override
                public void onCarMatched(CollectedCarModel model, boolean matched) {
                    // Matches rows with equals() and updates only the first match. A matched car
                    // gets status 2 and an unmatched one gets 1.
                    for (int i = 0; i < carAdapter.getCount(); i++) {
                        if (carAdapter.getModel(i).equals(model)) {
                            carAdapter.getModel(i).setMatchStatus(
                                    matched ? 2 : 1);
                            carAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

                @Override
                public void onStatusChanged() {
                    // Any status change reloads the whole list from the store instead of patching
                    // single rows.
                    refreshList();
                }

                @Override
                public void onMatchFinished() {

                }
            };// end of new CollectionListener

            collectionLoader.service.addListener(carListener);
        }
    }

    /**
     * Clears the adapter before reading the store. A null or empty result therefore leaves an
     * empty list with the alert shown, and any rows show the list with the alert hidden.
     */
    private void refreshList() {
        List<CollectedCarModel> temp = carCollection.getAll();
        carAdapter.clear();
        if (temp != null && temp.size() > 0) {
            carAdapter.setItems(temp);
            alertView.hide();
            if (!PackageUtils.isNotificationEnabled(getActivity())) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            alertView.show("询价车款会自动收录到车库，我们会\n第一时间通知您最新报价",
                    R.drawable.bj_nocontent_image_sort_normal);
        }
        carAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        alertView = (PageAlertView) rootView2.findViewById(R.id.bj_alert);
        loadingView = rootView2.findViewById(R.id.bj_loading_view);
        listView = (ListView) rootView2.findViewById(R.id.car_listView);
        carAdapter = new CollectionAdapter(
                getActivity());
        // The bar is hidden here; only refreshList turns it on.
        rootView = rootView2.findViewById(R.id.notify_go_view);
        rootView.setVisibility(View.GONE);
        rootView.findViewById(R.id.go_look_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageUtils.openNotificationSettings(v.getContext(),
                        getActivity().getPackageName());
            }
        });
        listView.setAdapter(carAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions include header rows, so they are shifted into adapter
                // indexes. For example, with 1 header, position 3 maps to model 2. Taps on headers
                // or footers fall outside the range and are ignored.
                int headerCount = listView.getHeaderViewsCount();
                if (position >= headerCount && position < carAdapter.getCount() + headerCount) {
                    CollectedCarModel car = carAdapter.getModel(position - headerCount);
                    // The raw list position, headers included, is passed on as the last argument.
                    AskFloorPriceActivity.startWithCity(getContext(), car.getCarID(), car.getCityID(), car.getCityName(), "FavSec", position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = listView.getHeaderViewsCount();
                if (position >= headerCount && position < carAdapter.getCount() + headerCount) {
                    final CollectedCarModel car = carAdapter.getModel(position - headerCount);
                    DialogFactory.create(getActivity())
                            .setMessage("你确定将此车款从车库里面移除吗？")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The server key joins city and car IDs with a dash; for
                                    // example, city 1 and car 42 become "1-42".
                                    List<String> cityCarList = new ArrayList<String>();
                                    cityCarList.add(car.getCityID() + "-" + car.getCarID());

                                    Map<String, String> params = new HashMap<>();
                                    // The list always holds exactly one key here, so params ends
                                    // up with the single entry ids[0].
                                    if (cityCarList.size() > 0) {
                                        for (int i = 0; i < cityCarList.size(); i++) {
                                            params.put("ids[" + i + "]",
                                                    cityCarList.get(i));
                                        }
                                    }
                                    apiService.deleteCollect(params).enqueue(
                                            new Callback<ApiResponse>() {

                                                @Override
                                                public void onFailure(
                                                        Call<ApiResponse> call,
                                                        Throwable t) {

                                                }

                                                @Override
                                                public void onResponse(
                                                        Call<ApiResponse> call,
                                                        retrofit2.Response<ApiResponse> response) {
                                                    // Only a body with code 1 deletes the car from the
                                                    // local store and cache. On any other response or on
                                                    // failure the store keeps it, and the next
                                                    // refreshList reads it back.
                                                    if (response.body() != null && response.body().getCode() == 1) {
                                                        carCollection.deleteLocal(car);
                                                        carCollection.deleteCache(car);
                                                    }
                                                }
                                            });

                                    // The row is removed from the adapter at once, before the
                                    // server answers.
                                    carAdapter.getItems().remove(car);
                                    carAdapter.notifyDataSetChanged();
                                    // Removing the last row shows the same empty-state alert that
                                    // refreshList uses.
                                    if (carAdapter.getCount() == 0) {
                                        alertView.show(
                                                "询价车款会自动收录到车库，我们会\n第一时间通知您最新报价",
                                                R.drawable.bj_nocontent_image_sort_normal);
                                    }
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
                // Returns true for every long press, including ones outside the adapter range, so
                // the press is always consumed.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // A listener exists only if registerCarListener found a running service.
        if (collectionLoader.service != null && carListener != null) {
            collectionLoader.service.removeListener(carListener);
        }
        // A service that this fragment did not start is left running.
        if (isPushEnter) {
            collectionLoader.stop();
        }
        super.onDestroy();
    }
}
