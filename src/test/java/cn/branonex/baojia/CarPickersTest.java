/*
 * Drives the brand, series and car-type pickers and the city popup under Robolectric against
 * StandInServer, and checks what each pick starts, posts or reports. The car pickers post a
 * CarSelectedEvent that reaches onCarSelected only while a test has registered this instance on
 * the default EventBus; stopListening removes it after every test. Activities are brought up with
 * CarFinderTest's show from the intent a starter recorded, and waitFor is handed every condition
 * that depends on server data arriving.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.ui.SelectCarBrandActivity;
import cn.branonex.baojia.ui.SelectCarTypeActivity;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.baojia.widget.filter.CityListPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The module's pickers: brand, series and car type (posting the chosen car), and cities.
 */
@RunWith(RobolectricTestRunner.class)
public class CarPickersTest {

    /**
     * Events land here in posting order, so index 0 is the first car posted; JUnit builds a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<CarSelectedEvent> chosen = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() {
        // Started once per class; the brand, series and car-type lists and the request checked
        // below all come from this server.
        StandInServer.start();
    }

    /**
     * Reached only while this instance is registered, which the tests do just before the step that
     * should post, so nothing posted earlier is counted.
     */
    @Subscribe
    public void onCarSelected(CarSelectedEvent event) {
        chosen.add(event);
    }

    @After
    public void stopListening() {
        // The default EventBus outlives each test, so leaving this instance registered would let
        // later posts reach a stale list.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void brandSeriesAndCarTypePickersPostTheChosenCar() throws Exception {
        // A bare activity serves only as a starter: enter records an intent on its shadow, which
        // getNextStartedActivity hands to show.
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        SelectCarBrandActivity.enter(starter, "1");
        Activity brandPicker = show(SelectCarBrandActivity.class, shadowOf(starter).getNextStartedActivity());
        // Idling the main looper runs the picker's posted work, so its popup exists before
        // getLatestPopupWindow is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView brands = (ListView) picker.getContentView().findViewById(R.id.car_listView);
        // Row 5 is clicked next, so the wait needs at least six brands; without it the click could
        // hit a row that has not loaded.
        waitFor(() -> brands.getAdapter().getCount() > 5);
        // Clicking the row's own R.id.row child goes through that view's click listener, which
        // fills the series list in the same popup.
        brands.getAdapter().getView(5, null, brands).findViewById(R.id.row).performClick();
        final ListView series = (ListView) picker.getContentView().findViewById(R.id.car_sub_list);
        waitFor(() -> series.getAdapter().getCount() > 0);
        // Picking the first series should finish the brand picker and start the type picker with
        // that series as an extra.
        series.performItemClick(null, 0, 0);
        assertTrue(brandPicker.isFinishing());

        Intent types = shadowOf(brandPicker).getNextStartedActivity();
        // The series travels as a serializable CarSerial under "series"; 101 is the id expected
        // for the first series of the sixth brand.
        assertEquals("101", ((CarSerial) types.getSerializableExtra("series")).getSerialID());
        Activity typePicker = show(SelectCarTypeActivity.class, types);
        final ListView cars = (ListView) typePicker.findViewById(R.id.bj_car_type_list);
        waitFor(() -> cars.getAdapter().getCount() == 2);
        // The car-type request is expected to carry all=1, the same "1" that was given to enter at
        // the start.
        assertEquals("1", StandInServer.get().last("api.carquote.example", "/v2-car-getInfoAndListById.html").param("all"));

        // Registering only now keeps the list to the single post from the next click.
        EventBus.getDefault().register(this);
        cars.performItemClick(null, 1, 1);
        // Position 1 is the second of the two types: car type 1012, named 豪华型, with the series
        // name carried over from the brand picker.
        assertEquals("1012", chosen.get(0).carTypeId);
        assertEquals("豪华型", chosen.get(0).getCarTypeName());
        assertEquals("奥迪A4L", chosen.get(0).seriesName);
        assertTrue(typePicker.isFinishing());
    }

    @Test
    public void aSeriesWithoutCarTypesPostsNoCar() throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // A series id with no car types; the type picker should finish on its own and post an
        // event with status -1 instead of a car.
        CarSerial none = new CarSerial();
        none.setSerialID("999");
        SelectCarTypeActivity.enter(starter, none, "1");
        // Registered before the activity is shown, since this event is posted during loading with
        // no click.
        EventBus.getDefault().register(this);
        final Activity typePicker = show(SelectCarTypeActivity.class, shadowOf(starter).getNextStartedActivity());
        waitFor(typePicker::isFinishing);
        assertEquals(-1, chosen.get(0).status);
    }

    @Test
    public void cityPopupListsProvincesAndTheirCitiesFromTheLocatedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup's header reads the saved location; the wait below expects the city shown as
        // 深圳, without the 市 of the saved 深圳市.
        PrefsUtils.saveString(activity, "location_province", "广东省");
        PrefsUtils.saveString(activity, "location_city", "深圳市");
        final List<String> picked = new ArrayList<>();
        CityListPopup popup = new CityListPopup(activity);
        popup.setOnCitySelectListener(new CityListPopup.CitySelectListener() {
            @Override
            public void onCitySelected(String id, String name) {
                picked.add("city " + id + " " + name);
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onDistrictSelected(String id, String name) {
                picked.add("district " + id + " " + name);
            }
        });
        final TextView located = (TextView) popup.getContentView().findViewById(R.id.location_city);
        waitFor(() -> located.getText().toString().equals("深圳"));
        located.performClick();
        // The located city is reported through onCitySelected with id 0755, not as a district.
        assertEquals("[city 0755 深圳]", picked.toString());

        ListView provinces = (ListView) popup.getContentView().findViewById(R.id.city_listview);
        // Seven rows in all, counted as one leading row plus six provinces.
        assertEquals(1 + 6, provinces.getAdapter().getCount());
        provinces.performItemClick(null, 2, 2);
        final ListView cities = (ListView) popup.getContentView().findViewById(R.id.city_sub_list);
        // The province at position 2 is expected to list two cities, and picks from this sub list
        // arrive through onDistrictSelected.
        waitFor(() -> cities.getAdapter().getCount() == 2);
        cities.performItemClick(null, 1, 1);
        // Index 1 because entry 0 is the located-city pick made above.
        assertEquals("district 010 北京", picked.get(1));
    }
}
