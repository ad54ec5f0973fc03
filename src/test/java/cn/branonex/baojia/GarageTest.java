/*
 * Exercises the garage screen, MatchCollectionService and CarCollectionStore against
 * StandInServer's bj_collects and bj_dealers arrays. Each test has the app start its modules'
 * servers and run one matching pass through matchedAtStart, then opens the garage by link and
 * reads its rows as plain strings. The server store is live and shared by every test, so
 * startStandIn snapshots both arrays once and resetServer rewrites them before each test;
 * deletions, emptying and price changes then never leak into the next test. run delivers one start
 * to the service and blocks until the service stops itself with that start id.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.baojia.db.CarCollectionStore;
import cn.branonex.baojia.service.MatchCollectionService;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.MyCarCollectionActivity;

import com.dratetia.support.courier.Courier;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The garage: its cars as the matching service keeps them from the server, their match state, and
 * removing one.
 */
@RunWith(RobolectricTestRunner.class)
public class GarageTest {

    /**
     * Deep copies taken once, before any test changes the store, and never mutated afterwards.
     */
    private static JsonArray collects;
    private static JsonArray dealers;

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
        // all returns the live array, which the tests edit in place, so only a deep copy keeps the
        // sample data intact.
        collects = StandInServer.get().store().all("bj_collects").deepCopy();
        dealers = StandInServer.get().store().all("bj_dealers").deepCopy();
    }

    /** The server's garage and dealer prices as the sample data has them. */
    @Before
    public void resetServer() {
        // Clearing and refilling each array in place keeps the store's own JsonArray object, so
        // whatever holds it sees the reset.
        for (String name : new String[]{"bj_collects", "bj_dealers"}) {
            JsonArray items = StandInServer.get().store().all(name);
            // Removing from the front one element at a time empties the array in place.
            while (items.size() > 0) {
                items.remove(0);
            }
            // A fresh deep copy on every reset means a test editing the store can never alter the
            // snapshot itself.
            items.addAll(name.equals("bj_collects") ? collects.deepCopy() : dealers.deepCopy());
        }
    }

    /** The next start of the matching service that the app asked for. */
    static Intent matchingStart() {
        Intent start;
        // Other services may be asked for first; their intents are consumed and skipped until one
        // names MatchCollectionService. If none does, getNextStartedService returns null and
        // start.getComponent() throws, failing the test.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MatchCollectionService.class.getName().equals(start.getComponent().getClassName()));
        return start;
    }

    /** Delivers a start to the service as Android does, and waits for the run to end. */
    static void run(final ServiceController<MatchCollectionService> service, Intent start, final int startId) throws Exception {
        // startCommand(0, startId) hands onStartCommand the flags and id it would get from
        // Android. The wait then polls until the service calls stopSelf with that same id, which
        // marks this run as finished rather than an earlier one.
        service.withIntent(start).startCommand(0, startId);
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == startId);
    }

    /** The garage's rows: series, city, car and match state. */
    static List<String> rows(Activity garage) {
        // Each row comes from a fresh adapter view, so the strings reflect the adapter's data even
        // for rows not laid out on screen.
        ListView list = (ListView) garage.findViewById(R.id.car_listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Series and city are joined with no separator, as the expected rows show them run
            // together in 奥迪A4L(上海).
            rows.add(((TextView) row.findViewById(R.id.serial_name)).getText() + "" + ((TextView) row.findViewById(R.id.city_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.car_name)).getText() + " " + ((TextView) row.findViewById(R.id.baojia_type)).getText());
        }
        return rows;
    }

    /** The app's start (its home screen starts the modules' servers) runs the matching once. */
    static ServiceController<MatchCollectionService> matchedAtStart() throws Exception {
        // Starting the modules' servers is what asks for the matching service. The service is then
        // built and created here and fed that start as id 1.
        Courier.getInstance().startServers();
        ServiceController<MatchCollectionService> service = Robolectric.buildService(MatchCollectionService.class).create();
        run(service, matchingStart(), 1);
        return service;
    }

    @Test
    public void garageListsCollectedCarsAndTheirMatchStateAfterTheMatchingServiceRan() throws Exception {
        ServiceController<MatchCollectionService> service = matchedAtStart();
        Activity garage = show(MyCarCollectionActivity.class, openLink("clheadline://baojia/garage"));
        assertEquals("[奥迪A4L(上海) 2017款 舒适型 暂无新报价, 速腾(上海) 2017款 舒适型 暂无新报价]", rows(garage).toString());

        // Dealer 4 gets a 3.0 discount directly in the live store; only the A4L row is expected to
        // turn to 降价啦 afterwards.
        StandInServer.get().store().all("bj_dealers").get(4).getAsJsonObject().addProperty("discount", 3.0);
        // Binding to MatchCollectionService needs the shadow to know which binder to return;
        // registering this service's own onBind result ties the pushed garage to the same instance
        // run drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MatchCollectionService.class), service.get().onBind(null));
        // needPush=true makes the garage ask for another matching start flagged isPushStart, which
        // is then delivered as start id 2.
        final Activity pushed = show(MyCarCollectionActivity.class, openLink("clheadline://baojia/garage?needPush=true"));
        Intent push = matchingStart();
        assertEquals(true, push.getBooleanExtra("isPushStart", false));
        run(service, push, 2);
        // Polled rather than asserted at once, because the garage updates its rows only after the
        // service run ends.
        waitFor(() -> rows(pushed).toString().equals("[奥迪A4L(上海) 2017款 舒适型 降价啦, 速腾(上海) 2017款 舒适型 暂无新报价]"));
    }

    @Test
    public void anInquiredCarIsCollectedInTheGarage() throws Exception {
        CarFinderTest.locatedAtStart();
        // each form in its own city, the located one with the name that the app gives
        for (String car : new String[]{"4011", "4023"}) {
            AskFloorPriceActivity form = InquiryTest.opened(AskFloorPriceActivity.class, "clheadline://clchexingku/enquiry/price/" + car);
            assertEquals("上海", ((TextView) form.findViewById(R.id.bj_ask_city)).getText().toString());
            InquiryTest.submit(form, InquiryTest.fill(form, "张三", "1380000" + car));
            InquiryTest.result(form, R.id.recyclerview);
            assertEquals("上海", PriceCutsTest.last("/submit-lowprice.html").param("cityname"));
            EventBus.getDefault().unregister(form);
        }
        // Matching runs after both inquiries. 4011 is already in the garage as 速腾, so only 4023
        // adds a row, giving three rows, not four.
        matchedAtStart();
        Activity garage = show(MyCarCollectionActivity.class, openLink("clheadline://baojia/garage"));
        assertEquals("[奥迪A4L(上海) 2017款 舒适型 暂无新报价, 速腾(上海) 2017款 舒适型 暂无新报价, 朗逸(上海) 2018款 1.4T 舒适型 暂无新报价]",
                rows(garage).toString());
        CarCollectionStore store = new CarCollectionStore(garage);
        // Four dealers stored for the new car show the matching pass fetched dealers for the
        // inquired car as well.
        assertEquals(4, store.getDealers(store.getCars().get(2)).size()); // 朗逸 4023 in 上海
    }

    @Test
    public void deletingACarFromTheGarageRemovesItOnTheServerAndOnScreen() throws Exception {
        matchedAtStart();
        Activity garage = show(MyCarCollectionActivity.class, openLink("clheadline://baojia/garage"));
        ListView list = (ListView) garage.findViewById(R.id.car_listView);
        // Calling the long-click listener directly on row 0, the A4L, opens the delete
        // confirmation, and its positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted, so the list is refreshed
        // before rows reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[速腾(上海) 2017款 舒适型 暂无新报价]", rows(garage).toString());

        final CarCollectionStore store = new CarCollectionStore(garage);
        // The local store empties asynchronously, so it is polled down to one car before the
        // server's record is checked.
        waitFor(() -> store.getCars().size() == 1);
        // The delete request names the car as city id and car id joined by a dash, 021-1011 for
        // the A4L collected in city 021.
        assertEquals("021-1011", StandInServer.get().last("api.carquote.example", "/v1-Collect-del.html").param("ids[0]"));
        List<String> left = new ArrayList<>();
        for (JsonElement car : StandInServer.get().store().all("bj_collects")) {
            left.add(car.getAsJsonObject().get("carID").getAsString());
        }
        assertEquals("[4011]", left.toString());
        // A newly opened garage shows the same single row, so the deletion holds beyond the
        // earlier screen's adapter.
        assertEquals("[速腾(上海) 2017款 舒适型 暂无新报价]", rows(show(MyCarCollectionActivity.class, openLink("clheadline://baojia/garage"))).toString());
    }

    @Test
    public void aGarageEmptiedOnTheServerIsEmptiedHere() throws Exception {
        ServiceController<MatchCollectionService> service = matchedAtStart();
        JsonArray cars = StandInServer.get().store().all("bj_collects");
        // Emptying the live server array in place makes the next run, started with a plain intent
        // as id 2, drop the local cars too. The garage then has zero rows and shows bj_alert.
        while (cars.size() > 0) {
            cars.remove(0);
        }
        run(service, new Intent(), 2);
        Activity garage = show(MyCarCollectionActivity.class, openLink("clheadline://baojia/garage"));
        assertEquals("[]", rows(garage).toString());
        assertEquals(View.VISIBLE, garage.findViewById(R.id.bj_alert).getVisibility());
    }

    @Test
    public void aCarMatchedAgainWaitsItsIntervalBeforeTheNextMatch() throws Exception {
        // Sets the match interval preference to "1"; the test's timing treats it as one second,
        // hence the 1100 ms sleep before the second run.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit().putString("baojia_match_interval", "1").commit();
        ServiceController<MatchCollectionService> service = matchedAtStart();
        // Baseline count of dealer-list requests after the first pass.
        int dealerRequests = StandInServer.get().requests("api.app.yiche.com", "/webapi/dealerinfolist.ashx").size();
        Thread.sleep(1100);
        run(service, new Intent(), 2);
        // +2 after the second run is one dealer request per garage car. The third run, with no
        // sleep before it, must add none, since the interval has not passed since the second.
        assertEquals(dealerRequests + 2, StandInServer.get().requests("api.app.yiche.com", "/webapi/dealerinfolist.ashx").size());
        run(service, new Intent(), 3);
        assertEquals(dealerRequests + 2, StandInServer.get().requests("api.app.yiche.com", "/webapi/dealerinfolist.ashx").size());
    }
}
