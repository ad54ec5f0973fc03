/*
 * Hosts one fragment chosen by an integer page code in the intent, with that page's arguments
 * passed as extras. Every static starter builds its intent through page(), which sets the code and
 * an optional title. onCreate hides the toolbar when the title is empty, maps the code to a
 * fragment with createFragment, and adds it only on a fresh start, since the fragment manager
 * restores it on recreation. The vote page records itself in a static weak reference, so
 * setPickedCars, called without an instance, can set that screen's result.
 */
package cn.branonex.baojia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.ui.compare.CarCompareFragment;
import cn.branonex.baojia.ui.compare.CarCompareFragment2;
import cn.branonex.baojia.ui.compare.CarCompareFragment3;
import cn.branonex.baojia.ui.compare.CarConfigDetailFragment;
import cn.branonex.baojia.ui.compare.CarDepreciateFragment;
import cn.branonex.baojia.ui.compare.CarPictureFragment;
import cn.branonex.baojia.ui.compare.CarPraiseDetailFragment;
import cn.branonex.baojia.ui.compare.CarPraiseFragment;
import cn.branonex.baojia.ui.compare.CarPraiseListFragment;
import cn.branonex.baojia.ui.compare.CarPraiseSendFragment;
import cn.branonex.baojia.ui.compare.CarTagFragment;
import cn.branonex.baojia.ui.compare.CarTypePickFragment;
import cn.branonex.baojia.ui.compare.OwnerPraiseFragment;
import cn.branonex.baojia.ui.compare.PickCarResultFragment;
import cn.branonex.baojia.ui.compare.RecommendCarFragment;
import cn.branonex.baojia.ui.compare.SuvPagerFragment;

/**
 * The module's one-fragment screen: each entry names a page and its arguments; the page's
 * fragment fills the screen under the title (no title: the fragment has its own toolbar). Results
 * that a fragment sets on the screen go back to its starter.
 */
public class BaojiaContainerActivity extends BaseActivity {

    /**
     * Keys of the page code and title extras; every starter reads and writes them through page().
     */
    static final String EXTRA_PAGE = "page";
    static final String EXTRA_TITLE = "title";

    /**
     * Page codes carried only in intents. Each must stay distinct and have a case in
     * createFragment, or that page finishes as soon as it opens.
     */
    static final int PAGE_HOME = 1;
    static final int PAGE_PICK_CAR = 2;
    static final int PAGE_SUV = 3;
    static final int PAGE_FEATURES = 4;
    static final int PAGE_COMPETE = 5;
    static final int PAGE_CAR_STYLE = 6;
    static final int PAGE_COMPARE_LIST = 7;
    static final int PAGE_COMPARE = 8;
    static final int PAGE_SERIES_PARAMETERS = 9;
    static final int PAGE_CAR_IMAGES = 10;
    static final int PAGE_DEPRECIATE = 11;
    static final int PAGE_SERIAL_PRAISE = 12;
    static final int PAGE_PRAISE_LIST = 13;
    static final int PAGE_THIRD_PARTY_PRAISE_LIST = 14;
    static final int PAGE_THIRD_PARTY_PRAISE_DETAIL = 15;
    static final int PAGE_PRAISE_POST_FOR_SERIAL = 16;
    static final int PAGE_PRAISE_POST_FOR_CAR = 17;
    static final int PAGE_VOTE_CARS = 18;

    /**
     * A weak reference, so a closed vote screen is not kept alive. It starts empty, so
     * setPickedCars does nothing before a vote page has opened.
     */
    private static WeakReference<Activity> votePage = new WeakReference<>(null);

