/*
 * Shows a popup for choosing a city. It has a pinned-section list of top-level regions, a locked
 * side drawer with the chosen region's sub-entries, and a header row holding the user's located
 * city. Construction loads the regions and, alongside that, takes the location from saved
 * preferences or starts a location request. autoSelectCity runs when each of the two finishes and
 * acts only once both flags are set. It then loads the sub-list of a region whose name the
 * province contains and puts the matched city in the header. Choices and every dismissal go to a
 * CitySelectListener.
 */
package cn.branonex.baojia.widget.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CityItem;
import cn.branonex.baojia.model.CityList;
import cn.branonex.baojia.ui.adapter.CitySelectAdapter;
import cn.branonex.baojia.utils.LocationHelper;
import cn.branonex.baojia.utils.PrefsUtils;
import com.dratetia.libraries.clui.tips.PageAlertView;
import com.amap.api.location.AMapLocation;
import com.dratetia.support.network.ApiFactory;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityListPopup extends PopupWindow {

    private Context context;

    private DrawerLayout drawerLayout;

    private PageAlertView alertView;

    private PinnedSectionListView cityListView;

    private CitySelectAdapter cityAdapter;

    private List<CityItem> cities = new ArrayList<CityItem>();

    private CitySelectListener listener;

    private View rootView;

    private View loadingView;

    private ListView subListView;

    private CitySelectAdapter subAdapter;

    private List<CityItem> subCities = new ArrayList<CityItem>();

    private String selectedCityId;

    private String selectedCityName;

    private TextView locationText;

    private int screenWidth;

    private int selectedPosition;

    private LocationHelper locationHelper;

    /**
     * Set once province and city are known; together with cityLoaded, it gates autoSelectCity.
     */
    private boolean locationReady;

    /**
     * Set when the region request ends, on success and on failure alike.
     */
    private boolean cityLoaded;

    private String province;

    private String city;

    private String district;

    CarPriceApi api = ApiFactory.create(CarPriceApi.class);

    public CityListPopup(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        setWindowLayoutMode(android.view.ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x55000000));
        setTouchable(true);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onDismissed();
            }
        });
        rootView = LayoutInflater.from(context).inflate(R.layout.bj_popupwindow_city_list_view, null);
        // setupViews runs before setContentView; it only needs rootView, which has already been
        // inflated.
        setupViews();

        setContentView(rootView);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    protected void setupViews() {
        // Read first, because setupSubList sizes the drawer from this width.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        loadingView = rootView.findViewById(R.id.bj_loading_view);
        alertView = (PageAlertView) rootView.findViewById(R.id.bj_alert);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be swiped open; only a region tap opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(0x88000000);
        setupCityList();
        setupSubList();
        String provice = PrefsUtils.getString2(context, "location_province", "");
        String city = PrefsUtils.getString2(context, "location_city", "");
        String district = PrefsUtils.getString2(context, "location_district", "");

        // A saved location counts only when both province and city are non-empty; district may be
        // empty. The autoSelectCity call here returns at once, because the regions are still
        // loading, so the region reply does the work.
        if (!TextUtils.isEmpty(provice) && !TextUtils.isEmpty(city)) {
            this.province = provice;
            this.city = city;
            this.district = district;
            locationReady = true;
            autoSelectCity();
        } else {
            locationHelper = LocationHelper.getInstance(context);
            // On a location fix the three names are stored and autoSelectCity is retried. A failed
            // fix leaves locationReady false, so no automatic selection follows.
            locationHelper.addCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(AMapLocation location) {
                    locationReady = true;
                    province = location.getProvince();
                    CityListPopup.this.city = location.getCity();
                    CityListPopup.this.district = location.getDistrict();
                    autoSelectCity();
                }

                @Override
                public void onFailure() {

                }
            });
            locationHelper.startLocation();
        }

        loadCities();
    }

    /**
     * Needs both flags. For each region whose name appears inside the province string, e.g.
     * "Hubei" inside "Hubei Province", it loads that region's sub-list with init true.
     */
    private void autoSelectCity() {
        if (cityLoaded && locationReady) {
            for (int i = 0; i < cities.size(); i++) {
                CityItem item = cities.get(i);
                if (province.contains(item.getCityName())) {
                    loadSubCities(item.getCityID(), true);
                }
            }
        }
    }

    private void setupCityList() {
        cityListView = (PinnedSectionListView) rootView.findViewById(R.id.city_listview);
        View view = LayoutInflater.from(context).inflate(R.layout.bj_activity_city_location_text, null);
        locationText = (TextView) view.findViewById(R.id.location_city);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports a city only once a located city has been matched; the popup closes
                // either way.
                if (selectedCityId != null && !"".equals(selectedCityId)) {
                    if (listener != null) {
                        listener.onCitySelected(selectedCityId, selectedCityName);
                    }
                }

                dismiss();
            }
        });
        locationText.setText("正在定位城市...");
        cityListView.addHeaderView(view);
        cityAdapter = new CitySelectAdapter(context, false);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Position 0 is the header row with the location text, so only region rows open
                // the drawer. The header count is subtracted to index the adapter.
                if (index != 0) {
                    selectedPosition = index - cityListView.getHeaderViewsCount();
                    CityItem item = (CityItem) cityAdapter.getItem(selectedPosition);
                    if (item != null) {
                        if (drawerLayout.isDrawerOpen(subListView)) {
                            drawerLayout.closeDrawer(subListView);
                        }
                        drawerLayout.openDrawer(subListView);
                        // The drawer list is cleared before the request, so the previous region's
                        // entries don't show while the new ones load.
                        subCities.clear();
                        subAdapter.clearSections();
                        subAdapter.notifyDataSetChanged();
                        loadSubCities(item.getCityID(), false);
                    }
                }
            }
        });
    }

    private void setupSubList() {
        subListView = (ListView) rootView.findViewById(R.id.city_sub_list);
        android.view.ViewGroup.LayoutParams params = subListView.getLayoutParams();
        // The drawer takes three quarters of the screen width, e.g. 810 px on a 1080 px screen.
        params.width = 3 * screenWidth / 4;
        subListView.setLayoutParams(params);
        subAdapter = new CitySelectAdapter(context, true);
        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The chosen sub-entry is reported through onDistrictSelected only when a listener
                // is set; without a listener the tap does nothing.
                CityItem item = (CityItem) subAdapter.getItem(index - subListView.getHeaderViewsCount());
                if (item != null && listener != null) {
                    listener.onDistrictSelected(item.getCityID(), item.getCityName());
                    if (drawerLayout.isDrawerOpen(subListView)) {
                        drawerLayout.closeDrawer(subListView);
                    }
                    dismiss();
                }
            }
        });
    }


    /**
     * Requests the top-level regions with an empty id; the reply replaces the list and its section
     * headers.
     */
    private void loadCities() {
        loadingView.setVisibility(View.VISIBLE);
        api.getCityList("").enqueue(new Callback<CityList>() {
            @Override
            public void onResponse(Call<CityList> call, Response<CityList> response) {
                if (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishingOrDestroyed()) {
                    if (response.body() != null && response.body().data != null) {
                        cities.clear();
                        cities.addAll(response.body().data);
                        cityAdapter.clearSections();
                        cityAdapter.setCities(cities);
                        cityAdapter.notifyDataSetChanged();
                    }
                    finishLoading();
                }
            }

            @Override
            public void onFailure(Call<CityList> call, Throwable error) {
                if (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishingOrDestroyed()) {
                    finishLoading();
                }
            }

            // Runs on success and on failure, so cityLoaded is set even when no regions arrived;
            // autoSelectCity then finds nothing to match.
            private void finishLoading() {
                loadingView.setVisibility(View.GONE);
                cityLoaded = true;
                autoSelectCity();
            }
        });
    }


    /**
     * init is true only on the automatic path, where the reply also fills the header with the
     * located city. A region tap passes false and only fills the drawer. An empty or failed reply
     * changes neither the drawer nor the header.
     */
    private void loadSubCities(String id, final boolean init) {
        loadingView.setVisibility(View.VISIBLE);
        api.getCityList(id).enqueue(new Callback<CityList>() {

            @Override
            public void onResponse(Call<CityList> call, Response<CityList> response) {
                if (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishingOrDestroyed()) {
                    finishLoading();
                    if (response.body() != null && response.body().data != null && response.body().data.size() != 0) {
                        showSubCities(response.body().data, init);
                    }
                }
            }

            @Override
            public void onFailure(Call<CityList> call, Throwable error) {
                if (!(context instanceof BaseActivity) || !((BaseActivity) context).isFinishingOrDestroyed()) {
                    finishLoading();
                }
            }

            private void finishLoading() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showSubCities(List<CityItem> subCities, boolean init) {
        this.subCities.clear();
        this.subCities.addAll(subCities);
        subAdapter.clearSections();
        subAdapter.setCities(this.subCities);
        subAdapter.notifyDataSetChanged();
        // Scrolls the drawer back to the top for the new entries.
        if (subAdapter.getCount() > 0)
            subListView.setSelection(0);

        // On the automatic path the header shows the matched city, or the failure text when no
        // entry's name appears in the located city.
        if (init) {
            String[] sel = findCityInSubList();
            if (sel != null) {
                this.selectedCityId = sel[0];
                this.selectedCityName = sel[1];
                locationText.setText(this.selectedCityName);
            } else {
                locationText.setText("定位失败");
            }
        }
    }

    /**
     * Returns {id, name} of the first sub-entry whose name is contained in the located city
     * string, or null if none matches.
     */
    private String[] findCityInSubList() {
        String[] res = null;
        for (int i = 0; i < subCities.size(); i++) {
            CityItem item = subCities.get(i);
            if (city.contains(item.getCityName())) {
                res = new String[]{item.getCityID(), item.getCityName()};
                break;
            }
        }
        return res;
    }

    public void setOnCitySelectListener(CitySelectListener listener) {
        this.listener = listener;
    }

    public interface CitySelectListener {
        void onCitySelected(String id, String name);

        void onDismissed();

        void onDistrictSelected(String id, String name);
    }

}
