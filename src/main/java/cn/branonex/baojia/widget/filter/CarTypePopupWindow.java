/*
 * Shows a full-width popup for picking a car: an alphabetical brand list with pinned letter
 * headers and a letter side bar, a hot-brand grid embedded as one row of that list, and a right
 * drawer listing the series of the tapped brand. Building the window runs init, which lays out the
 * views and then starts two asynchronous requests: the master brand list (grouped by fillCarList
 * into sections) and up to 12 hot brands for the user's city. Tapping a brand or a grid cell
 * unlocks and opens the drawer and calls loadSeries. Tapping a series, or the "all models" row,
 * reports through OnSelectListener and dismisses the window. Dismissal also reports onDismissed.
 */
package cn.branonex.baojia.widget.filter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.BrandInfo;
import cn.branonex.baojia.model.BrandListResponse;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.model.CarTypeResponse;
import cn.branonex.baojia.model.HotBrandList;
import cn.branonex.baojia.ui.adapter.CarTypeAdapter;
import com.dratetia.libraries.clui.tips.PageAlertView;
import cn.branonex.baojia.widget.StickyListSideBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.network.ApiFactory;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CarTypePopupWindow extends android.widget.PopupWindow {


    /**
     * View holder for a hot-brand grid cell, stored as the cell view's tag so recycled cells skip
     * the findViewById lookups.
     */
    public static class GridItemHolder {
        ImageView image;
        TextView name;
    }

    /**
     * Adapter for the hot-brand grid inside hotCarView; it reads screenWidth, requestManager and
     * placeholderDrawable from the enclosing window.
     */
    class CarTypeGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        /**
         * Owned by the adapter: setItems copies the given list into it instead of keeping the
         * caller's list.
         */
        private List<BrandInfo> items = new ArrayList<>();

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public CarTypeGridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Empties the backing list without notifying the grid, so the grid only redraws on its
         * next layout or notification.
         */
        public void clear() {
            items.clear();
        }
        public List<BrandInfo> getItems() {
            return items;
        }

        public void setItems(List<BrandInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Caps the visible cells at 12, the same count loadHotBrands asks the server for; with
            // 20 items only the first 12 are shown, with 5 all 5 are shown.
            return items.size() <= 12 ? items.size(): 12;
        }

        public BrandInfo getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds one hot brand to a cell, reusing the holder from the recycled view's tag when
         * there is one.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            GridItemHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.bj_row_grid_cartype, null);
                holder = new GridItemHolder();
                holder.image = (ImageView) view.findViewById(R.id.car_img);
                holder.name = (TextView) view.findViewById(R.id.car_name);
                view.setTag(holder);
            } else {
                holder = (GridItemHolder) view.getTag();
            }

            BrandInfo brandInfo = items.get(position);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            // Sizes each image to a fifth of the screen width minus a fixed 105dp; for example,
            // 1080px wide at density 3 gives (1080 - 315) / 5 = 153px.
            lp.width = (screenWidth - DensityUtils.dp2px(105.0F)) / 5;
            holder.image.setLayoutParams(lp);
            // The cover URL carries a "{0}" placeholder that is filled with "3" here. The brand
            // rows fill it with "1".
            requestManager.load(brandInfo.getCoverPhoto().replace("{0}","3")).placeholder(placeholderDrawable).into(holder.image);
            holder.name.setText(brandInfo.getName());
            return view;
        }
    }

    /**
     * Flattens the brand sections into one list for the pinned-section list view. Each section is
     * one header row followed by its items, and the side bar and pinned headers find their
     * positions through the indexer methods.
     */
    class BrandListAdapter extends BaseAdapter implements SectionIndexer, StickyListSideBar.LetterIndexer, PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * Each pair holds a section title and its brands. fillCarList appends to this list and
         * then notifies, and every position calculation in this adapter walks it in order.
         */
        List<Pair<String, List<BrandInfo>>> sections = new ArrayList<>();

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public Object[] getSections() {
            return getSectionTitles();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // Every section takes one header row (type 1) in front of its items (type 0)
        @Override
        public int getItemViewType(int position) {
            int count = 0;
            int type = 0;
            for (int i = 0; i < sections.size(); i++) {
                // Section i's header sits after all earlier headers (i of them) and all earlier
                // items (count). With section sizes 1, 1, 3 the headers fall at positions 0, 2 and
                // 4.
                if (position == (0 + count) + i) {
                    type = 1;
                    break;
                }
                count += sections.get(i).second.size();
            }
            return type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }


        /**
         * Counts one header per section plus every item. With sizes 1, 1, 3 that is 3 + 5 = 8
         * rows.
         */
        @Override
        public int getCount() {
            int size = 0;
            for (int i = 0; i < sections.size(); i++) {
                size += sections.get(i).second.size();
            }
            return sections.size() + size;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            // Header rows come first. Then the placeholder row of the hot-brand section is
            // replaced by hotCarView: it is position 3 when the "all models" section precedes it
            // (mode 1000) and position 1 without it (mode 1001). Every other row is a brand row.
            if (getItemViewType(position) == 1) {
                contentView = getHeaderView(position, contentView, viewGroup);
            } else if (((displayMode == 1001 && position==1) || (displayMode == 1000 && position == 3)) && hotCarView.getVisibility() == View.VISIBLE) {
                // The hot brand grid stands in for the single placeholder item of its section
                contentView = hotCarView;
            } else {

                BrandViewHolder holder;

                // hotCarView is itself a type-0 view and can come back as the recycled view, but
                // its tag is not a BrandViewHolder, so a fresh brand row is inflated instead of
                // reusing it.
                if (contentView == null || contentView == hotCarView) {
                    contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.bj_row_brand_item, null);
                    holder = new BrandViewHolder().bind(contentView);
                    contentView.setTag(holder);
                } else {
                    holder = (BrandViewHolder) contentView.getTag();
                }
                // The tapped brand is captured together with position because the click listener
                // is rebuilt on every bind.
                final BrandInfo brand = getItemAt(position);

                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The drawer starts locked closed in initViews; unlocking it here lets it
                        // open and be swiped after a brand is chosen.
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                        // In mode 1000, position 1 is the synthetic "all models" item, so it
                        // reports a null series id with an empty name and closes the popup without
                        // loading any series.
                        if(displayMode == 1000 && position == 1){
                            if(listener != null){
                                listener.onSelected(null, "");
                            }
                            CarTypePopupWindow.this.dismiss();
                        }else {
                            // The series list is emptied and redrawn before the request so the
                            // previous brand's series do not show while the new ones load.
                            drawerLayout.openDrawer(rightPanel);

                            subListAdapter.clear();
                            subListAdapter.notifyDataSetChanged();
                            loadSeries(brand.getMasterID(), brand.getName());
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.brandName.setText(brand.getName());

                // The synthetic "all models" item uses its own title as a marker in the
                // cover-photo field, so it is shown with no image. A null cover leaves the image
                // view as the recycled row left it.
                if ("全部车型".equals(brand.getCoverPhoto())) {
                    holder.brandImage.setVisibility(View.GONE);
                } else if (brand.getCoverPhoto() != null) {
                    holder.brandImage.setVisibility(View.VISIBLE);
                    String url = brand.getCoverPhoto();
                    url = url.replace("{0}", "1");
                    requestManager.load(url).placeholder(placeholderDrawable).into(holder.brandImage);
                }
            }
            return contentView;

            }

        /**
         * Inflates or reuses a header row and labels it with the title of the section that
         * contains the position.
         */
        public View getHeaderView(int position, View contentView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (contentView == null) {
                holder = new HeaderViewHolder();
                contentView = LayoutInflater.from(context).inflate(R.layout.bj_view_city_header, parent, false);
                holder.title = (TextView) contentView.findViewById(R.id.header);
                contentView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) contentView.getTag();
            }
            int pos = getSectionForPosition(position);
            CharSequence text = sections.get(pos).first;


            holder.title.setText(text);
            return contentView;
        }


        /**
         * Maps a flat position to its brand, or returns null for header rows and for positions
         * past the end. Within section i, items run from count + i + 1 to count + i + size. For
         * example, with sizes 1, 1, 3, position 6 gives dataViewIndex 6 - 2 - 2 = 2, which selects
         * index 1 of the third section.
         */
        public BrandInfo getItemAt(int position) {

            int dataViewIndex;

            int count = 0;
            if (getItemViewType(position) == 0) {
                for (int i = 0; i < sections.size(); i++) {
                    if (position >= (0 + count) + i && position <= (count + sections.get(i).second.size())+0+i) {
                        dataViewIndex = position - count - 0 - i;
                        return sections.get(i).second.get(dataViewIndex - 1);
                    } else {
                        count += sections.get(i).second.size();
                    }
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the header position of a section. Out-of-range indexes are clamped to the first
         * or last section; with no sections the loop never runs and the result is 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= sections.size()) {
                section = sections.size() - 1;
            }
            int count = 0;
            int sectionindex = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (section == i) {
                    sectionindex = count + i;
                    break;
                }
                count += sections.get(i).second.size();
            }
            return sectionindex;
        }

        /**
         * Returns the index of the section whose header-and-items span covers the position, or -1
         * when the position lies past every section.
         */
        @Override
        public int getSectionForPosition(int position) {
            int count = 0;
            int section = -1;
            for (int i = 0; i < sections.size(); i++) {
                if (position >= (0 + count) + i && position <= (count + sections.get(i).second.size())+0+i) {
                    section = i;
                    break;
                } else {
                    count += sections.get(i).second.size();
                }
            }
            return section;
        }

        public String[] getSectionTitles() {
            String[] titles = new String[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                titles[i] = sections.get(i).first;
            }
            return titles;
        }

        /**
         * Finds the first section whose title starts with the letter, ignoring case. The list
         * view's header count is added because list positions include header views, and the result
         * is -1 when no title matches.
         */
        @Override
        public int getPositionForLetter(char ch) {
            int count = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (String.valueOf(ch).equalsIgnoreCase(String.valueOf(sections.get(i).first.charAt(0)))) {
                    return carListView.getHeaderViewsCount() + count + i;
                }
                count += sections.get(i).second.size();
            }
            return -1;
        }

        private class HeaderViewHolder {
            TextView title;
        }

        private class BrandViewHolder {
            View row;
            ImageView brandImage;
            TextView brandName = null;
            ImageView redPointView;

            /**
             * Looks up the row's views and always hides the red point, so brand rows in this popup
             * never show it.
             */
            protected BrandViewHolder bind(View convertView) {
                row = convertView.findViewById(R.id.row);
                brandImage = (ImageView) convertView.findViewById(R.id.brand_img);
                brandName = (TextView) convertView.findViewById(R.id.brand_name);
                redPointView = (ImageView) convertView.findViewById(R.id.redPointView);
                redPointView.setVisibility(View.GONE);
                return this;
            }
        }
    }

    private PinnedSectionListView carListView;//车型列表
    private BrandListAdapter carListAdapter;//车型列表适配器

    private ListView subListView;//子列表
    private CarTypeAdapter subListAdapter;//子列表适配器
    private StickyListSideBar sideBar;//右侧边栏

    private PageAlertView alertView;
    private View loadingView;

    private DrawerLayout drawerLayout;

    private RelativeLayout rightPanel;
    private Context context;
    private int screenWidth;

    private GridView gridView;
    /**
     * 1000 adds the "all models" section ahead of the hot brands. 1001 leaves it out, which moves
     * the hot-brand row from position 3 to position 1.
     */
    private int displayMode = 1000;  // 全部车型
    private CarTypeGridAdapter gridAdapter;

    private View hotCarView;
    private PageAlertView subAlertView;

    /**
     * Set on each brand or grid tap: a list position for a brand row, a grid index for a grid
     * cell.
     */
    private int selectedPosition = -1;
    private View contentView;
    ColorDrawable placeholderDrawable = new ColorDrawable(0xffe9e9e9);
    RequestManager requestManager;
    CarPriceApi apiService = ApiFactory.create(CarPriceApi.class);

    public CarTypePopupWindow(Context context) {
        super(context);
        init(context);
    }

    private OnSelectListener listener;

    /**
     * The order matters: the content view is inflated before initGrid looks up its children, and
     * setContentView comes after.
     */
    private void init(Context context) {
        this.context = context;
        requestManager = Glide.with(context);
        setFocusable(true);
        // The window spans the full width and wraps its content's height, and the semi-transparent
        // background dims whatever it covers.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x55000000));
        setTouchable(true);
        // Every dismissal, whether from a selection, a background tap or the system, is forwarded
        // as onDismissed when a listener is set.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener != null){
                    listener.onDismissed();
                }
            }
        });
        contentView = LayoutInflater.from(context).inflate(R.layout.bj_popupwindow_cartype_list_view, null);
        initGrid();
        setContentView(contentView);


        // A tap on the root content view that no child handles closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }

    /**
     * screenWidth must be read before initViews, which sizes the drawer from it, and initViews
     * must run before loadCarTypes, which shows loadingView.
     */
    private void initGrid() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        initViews();
        loadCarTypes(context);

        // The hot-brand grid lives in its own inflated view rather than the popup layout, so the
        // brand list adapter can return it as a list row.
        hotCarView = ((Activity)context).getLayoutInflater().inflate(R.layout.bj_row_hot_car_list, null);
        gridView = (GridView) hotCarView.findViewById(R.id.gridview);

        gridAdapter = new CarTypeGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        loadHotBrands();
    }

    private void loadHotBrands() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                drawerLayout.openDrawer(rightPanel);

                subListAdapter.clear();
                subListAdapter.notifyDataSetChanged();
                // Grid taps index the adapter's full item list. Only the first 12 are displayed,
                // and the index matches because the displayed cells are the list's first items.
                loadSeries(gridAdapter.getItems().get(i).getMasterID(),gridAdapter.getItems().get(i).getName());
                selectedPosition = i;
                subListAdapter.notifyDataSetChanged();

            }
        });

        // An empty city name is sent when there is no current user or the user has no city.
        String cityName = "";
        if(BaojiaConfig.currentUser != null && !TextUtils.isEmpty(BaojiaConfig.currentUser.getCityName())){
            cityName = BaojiaConfig.currentUser.getCityName();
        }
        // Asks for 12 hot brands. Success needs a non-null body with code 1 and a non-empty list;
        // any other response, or a failure, empties the grid.
        apiService.getHotBrandList(12, cityName).enqueue(new Callback<HotBrandList>() {
            private void showBrands(List<BrandInfo> list) {
                if (list == null) {
                    gridAdapter.clear();
                } else {
                    gridAdapter.setItems(list);
                }
            }

            @Override
            public void onResponse(Call<HotBrandList> serviceCall, Response<HotBrandList> serviceResponse) {
                HotBrandList body = serviceResponse.body();
                if (body != null && body.getCode() == 1 && body.getData() != null && body.getData().size() > 0) {
                    showBrands(body.getData());
                } else {
                    showBrands(null);
                }
            }

            @Override
            public void onFailure(Call<HotBrandList> brandListCall, Throwable throwable) {
                showBrands(null);
            }
        });
    }

    private void initViews() {

        sideBar = (StickyListSideBar) contentView.findViewById(R.id.sidebar);

        rightPanel = (RelativeLayout) contentView.findViewById(R.id.right_drawer_layout);
        ViewGroup.LayoutParams lp = rightPanel.getLayoutParams();
        lp.width = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.bj_brand_sublist_margin);
        rightPanel.setLayoutParams(lp);

        alertView = (PageAlertView) contentView.findViewById(R.id.bj_alert);
        subAlertView = (PageAlertView) contentView.findViewById(R.id.subAlert);
        loadingView = contentView.findViewById(R.id.bj_loading_view);

        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        carListView = (PinnedSectionListView) contentView.findViewById(R.id.car_listView);
        carListView.setShadowVisible(false);
        carListAdapter = new BrandListAdapter();
        carListView.setAdapter(carListAdapter);
        sideBar.setListView(carListView, carListAdapter);

        subListView = (ListView) contentView.findViewById(R.id.car_sub_list);
        subListAdapter = new CarTypeAdapter(context, false);
        subListView.setAdapter(subListAdapter);

        // The sub list's positions include header views, so the header count is subtracted to get
        // the adapter's index. The serial id is reported as a string together with the alias name.
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = subListView.getHeaderViewsCount();
                CarItem carItem = subListAdapter.getModel(position - headerCount);

                if(CarTypePopupWindow.this.listener != null){
                    CarTypePopupWindow.this.listener.onSelected(""+carItem.getSerialID(), carItem.getAliasName());
                }
                CarTypePopupWindow.this.dismiss();
            }
        });

    }

    /**
     * Fetches the series of one master brand into the drawer list. brandName is passed in but this
     * callback does not read it.
     */
    private void loadSeries(final long masterId,final String brandName) {
        Callback<BrandListResponse> callback = new Callback<BrandListResponse>() {
            @Override
            public void onResponse(Call<BrandListResponse> brandListCall, Response<BrandListResponse> response) {
                // Once the hosting activity is finishing or destroyed, the response is dropped
                // without touching any view.
                if(context instanceof BaseActivity && ((BaseActivity)context).isFinishingOrDestroyed()){
                    return;
                }
                hideLoading();
                BrandListResponse brandList = response.body();
                if (brandList != null && brandList.getCode() == 1 && brandList.getData() != null&& !brandList.getData().isEmpty()) {

                    // Flattens the groups into one list and skips empty or null groups. Each item
                    // takes its group's name as its brand name, so the group label travels with
                    // the row.
                    List<CarItem> dataChilds = new ArrayList<>();
                    for (BrandListResponse.BrandGroup group : brandList.getData()) {
                        if (group.GroupList != null && group.GroupList.size() > 0) {
                            for (CarItem data : group.GroupList) {
                                data.setBrandName(group.GroupName);
                                dataChilds.add(data);
                            }
                        }
                    }
                    // When every group is empty, the list and the alert are left exactly as they
                    // were.
                    if (dataChilds.size() > 0) {
                        subListAdapter.clear();
                        subListAdapter.setItems(dataChilds);
                        subListAdapter.notifyDataSetChanged();

                        if (subListAdapter.getCount() > 0) {
                            subListView.setSelection(0);
                        }
                        if (subListAdapter.getCount() == 0) {
                            subAlertView.showAlert("暂无报价车型", R.drawable.bj_alert_history);
                        } else {
                            subAlertView.hideAlert();
                        }
                    }
                } else {
                    // A null body, a code other than 1, or empty data shows the no-quoted-models
                    // alert.
                    subAlertView.showAlert("暂无报价车型", R.drawable.bj_alert_history);
                }
            }

            @Override
            public void onFailure(Call<BrandListResponse> brandListCall, Throwable throwable) {

                if(context instanceof BaseActivity && ((BaseActivity)context).isFinishingOrDestroyed()){
                    return;
                }
                hideLoading();
                // The network-error alert only shows when the drawer list is empty, so series that
                // are already shown stay visible without an alert.
                if (subListAdapter.getCount() == 0) {
                    subAlertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    subAlertView.hideAlert();
                }
            }

            public void hideLoading() {
                loadingView.setVisibility(View.GONE);
            }
        };
        apiService.getMakesByMasterBrand(masterId).enqueue(callback);
    }

    /**
     * Loads the master brand list with the loading view shown, and fills the sections on code 1.
     * Any other code shows the server's message. A null body only hides the loading view.
     */
    private void loadCarTypes(final Context context) {
        loadingView.setVisibility(View.VISIBLE);
        apiService.getMasterBrandList().enqueue(new Callback<CarTypeResponse>() {
            @Override
            public void onResponse(Call<CarTypeResponse> serviceCall, Response<CarTypeResponse> serviceResponse) {
                if(context instanceof BaseActivity && ((BaseActivity)context).isFinishingOrDestroyed()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                CarTypeResponse body = serviceResponse.body();
                if (body != null) {
                    if (body.getCode() == 1) {
                        alertView.hideAlert();
                        fillCarList(body);
                    } else {
                        alertView.showAlert(body.getMsg(), R.drawable.bj_icon_network_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CarTypeResponse> serviceCall, Throwable throwable) {
                if(context instanceof BaseActivity && ((BaseActivity)context).isFinishingOrDestroyed()){
                    return;
                }
                // After a failure, brands already listed stay without an alert, and the error
                // alert only shows when the list is empty.
                if (carListAdapter.getCount() == 0) {
                    alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
                } else {
                    alertView.hideAlert();
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the sections in order: the optional "all models" section, the hot-brand placeholder
     * section, then one section per initial letter. It does nothing when the brand list is null or
     * empty.
     */
    private void fillCarList(CarTypeResponse body) {
        List<BrandInfo> brandList = body.getData();
        if (brandList != null && brandList.size() > 0) {
            // A TreeMap keeps the letter keys in ascending string order, so sections come out A,
            // B, C... however the server orders the brands.
            Map<String, List<BrandInfo>> brandSubList = new TreeMap<>();
            for (int m = 0; m < brandList.size(); m++) {
                BrandInfo BI = brandList.get(m);
                // Each brand's spelling must have at least one character, because its first
                // character becomes the section key.
                String letter = BI.getSpelling().substring(0, 1);
                if (!brandSubList.containsKey(letter)) {
                    List<BrandInfo> templist1 = new ArrayList<>();
                    brandSubList.put(letter, templist1);
                }
                brandSubList.get(letter).add(BI);
            }
            List<BrandInfo> idList = new ArrayList<>();
            //全部车型
            BrandInfo info = new BrandInfo();
            // Only in mode 1000: a one-item section whose item carries the title in both its name
            // and cover-photo fields, which getView uses as a marker to hide the image.
            if(displayMode == 1000){
                info.setName("全部车型");
                info.setCoverPhoto("全部车型");
                idList.add(info);
                carListAdapter.sections.add(new Pair<String, List<BrandInfo>>("全部车型", idList));
            }

            //热销品牌
            List<BrandInfo> hotList = new ArrayList<>();
            // A single placeholder brand gives the hot-brand section exactly one item row, which
            // getView replaces with hotCarView.
            BrandInfo hotInfo = new BrandInfo();
            hotInfo.setCoverPhoto("热销品牌");
            hotList.add(hotInfo);
            carListAdapter.sections.add(new Pair<String, List<BrandInfo>>("热销品牌", hotList));

            for (String key : brandSubList.keySet()) {
                List<BrandInfo> templist1 = brandSubList.get(key);
                Pair<String, List<BrandInfo>> pair = new Pair<String, List<BrandInfo>>(key, templist1);
                carListAdapter.sections.add(pair);
            }
            carListAdapter.notifyDataSetChanged();
        }
    }


    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives dismissals and selections. onSelected gets a null id with an empty name for "all
     * models"; otherwise it gets the series' serial id as a string and its alias name.
     */
    public static interface OnSelectListener {
        public void onDismissed();
        public void onSelected(String serisId, String serisName);
    }
}
