package cn.branonex.baojia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import cn.branonex.baojia.model.BrandInfo;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The car finder as the app reaches it: a baojia link opened in the app's browser goes through
 * the Courier to the module's router.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFinderTest {

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Opens the link in the app's browser and returns the screen it starts (null: none). */
    static Intent openLink(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class).putExtra("news_url", link);
        Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T show(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    @Test
    public void homeListsBrandsByLetterAndABrandsSeriesThatOpensItsPage() throws Exception {
        Intent home = openLink("clheadline://main/baojia");
        assertEquals(BaojiaContainerActivity.class.getName(), home.getComponent().getClassName());
        Activity activity = show(BaojiaContainerActivity.class, home);
        final ListView brands = (ListView) activity.findViewById(R.id.car_listView);
        waitFor(() -> brands.getAdapter().getCount() > brands.getHeaderViewsCount());
        ListAdapter adapter = ((HeaderViewListAdapter) brands.getAdapter()).getWrappedAdapter();
        assertEquals("[A, B, D, F, H, J, T]", Arrays.toString(((SectionIndexer) adapter).getSections()));
        assertEquals("本田", ((BrandInfo) adapter.getItem(3)).getName());
        assertEquals("比亚迪", ((BrandInfo) adapter.getItem(4)).getName());

        adapter.getView(6, null, brands).findViewById(R.id.row).performClick();
        final ListView series = (ListView) activity.findViewById(R.id.car_sub_list);
        waitFor(() -> series.getAdapter().getCount() > 0);
        assertEquals("4", StandInServer.get().last("api.carquote.example", "/v2-car-getMakeListByMasterBrandId.html").param("MasterID"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < series.getAdapter().getCount(); i++) {
            names.add(((CarItem) series.getAdapter().getItem(i)).getAliasName());
        }
        assertEquals("[速腾, 高尔夫, 朗逸, 途观, 途安]", names.toString());

        series.performItemClick(null, 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarInfoMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("402", page.getStringExtra("serialId"));
        assertEquals("朗逸", page.getStringExtra("seriesName"));
        assertEquals("homeBrandList", page.getStringExtra("refer"));
        assertEquals("大众", ((CarFilter) page.getSerializableExtra("filter")).getBrand());
    }
}
