/*
 * Hosts one of several welfare fragments in a single container, chosen by an integer entry type
 * stored in the launching intent. Each static start method writes that type plus the extras its
 * branch needs. initViews reads the type back, picks the fragment, and swaps it in with
 * showFragment. The extra keys and type constants are private, so callers have to go through the
 * start methods, and every write in a start method has to match a read in initViews.
 */
package com.dratetia.libraries.clwelfare.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.ui.fragment.CartFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.CategoryFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.CategoryGoodsFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.FavoritesFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.PriceFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.PriceRangeFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.SearchFragment;
import com.dratetia.libraries.clwelfare.ui.fragment.SpecialFragment;
import com.dratetia.libraries.clwelfare.utils.ClwelfareRouter;

public class ClwelfareContainerActivity extends BaseActivity {

    /**
     * Entry-type values are distinct powers of two, but they are only ever compared one at a time
     * in the switch, never combined as flags.
     */
    private static final int ENTER_TYPE_CATEGORY = 1;
    private static final int ENTER_TYPE_PRICE = 2;
    private static final int ENTER_TYPE_FAVORITE = 4;
    private static final int ENTER_TYPE_CATEGORY_FILTER = 8;
    private static final int ENTER_TYPE_FIRST_CATEGORY = 16;
    private static final int ENTER_TYPE_SEARCH = 32;
    private static final int ENTER_TYPE_SPECIAL = 64;
    private static final int ENTER_TYPE_CART = 128;

    /**
     * Key for the entry type. The separate INT_ENTER_TYPE key carries the integer category type
     * used by the price-range branch.
     */
    private static final String ENTER_TYPE = "extra_enter_type";
    private static final String INT_ENTER_TYPE = "extra_int_enter_type";
    private static final String PRICE_MAX = "extra_price_max";
    private static final String PRICE_MIN = "extra_price_min";

    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_TYPE = "extra_type";
    private static final String EXTRA_STRING_SEARCH_KEYWORD = "extra_string_search_keyword";
    private static final String EXTRA_STRING_SEARCH_TYPE = "extra_string_search_type";
    private static final String EXTRA_SPECIAL_ID = "extra_special_id";
    private static final String EXTRA_FIRST_GOODS_ID = "extra_first_goods_id";
    private static final String EXTRA_SHOW_BOTTOM = "extra_show_bottom";

    /**
     * Set once in initViews from the intent and used only to choose the fragment.
     */
    private int enterType;