    /**
     * A null or empty title means no toolbar, for fragments that draw their own.
     */
    private static Intent page(Context context, int page, String title) {
        Intent intent = new Intent(context, BaojiaContainerActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /** The car finder home. */
    public static void startHome(Context context) {
        // The home page passes 1001 to CarTypePickFragment.
        context.startActivity(page(context, PAGE_HOME, "找车"));
    }

    /** Cars by price range ("5-8") and level id (-1 new energy). */
    public static void enter(Context context, String pIndex, int lIndex) {
        // A missing lIndex is read back as 0 by createFragment.
        context.startActivity(page(context, PAGE_PICK_CAR, "条件选车").putExtra("pIndex", pIndex).putExtra("lIndex", lIndex));
    }

    public static void enterSuvList(Context context) {
        context.startActivity(page(context, PAGE_SUV, "SUV"));
    }

    /** The feature ranking, on its tag of that index. */
    public static void startFeatures(Context context, int tagIndex) {
        context.startActivity(page(context, PAGE_FEATURES, "特色车型").putExtra("tagIndex", tagIndex));
    }

    /** Series of a price range and level, recommended beside a series. */
    public static void enterCompeteCarList(Context context, String price, int levelId, String seriesId) {
        context.startActivity(page(context, PAGE_COMPETE, "为您推荐").putExtra("price", price).putExtra("levelId", levelId).putExtra("seriesId", seriesId));
    }

    /** One car type and its configuration. */
    public static void start(Context context, String carId, String pos, String refer) {
        // Opened with no title, so the configuration fragment supplies its own bar.
        context.startActivity(page(context, PAGE_CAR_STYLE, null).putExtra("carId", carId).putExtra("pos", pos).putExtra("refer", refer));
    }

    public static void startCarStyle(Context context, String carId, String pos, String refer) {
        start(context, carId, pos, refer);
    }

    /** The compare list. */
    public static void startCompareList(Context context) {
        context.startActivity(page(context, PAGE_COMPARE_LIST, null));
    }

    /**
     * Like enterCarCompare(Context) below, this only forwards to startCompareList.
     */
    public static void startCompare(Context context) {
        startCompareList(context);
    }

    public static void enterCarCompare(Context context) {
        startCompareList(context);
    }

    /** The configuration table of the car types of these ids ("id1,id2"). */
    public static void enterCarCompare(Context context, String ids) {
        // The ids string goes to CarCompareFragment.newInstanceByType with type 0.
        context.startActivity(page(context, PAGE_COMPARE, null).putExtra("ids", ids));
    }

    /** The configuration table of a series' car types of a model year ("" all). */
    public static void startSeriesParameters(Context context, String seriesId, String year) {
        context.startActivity(page(context, PAGE_SERIES_PARAMETERS, "配置对比").putExtra("seriesId", seriesId).putExtra("year", year));
    }

    public static void startCarImages(Context context, String seriesId, String seriesName, String carTypeId, String askPriceCarId, String refer) {
        context.startActivity(page(context, PAGE_CAR_IMAGES, null).putExtra("seriesId", seriesId).putExtra("seriesName", seriesName)
                .putExtra("carTypeId", carTypeId).putExtra("askPriceCarId", askPriceCarId).putExtra("refer", refer));
    }

    /** The price cuts of a series. */
    public static void startDepreciate(Context context, String seriesId) {
        context.startActivity(page(context, PAGE_DEPRECIATE, "降价").putExtra("seriesId", seriesId));
    }

    /** The review summary of a series. */
    public static void startSerialPraise(Context context, String seriesId) {
        context.startActivity(page(context, PAGE_SERIAL_PRAISE, "口碑").putExtra("seriesId", seriesId));
    }

    /** Owners' reviews of a series, of one rate (null all). */
    public static void enterPraiseList(Context context, String seriesId, String rate) {
        // A null rate is passed through to OwnerPraiseFragment as is.
        context.startActivity(page(context, PAGE_PRAISE_LIST, null).putExtra("seriesId", seriesId).putExtra("rate", rate));
    }

    public static void enterThirdPartyPraiseList(Context context, String seriesId) {
        context.startActivity(page(context, PAGE_THIRD_PARTY_PRAISE_LIST, null).putExtra("seriesId", seriesId));
    }

    public static void enterThirdPartyPraiseDetail(Context context, String itemId) {
        context.startActivity(page(context, PAGE_THIRD_PARTY_PRAISE_DETAIL, "口碑详情").putExtra("itemId", itemId));
    }

    /** Posting a review of a series; type 1002 opens the owners' reviews after posting. */
    public static void startPostPraiseForSerial(Context context, String seriesId, int type) {
        // type is read back with 0 as the default when absent.
        context.startActivity(page(context, PAGE_PRAISE_POST_FOR_SERIAL, null).putExtra("seriesId", seriesId).putExtra("type", type));
    }

    public static void enterPraisePost(Context context, String seriesId, int type) {
        startPostPraiseForSerial(context, seriesId, type);
    }

    public static void startPostPraiseForCar(Context context, String carId, String carName, int type) {
        context.startActivity(page(context, PAGE_PRAISE_POST_FOR_CAR, null).putExtra("carId", carId).putExtra("carName", carName).putExtra("type", type));
    }

    /**
     * The forum's car vote: the compared cars to pick from (ids "a,b" picked already); the choice
     * is this screen's result for the request code, with the picked cars ("cars").
     */
    public static void startVoteCars(Activity activity, String ids, int requestCode) {
        // The choice comes back to the starting activity's onActivityResult under requestCode.
        activity.startActivityForResult(page(activity, PAGE_VOTE_CARS, null).putExtra("ids", ids), requestCode);
    }

    /** The cars picked on the vote page (as the app's selectCarsCallBack gets them): its result. */
    public static void setPickedCars(List<Map<String, String>> cars) {
        // If the vote screen was never opened or has already been collected, the picked cars are
        // dropped.
        Activity page = votePage.get();
        if (page != null) {
            // The list is copied into an ArrayList so it can go in the intent as a Serializable.
            // setResult does not close the screen; the result is delivered when the screen
            // finishes.
            page.setResult(RESULT_OK, new Intent().putExtra("cars", (Serializable) new ArrayList<>(cars)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_common);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            // A missing title gives the fragment the full screen without the shared toolbar.
            findViewById(R.id.bj_abs_toolbar).setVisibility(View.GONE);
        } else {
            setTitle(title);
        }
        // Recorded before the restore check, so a recreated vote screen also becomes the target of
        // setPickedCars.
        if (getIntent().getIntExtra(EXTRA_PAGE, 0) == PAGE_VOTE_CARS) {
            votePage = new WeakReference<Activity>(this);
        }
        // On recreation the fragment manager re-adds the saved fragment; adding another would
        // stack two pages.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createFragment(getIntent().getIntExtra(EXTRA_PAGE, 0), getIntent());
        // An unknown or missing code (read as 0) closes the screen at once.
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout, fragment).commit();
    }

    /**
     * The fragment of a page; null for a page whose screen is not in this build.
     */
    private static Fragment createFragment(int page, Intent args) {
        switch (page) {
            case PAGE_HOME:
                return CarTypePickFragment.newInstance(1001);
            case PAGE_PICK_CAR:
                return PickCarResultFragment.newInstance(args.getStringExtra("pIndex"), args.getIntExtra("lIndex", 0));
            case PAGE_SUV:
                return SuvPagerFragment.newInstance();
            case PAGE_FEATURES:
                return CarTagFragment.newInstance(args.getIntExtra("tagIndex", 0));
            case PAGE_COMPETE:
                return RecommendCarFragment.newInstance(args.getStringExtra("price"), args.getIntExtra("levelId", 0), args.getStringExtra("seriesId"));
            case PAGE_CAR_STYLE:
                return CarConfigDetailFragment.newInstance(args.getStringExtra("carId"), args.getStringExtra("pos"), args.getStringExtra("refer"));
            case PAGE_CAR_IMAGES:
                // The images fragment gets the fixed first argument 2, then the series and both
                // car ids.
                return CarPictureFragment.newInstance(2, args.getStringExtra("seriesId"), args.getStringExtra("seriesName"),
                        args.getStringExtra("carTypeId"), args.getStringExtra("askPriceCarId"));
            case PAGE_COMPARE_LIST:
                return CarCompareFragment2.newInstance();
            case PAGE_VOTE_CARS:
                return CarCompareFragment3.newInstance(args.getStringExtra("ids"));
            case PAGE_DEPRECIATE:
                Fragment depreciate = CarDepreciateFragment.newInstance(args.getStringExtra("seriesId"));
                // Marked user-visible before it is added, because here it is never a pager tab
                // that would set the hint.
                depreciate.setUserVisibleHint(true);
                return depreciate;
            case PAGE_SERIAL_PRAISE:
                // the summary loads once shown as a tab; here it is shown at once
                Fragment praise = CarPraiseFragment.newInstance(args.getStringExtra("seriesId"), null);
                praise.setUserVisibleHint(true);
                return praise;
            case PAGE_PRAISE_LIST:
                return OwnerPraiseFragment.newInstance(args.getStringExtra("seriesId"), args.getStringExtra("rate"));
            case PAGE_THIRD_PARTY_PRAISE_LIST:
                return CarPraiseListFragment.newInstance(args.getStringExtra("seriesId"));
            case PAGE_THIRD_PARTY_PRAISE_DETAIL:
                return CarPraiseDetailFragment.newInstance(args.getStringExtra("itemId"));
            case PAGE_PRAISE_POST_FOR_SERIAL:
                return CarPraiseSendFragment.newInstanceForSeries(args.getStringExtra("seriesId"), args.getIntExtra("type", 0));
            case PAGE_PRAISE_POST_FOR_CAR:
                return CarPraiseSendFragment.newInstanceForCarType(args.getStringExtra("carId"), args.getStringExtra("carName"), args.getIntExtra("type", 0));
            case PAGE_COMPARE:
                // The compare table by ids uses type 0; series parameters use the by-series
                // factory below.
                return CarCompareFragment.newInstanceByType(0, args.getStringExtra("ids"));
            case PAGE_SERIES_PARAMETERS:
                Fragment parameters = CarCompareFragment.newInstanceBySeries(args.getStringExtra("seriesId"), args.getStringExtra("year"));
                // Marked user-visible up front, since on this screen it is not shown inside a
                // pager.
                parameters.setUserVisibleHint(true);
                return parameters;
            default:
                return null;
        }
    }
}
