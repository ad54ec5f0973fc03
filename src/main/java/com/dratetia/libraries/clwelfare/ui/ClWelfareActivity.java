/*
 * Builds the main welfare screen: a toolbar holding a custom search bar, a WelfareMainFragment in
 * the content area, and two asynchronous requests that fill in the search hint and, when the
 * server sends links, cart and order icons. initViews runs these steps in a fixed order.
 * initSearchBar has to come first, because both network callbacks and onClick read the searchBar
 * field it sets. A tap on the search bar opens ClwelfareContainerActivity with category type 0,
 * and the toolbar icons hand their server-supplied links to ClwelfareRouter.
 */
package com.dratetia.libraries.clwelfare.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.SearchHintModel;
import com.dratetia.libraries.clwelfare.model.ToolbarMenuModel;
import cn.branonex.stats.StatsAgent;
import com.dratetia.libraries.clwelfare.utils.ClwelfareRouter;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClWelfareActivity extends BaseActivity {

    /**
     * Created in initSearchBar and read later by the response callbacks, onClick and the menu
     * callback, which changes its layout params. It is null until initViews has run.
     */
    private View searchBar;

    /**
     * Plain launcher with no extras; this screen reads nothing from its intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ClWelfareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clwelfare_activity_main;
    }

    @Override
    protected void initViews() {
        // Runs before the requests below so that their callbacks find the search bar already in
        // the toolbar.
        initSearchBar();
        // The fragment gets the "好货" label and false as its second argument; what they control is
        // decided inside WelfareMainFragment.
        WelfareMainFragment mainActivity = WelfareMainFragment.newInstance("好货", false);
        // put the fragment into the main view and commit
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.clwelfare_main_view, mainActivity)
                .commit();

        // Both requests are fire-and-forget. Their results arrive later on the callbacks and
        // change the toolbar that is already shown.
        loadSearchBarText();
        loadCartAndOrderMenu();

    }


    private void initSearchBar() {

        initToolbar();
        // Hides the toolbar's divider, which setDividerVisibility exposes on the base class's
        // toolbar.
        toolbar.setDividerVisibility(View.GONE);

        // The search bar is inflated with no parent, so the Toolbar.LayoutParams below are the only
        // layout it gets.
        this.searchBar = LayoutInflater.from(this).inflate(R.layout.clwelfare_include_search_bar, null, false);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The 60dp right margin keeps the search bar clear of the toolbar's right edge.
        // loadCartAndOrderMenu sets it back to 0 once menu icons are added.
        layoutParams.rightMargin = DensityUtils.dp2px(60);
        searchBar.setLayoutParams(layoutParams);
        // The activity is the click listener; onClick tells the search bar apart by identity.
        searchBar.setOnClickListener(this);
        searchBar.setVisibility(View.VISIBLE);
        toolbar.addView(searchBar);
    }

    /**
     * Shows the server's hint in the search bar text, or "要啥搜一搜" when the call fails or the server
     * sends no usable title.
     */
    public void loadSearchBarText() {
        // asynchronous request for the search bar hint
        ApiFactory.create(WelfareApi.class)
                .getSearchHint().enqueue(new Callback<SearchHintModel>() {
            @Override
            public void onResponse(Call<SearchHintModel> call, Response<SearchHintModel> response) {
                SearchHintModel barInfo = response.body();
                String title;
                // Falls back when there is no body (for example a non-2xx response), no data
                // object, or a null or empty title. So a body with data.title = "" shows the
                // default text.
                if (barInfo == null || barInfo.data == null || TextUtils.isEmpty(barInfo.data.title)) {
                    title = "要啥搜一搜";
                } else {
                    title = barInfo.data.title;
                }
                ((TextView) searchBar.findViewById(R.id.clwelfare_search_bar_text)).setText(title);
            }

            @Override
            public void onFailure(Call<SearchHintModel> call, Throwable t) {
                ((TextView) searchBar.findViewById(R.id.clwelfare_search_bar_text)).setText("要啥搜一搜");
            }
        });
    }

    /**
     * Adds up to two always-visible toolbar icons whose targets come from the server. When the
     * call fails or returns nothing usable, the toolbar stays unchanged.
     */
    public void loadCartAndOrderMenu() {
        // asynchronous request for the cart and order links
        ApiFactory.create(WelfareApi.class)
                .getToolbarMenu().enqueue(new Callback<ToolbarMenuModel>() {
            @Override
            public void onResponse(Call<ToolbarMenuModel> call, Response<ToolbarMenuModel> response) {
                // Stops here when the response arrives after the activity has finished, so the
                // toolbar of a closing screen is not changed.
                if (isFinishedOrDestroyed()){
                    return;
                }
                ToolbarMenuModel res = response.body();
                // Only a body with code 0 and a data object counts as success. Any other code
                // leaves the menu empty.
                if (res != null && res.getCode() == 0 && res.getData() != null) {
                    final String cart = res.getData().getCart();
                    final String order = res.getData().getOrder();
                    boolean showCart = TextUtils.isEmpty(cart) ? false : true;
                    boolean showOrder = TextUtils.isEmpty(order) ? false : true;
                    // When neither link is present, the search bar keeps its 60dp right margin and
                    // no icons are added.
                    if (showCart || showOrder) {
                        Toolbar.LayoutParams lps = (Toolbar.LayoutParams) searchBar.getLayoutParams();
                        // Clears the 60dp right margin because the added icons now fill that
                        // space. The layout params object is changed in place without
                        // setLayoutParams.
                        lps.setMargins(0, 0, 0, 0);
                        if (showCart) {
                            // The cart link is captured as a final local, so a tap routes to the
                            // value received in this response.
                            MenuItem item = toolbar.getMenu().add(0, 0, 0, "购物车")
                                    .setIcon(R.drawable.clwelfare_icon_tb_shipcart)
                                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            ClwelfareRouter.route(ClWelfareActivity.this, cart);
                                            StatsAgent.onEvent(getApplicationContext(), "604_ddgwcsoicon", "购物车");
                                            return true;
                                        }
                                    });
                            item.setVisible(true);
                            // Forces the icon into the toolbar instead of the overflow menu. The
                            // order item below does the same.
                            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        if (showOrder) {
                            MenuItem item = toolbar.getMenu().add(0, 0, 0, "订单管理")
                                    .setIcon(R.drawable.clwelfare_icon_tb_orderlist)
                                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            ClwelfareRouter.route(ClWelfareActivity.this, order);
                                            StatsAgent.onEvent(getApplicationContext(), "604_ddgwcsoicon", "订单管理");
                                            return true;
                                        }
                                    });
                            item.setVisible(true);
                            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                    }
                }

            }

            // Failure is ignored; the search bar keeps its margin and no icons appear.
            @Override
            public void onFailure(Call<ToolbarMenuModel> call, Throwable t) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // Compared by reference because this activity also listens for clicks from views of its
        // base class.
        if (view == searchBar) {
            // Type 1 goes in as ENTER_TYPE_CATEGORY together with int type 0. With no prices,
            // ClwelfareContainerActivity then shows PriceRangeFragment.newInstance(0).
            ClwelfareContainerActivity.startByType(view.getContext(), 0);

        }
    }


}