    /**
     * Opens the price-range page for the given integer type without a price filter. The search bar
     * in ClWelfareActivity calls this with 0.
     */
    public static void startByType(Context context, int intEnterType) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_CATEGORY);
        intent.putExtra(INT_ENTER_TYPE, intEnterType);
        context.startActivity(intent);
    }

    /**
     * Same entry type as startByType plus optional price bounds. Extras are stored as strings and
     * passed on unparsed; an empty or null pair falls back to the one-argument fragment factory.
     */
    public static void startByTypeAndPrice(Context context, int intEnterType, String priceMin, String priceMax) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_CATEGORY);
        intent.putExtra(INT_ENTER_TYPE, intEnterType);
        intent.putExtra(PRICE_MAX, priceMax);
        intent.putExtra(PRICE_MIN, priceMin);
        context.startActivity(intent);
    }

    /**
     * Uses ENTER_TYPE_FIRST_CATEGORY, so this launcher shows CategoryFragment.
     */
    public static void startCollection(Context context) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_FIRST_CATEGORY);
        context.startActivity(intent);
    }

    /**
     * Price-only listing. Unlike the category path, both bounds go to PriceFragment even when
     * null.
     */
    public static void startByPriceRange(Context context, String priceMin, String priceMax) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_PRICE);
        intent.putExtra(PRICE_MIN, priceMin);
        intent.putExtra(PRICE_MAX, priceMax);
        context.startActivity(intent);
    }

    public static void startFavorites(Context context) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_FAVORITE);
        context.startActivity(intent);
    }

    /**
     * categoryType is stored as an int. When the extra is missing, initViews reads it back with a
     * default of 3.
     */
    public static void startByCategory(Context context, String categoryId, int categoryType) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_CATEGORY_FILTER);
        intent.putExtra(CATEGORY_ID, categoryId);
        intent.putExtra(CATEGORY_TYPE, categoryType);
        context.startActivity(intent);
    }

    /**
     * Keyword-only search. Type and prices stay absent, so the one-argument SearchFragment factory
     * is used.
     */
    public static void startBySearch(Context context, String keyword) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_SEARCH);
        intent.putExtra(EXTRA_STRING_SEARCH_KEYWORD, keyword);
        context.startActivity(intent);
    }

    /**
     * Any non-empty value among searchType, priceMin and priceMax sends all four values to the
     * four-argument SearchFragment factory, nulls included.
     */
    public static void startBySearchAndPrice(Context context, String keyword, String searchType, String priceMin, String priceMax) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_SEARCH);
        intent.putExtra(EXTRA_STRING_SEARCH_KEYWORD, keyword);
        intent.putExtra(EXTRA_STRING_SEARCH_TYPE, searchType);
        intent.putExtra(PRICE_MIN, priceMin);
        intent.putExtra(PRICE_MAX, priceMax);
        context.startActivity(intent);
    }

    /**
     * categoryId is stored under EXTRA_FIRST_GOODS_ID and showbottom is kept as a string. Both go
     * to SpecialFragment in that order after the special id.
     */
    public static void startBySpecial(Context context, String specialId, String categoryId, String showbottom) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_SPECIAL);
        intent.putExtra(EXTRA_SPECIAL_ID, specialId);
        intent.putExtra(EXTRA_FIRST_GOODS_ID, categoryId);
        intent.putExtra(EXTRA_SHOW_BOTTOM, showbottom);
        context.startActivity(intent);
    }

    public static void startCart(Context context) {
        Intent intent = new Intent(context, ClwelfareContainerActivity.class);
        intent.putExtra(ENTER_TYPE, ENTER_TYPE_CART);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.clwelfare_activity_container;
    }

    @Override
    protected void initViews() {
        // A missing entry type falls back to ENTER_TYPE_CATEGORY, so an intent with no extras
        // shows PriceRangeFragment.newInstance(0). An unknown value matches no case and the
        // container stays empty.
        this.enterType = getIntent().getIntExtra(ENTER_TYPE, ENTER_TYPE_CATEGORY);
        switch (enterType) {
            case ENTER_TYPE_FIRST_CATEGORY:
                showFragment(CategoryFragment.newInstance());
                break;
            case ENTER_TYPE_CATEGORY:
                // Under this branch the int extra is the category type for PriceRangeFragment; it
                // defaults to 0 when absent.
                int categoryType = getIntent().getIntExtra(INT_ENTER_TYPE, 0);
                String maxPrice = getIntent().getStringExtra(PRICE_MAX);
                String minPrice = getIntent().getStringExtra(PRICE_MIN);
                // A min or a max price takes the three-argument path; the other one is then null.
                if (TextUtils.isEmpty(minPrice) && TextUtils.isEmpty(maxPrice)) {
                    showFragment(PriceRangeFragment.newInstance(categoryType));
                } else {
                    showFragment(PriceRangeFragment.newInstance(categoryType, minPrice, maxPrice));
                }
                break;
            case ENTER_TYPE_PRICE:
                String priceMin = getIntent().getStringExtra(PRICE_MIN);
                String priceMax = getIntent().getStringExtra(PRICE_MAX);
                showFragment(PriceFragment.newInstance(priceMin, priceMax));
                break;
            case ENTER_TYPE_FAVORITE:
                showFragment(FavoritesFragment.newInstance());
                break;
            case ENTER_TYPE_CATEGORY_FILTER:
                String categoryId = getIntent().getStringExtra(CATEGORY_ID);
                // Default 3 is used when the launcher did not store a type.
                int type = getIntent().getIntExtra(CATEGORY_TYPE, 3);
                showFragment(CategoryGoodsFragment.newInstance(categoryId, type));
                break;
            case ENTER_TYPE_SEARCH:
                String keyword = getIntent().getStringExtra(EXTRA_STRING_SEARCH_KEYWORD);
                String first = getIntent().getStringExtra(EXTRA_STRING_SEARCH_TYPE);
                String pricemin = getIntent().getStringExtra(PRICE_MIN);
                String pricemax = getIntent().getStringExtra(PRICE_MAX);
                // The search type and the prices are forwarded when any of them is present.
                if (TextUtils.isEmpty(first) && TextUtils.isEmpty(pricemin) && TextUtils.isEmpty(pricemax)) {
                    showFragment(SearchFragment.newInstance(keyword));
                } else {
                    showFragment(SearchFragment.newInstance(keyword, first, pricemin, pricemax));
                }

                break;
            case ENTER_TYPE_SPECIAL:
                String specialId = getIntent().getStringExtra(EXTRA_SPECIAL_ID);
                String showBottom = getIntent().getStringExtra(EXTRA_SHOW_BOTTOM);
                // The first-goods id is read inline and passed as the second factory argument,
                // between the special id and the show-bottom string.
                showFragment(SpecialFragment.newInstance(specialId, getIntent().getStringExtra(EXTRA_FIRST_GOODS_ID), showBottom));
                // This two-argument route call also runs each time the special page is opened,
                // with the special id and the string "3".
                ClwelfareRouter.route(specialId, "3");
                break;
            case ENTER_TYPE_CART:
                showFragment(CartFragment.newInstance());
                break;
        }

    }

    /**
     * Every branch funnels through here, and replace makes the container hold at most one
     * fragment. On a re-created activity initViews runs again and replaces whatever the fragment
     * manager restored.
     */
    private void showFragment(Fragment mainActivity) {
        // put the fragment into the container and commit
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.clwelfare_main_container, mainActivity)
                .commit();
    }


    /**
     * Implemented only because the base class expects a click handler; no view in this screen
     * registers here.
     */
    @Override
    public void onClick(View view) {


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
