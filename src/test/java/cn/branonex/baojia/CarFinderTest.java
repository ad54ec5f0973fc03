/*
 * Robolectric tests that drive the car-price module through the app's own entry points. Links are
 * opened in CommonBrowserActivity or passed to UriRouter, and the screens they start are built and
 * made visible. Tests then poll until the module's network data from StandInServer has arrived.
 * The static helpers share one pattern: start something, then read the next started Intent from
 * the Robolectric shadow. Class-level setup starts StandInServer once for all tests, and teardown
 * removes the ad reports these tests produce.
 */
package cn.branonex.baojia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branonex.baojia.model.BrandInfo;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.DepreciateActivity;
import cn.branonex.baojia.ui.ZhihuanActivity;
import cn.branonex.baojia.ui.compare.CarTypePickFragment;
import cn.branonex.baojia.ui.compare.HotCarFragment;
import cn.branonex.baojia.utils.ExtraFunctionCache;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.chelunheadline.utils.LocationHelper;
import cn.branonex.chelunheadline.utils.PushUtils;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;

import com.amap.api.location.AMapLocation;
import com.dratetia.support.cloperationview.AdDialog;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.image.ImageLoaderTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The car finder as the app reaches it: a baojia link opened in the app's browser goes through
 * the Courier to the module's router.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFinderTest {

    /**
     * Runs once before any test, so every screen's requests in this class reach the same running
     * server.
     */
    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** The car finder's ad reports stay out of the other tests' counts. */
    @AfterClass
    public static void dropAdReports() {
        // Deletes the ad_reports records whose zoneid is one of these zones, leaving reports for
        // other zones in the server's store untouched.
        for (String zone : new String[]{"579", "1039", "1177", "1178", "1179", "1212"}) {
            StandInServer.get().store().remove("ad_reports", "zoneid", zone);
        }
    }

    /**
     * Polls the condition up to 500 times. Each round sleeps 30 ms of real time and advances the
     * paused main looper by 50 ms, so both background work and posted UI callbacks can progress.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the final round still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Opens the link in the app's browser and returns the screen it starts (null: none). */
    static Intent openLink(String link) {
        // The link goes in the "news_url" extra that the browser reads.
        return browsed(new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class).putExtra("news_url", link));
    }

    /** Runs the app's browser that a screen started (the module's openUrl) and returns the screen it starts (null: none). */
    static Intent browsed(Intent browser) {
        // Fails early if the Intent is not aimed at the browser, rather than starting some other
        // screen by mistake.
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // setup() runs the browser through its creation lifecycle. Whatever it starts is then
        // taken from the application shadow, which returns null when nothing was started.
        Robolectric.buildActivity(CommonBrowserActivity.class, browser).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row of a recycler list at that position, made and bound by its adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Builds and binds a fresh holder directly through the adapter. The row is never attached
        // to the list, so it works even when the list has not laid out that position.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static <T extends Activity> T show(Class<T> type, Intent intent) {
        // visible() attaches the window, which views that need layout or touch dispatch rely on.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    @Test
    public void homeListsBrandsByLetterAndABrandsSeriesThatOpensItsPage() throws Exception {
        Intent home = openLink("clheadline://main/baojia");
        assertEquals(BaojiaContainerActivity.class.getName(), home.getComponent().getClassName());
        Activity activity = show(BaojiaContainerActivity.class, home);
        final ListView brands = (ListView) activity.findViewById(R.id.car_listView);
        // The header rows are in the count from the start, so the loop waits until at least one
        // real brand row exists beyond them.
        waitFor(() -> brands.getAdapter().getCount() > brands.getHeaderViewsCount());
        // The ListView wraps the brand adapter in a HeaderViewListAdapter. Positions used below
        // are therefore indexes in the unwrapped adapter and do not include the headers.
        ListAdapter adapter = ((HeaderViewListAdapter) brands.getAdapter()).getWrappedAdapter();
        assertEquals("[A, B, D, F, H, J, T]", Arrays.toString(((SectionIndexer) adapter).getSections()));
        assertEquals("本田", ((BrandInfo) adapter.getItem(3)).getName());
        assertEquals("比亚迪", ((BrandInfo) adapter.getItem(4)).getName());
        View sideBar = activity.findViewById(R.id.sidebar);
        // With the sidebar split into 26 equal bands, a y of 1.5 bands is the middle of the second
        // band. The touch therefore lands on the second letter.
        float atB = sideBar.getHeight() * 1.5f / 26;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, atB, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Touching the sidebar scrolls the list so that adapter row 2 comes first on screen, once
        // the header rows are added.
        assertEquals(brands.getHeaderViewsCount() + 2, brands.getFirstVisiblePosition());

        // Clicks the inner R.id.row view, not the list item, because that view carries the click
        // listener that loads the brand's series.
        adapter.getView(6, null, brands).findViewById(R.id.row).performClick();
        final ListView series = (ListView) activity.findViewById(R.id.car_sub_list);
        waitFor(() -> series.getAdapter().getCount() > 0);
        // The series request is checked through the last recorded call to that host and path,
        // whose MasterID parameter holds the clicked brand's id.
        assertEquals("4", StandInServer.get().last("api.carquote.example", "/v2-car-getMakeListByMasterBrandId.html").param("MasterID"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < series.getAdapter().getCount(); i++) {
            names.add(((CarItem) series.getAdapter().getItem(i)).getAliasName());
        }
        assertEquals("[速腾, 高尔夫, 朗逸, 途观, 途安]", names.toString());

        // Position 2 is the third series, 朗逸, so the started page must carry its id and name.
        series.performItemClick(null, 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarInfoMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("402", page.getStringExtra("serialId"));
        assertEquals("朗逸", page.getStringExtra("seriesName"));
        assertEquals("homeBrandList", page.getStringExtra("refer"));
        assertEquals("大众", ((CarFilter) page.getSerializableExtra("filter")).getBrand());
    }

    @Test
    public void homeShowsTilesTagsHotBrandsAndTheOperationIcon() throws Exception {
        ImageLoaderTest.forgetEarlierLoads();
        Activity activity = show(BaojiaContainerActivity.class, openLink("clheadline://main/baojia"));
        final RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recyclerview_extra_function);
        final View icon = activity.findViewById(R.id.adImageView);
        // Both the eight function tiles and the operation icon load asynchronously, so the wait
        // covers both before any counts are read.
        waitFor(() -> tiles.getAdapter().getItemCount() == 8 && icon.getVisibility() == View.VISIBLE);
        assertEquals(8, tiles.getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.condition_recyclerview)).getAdapter().getItemCount());
        View rank = row(tiles, 1);
        assertEquals("热销榜", ((TextView) rank.findViewById(R.id.textview_function)).getText().toString());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.imageview_red_point).getVisibility());

        // Clicking a tile marked new clears its red point. It also writes is_new "0" into
        // ExtraFunctionCache, so the mark stays gone after a reload.
        rank.performClick();
        assertEquals(View.GONE, rank.findViewById(R.id.imageview_red_point).getVisibility());
        assertEquals("0", new ExtraFunctionCache(activity).getFunctions().get(1).is_new);
        Intent hot = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotCarFragment.class.getName(), hot.getStringExtra("fragmentName"));

        // the operation dialog shows its picture and opens its link
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing());
        // The ad image view's id comes from the operation-view library's own R class, not from the
        // app's.
        ImageView ad = (ImageView) ShadowDialog.getLatestDialog().findViewById(com.dratetia.support.cloperationview.R.id.ivAd);
        assertNotNull(ad.getDrawable());
        ad.performClick();
        assertEquals(DepreciateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the text links show their first zone's ad, which a tap opens
        final View textLinks = activity.findViewById(R.id.linearlayout_ad_text_link);
        waitFor(() -> textLinks.getVisibility() == View.VISIBLE);
        View link = ((ViewSwitcher) activity.findViewById(R.id.textswitcher_ad_text_link)).getCurrentView();
        assertEquals("选车资讯推广", ((TextView) link.findViewById(R.id.textview_text_link)).getText().toString());
        link.performClick();
        assertEquals("http://ad.example/landing/1177", shadowOf(activity).getNextStartedActivity().getStringExtra("news_url"));
    }

    @Test
    public void brandPickAllTypesRowReturnsTheChoice() throws Exception {
        // A bare FragmentActivity hosts the picker, so the result and the finish state checked
        // below come from the fragment alone.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CarTypePickFragment.newInstance(1000)).commitNow();
        final ListView brands = (ListView) host.findViewById(R.id.car_listView);
        waitFor(() -> brands.getAdapter().getCount() > 2);
        assertEquals("全部车型", ((BrandInfo) brands.getAdapter().getItem(1)).getName());

        brands.getAdapter().getView(1, null, brands).findViewById(R.id.row).performClick();
        // Choosing the "all types" row finishes the host with RESULT_OK. It also stores an empty
        // brand name under car_brand_name, not a null one.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("", PrefsUtils.getString2(host, "car_brand_name", null));
    }

    @Test
    public void aLinkWithAnUnknownPathOpensNothing() {
        // An unmatched path yields no started screen, and the router returns false for an unknown
        // path too.
        assertNull(openLink("clheadline://baojia/unknown"));
        assertFalse(UriRouter.route(RuntimeEnvironment.getApplication(), Uri.parse("autopaiwz://clchexingku/car/unknown/401")));
    }

    @Test
    public void linksWithoutAnIdPassNone() {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // Routes with no id segment still start their screen, and the id extra is an empty string
        // rather than absent. Adding 401 as the last segment passes it through unchanged.
        assertTrue(UriRouter.route(starter, Uri.parse("autopaiwz://baojia/depreciate")));
        assertEquals("", shadowOf(starter).getNextStartedActivity().getStringExtra("seriesId"));
        UriRouter.route(starter, Uri.parse("autopaiwz://baojia/depreciate/401"));
        assertEquals("401", shadowOf(starter).getNextStartedActivity().getStringExtra("seriesId"));
        UriRouter.route(starter, Uri.parse("autopaiwz://clchexingku/loan"));
        assertEquals("", shadowOf(starter).getNextStartedActivity().getStringExtra("carId"));
        UriRouter.route(starter, Uri.parse("autopaiwz://clchexingku/enquiry/price?flag=2"));
        Intent tradeIn = shadowOf(starter).getNextStartedActivity();
        assertEquals(ZhihuanActivity.class.getName(), tradeIn.getComponent().getClassName());
        assertEquals("", tradeIn.getStringExtra("carId"));
    }

    /**
     * The app locates as its splash does, with a location helper of its own as in a new process
     * (the stand-in's fix is in 上海, 021), then its home screen starts the modules.
     */
    static void locatedAtStart() throws Exception {
        // Clearing the singleton field makes getInstance build a new helper, as a fresh process
        // would.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).startLocating();
        // Locating is asynchronous, so the modules are started only after a city code has been
        // saved.
        waitFor(() -> !LocationPrefs.getPreLocationCityCode().isEmpty());
        Courier.getInstance().startServers();
    }

    @Test
    public void theAppsStartFillsTheModulesSettings() {
        // Saves a Beijing location before the modules start, so their settings must be filled from
        // it rather than from any earlier fix.
        AMapLocation beijing = new AMapLocation("lbs");
        beijing.setCity("北京市");
        beijing.setCityCode("010");
        LocationPrefs.saveLocation(RuntimeEnvironment.getApplication(), beijing);
        Courier.getInstance().startServers();
        try {
            assertEquals("clbaojia", BaojiaConfig.apiKey);
            assertEquals(PushUtils.getRegistrationId2(RuntimeEnvironment.getApplication()), BaojiaConfig.deviceId);
            assertEquals("010", BaojiaConfig.currentUser.getCityId());
            // The saved city is "北京市", but the expected name lacks the trailing 市.
            assertEquals("北京", BaojiaConfig.currentUser.getCityName());
            assertEquals("010", BaojiaConfig.areaCode);
        } finally {
            // Puts areaCode back to "021" even when an assertion fails, so later tests do not
            // inherit Beijing's code.
            BaojiaConfig.areaCode = "021";
        }
    }
}
