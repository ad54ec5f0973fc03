package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.branonex.baojia.api.YicheDealerApi;
import cn.branonex.baojia.model.Dealer;
import cn.branonex.baojia.model.DealerPrice;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.CarPictureDetailActivity;
import cn.branonex.baojia.ui.CarShowPhotoActivity;
import cn.branonex.baojia.ui.adapter.DealerListAdapter;

import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The series page and what it opens: its tabs, a car type's detail, the pictures and the dealers.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesPageTest {

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** The texts of one view of each row of a recycler list, from the first to the last row. */
    static List<String> texts(RecyclerView list, int first, int last, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            texts.add(((TextView) row(list, i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static String last(String path, String param) {
        return StandInServer.get().last("api.carquote.example", path).param(param);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The series page of a series as its link opens it, once its overview lists the car types. */
    static CarInfoMainActivity seriesPage(String seriesId) throws Exception {
        Intent intent = openLink("clheadline://clchexingku/car/series/" + seriesId);
        assertEquals(CarInfoMainActivity.class.getName(), intent.getComponent().getClassName());
        CarInfoMainActivity page = show(CarInfoMainActivity.class, intent);
        final View cars = page.findViewById(R.id.bj_carinfo_main);
        waitFor(() -> cars.getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void seriesPageOpensOnItsOverviewWithPricesAndCarTypesAndEachTabShowsItsContent() throws Exception {
        CarInfoMainActivity page = seriesPage("402");
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.bj_carinfo_main);
        View head = row(cars, 0);
        assertEquals("朗逸", text(head, R.id.bj_carinfo_introduction_car_name));
        assertEquals("9.99-15.89万", text(head, R.id.bj_carinfo_introduction_reference_price));
        assertEquals("德国 | 紧凑型车", text(head, R.id.bj_carinfo_introduction_orgin));
        assertEquals("[1.4T/110kW 涡轮增压, 1.5T/96kW 涡轮增压, 1.6L/81kW 自然吸气]",
                texts(cars, new int[]{1, 4, 7}, R.id.bj_car_group_title).toString());
        View car = row(cars, 2);
        assertTrue(text(car, R.id.bj_cartype_name).endsWith("朗逸 1.4T 舒适型"));
        assertEquals("11.87万起", text(car, R.id.bj_cartype_reference_price));
        assertEquals("指导价 12.49万", text(car, R.id.bj_cartype_guide_price));
        assertEquals("[速腾, 卡罗拉, 帝豪, 思域]", competitors(page).toString());

        final ViewPager pager = (ViewPager) page.findViewById(R.id.bj_carinfo_pager);
        TabLayout tabs = (TabLayout) page.findViewById(R.id.bj_carinfo_tabs);
        assertEquals("参数", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        waitFor(() -> StandInServer.get().last("api.carquote.example", "/v2-car-getStyleByIds.html") != null);
        assertEquals("402", last("/v2-car-getStyleByIds.html", "SerialID"));
        tabs.getTabAt(2).select();
        waitFor(() -> StandInServer.get().last("api.carquote.example", "/v3-prise-getPraiseIndex.html") != null);
        tabs.getTabAt(4).select();
        waitFor(() -> StandInServer.get().last("api.carquote.example", "/v2-price-decline.html") != null);
        tabs.getTabAt(3).select();
        final RecyclerView pictures = (RecyclerView) page.findViewById(R.id.bj_carinfo_picture_group);
        waitFor(() -> pictures.getAdapter().getItemCount() == 3);
        assertEquals("外观", text(row(pictures, 0), R.id.bj_carinfo_piccate_name));

        // the overview's cover shows the pictures tab
        tabs.getTabAt(0).select();
        head.findViewById(R.id.bj_carinfo_introduction_img_layout).performClick();
        assertEquals(3, pager.getCurrentItem());
    }
ACarListInDistanceOrderWithTheirPrices() throws Exception {
        List<Dealer> dealers = ApiFactory.create(YicheDealerApi.class).getDealerInfoList("key", "4021", "310100", 1, 20).execute().body().getList();
        List<DealerPrice> prices = new ArrayList<>();
        for (Dealer dealer : dealers) {
            prices.add(new DealerPrice(dealer, 0, null));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        DealerListAdapter adapter = new DealerListAdapter(host);
        adapter.addSection(Pair.create("本地经销商", prices));
        adapter.setDealers(dealers, 2);
        list.setAdapter(adapter);
        host.setContentView(list);
        assertEquals(6, adapter.getItemCount());
        assertEquals("[上海众达大众4S店, 上海申通大众4S店, 上海闵行汽车城, 上海宝山大众特约店]", texts(list, 1, 4, R.id.dealerName).toString());

        ((RadioGroup) row(list, 0).findViewById(R.id.tabs_group)).check(R.id.tab_distance);
        assertEquals("[上海闵行汽车城, 上海众达大众4S店, 上海申通大众4S店, 上海宝山大众特约店]", texts(list, 1, 4, R.id.dealerName).toString());
        assertEquals("[263m, 1.1km, 14.4km, 19.4km]", texts(list, 1, 4, R.id.dealer_distance).toString());
        assertEquals("[9.69万, 9.39万, 8.89万, 9.09万]", texts(list, 1, 4, R.id.nowPrice).toString());
        assertEquals("9.99万", ((TextView) row(list, 1).findViewById(R.id.beforePrice)).getText().toString());

        // The two nearest are asked by default; taking the first one off asks for a confirmation.
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.checkBox)).isChecked());
        row(list, 1).performClick();
        assertTrue(adapter.getDealerAt(1).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_sure).performClick();
        assertEquals(false, adapter.getDealerAt(1).isChecked());
    }
}
