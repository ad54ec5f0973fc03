/*
 * Robolectric tests that drive the car-compare screens the way the app reaches them: links go
 * through `CarFinderTest.openLink` to `BaojiaContainerActivity`, and cars are added by posting the
 * `CarSelectedEvent` that the brand picker would post. `listWithTwoCars` builds the usual starting
 * point: a compare list holding two cars. The start button on that list opens the configuration
 * table, which `cells` and `heads` read back. The compare list is stored through
 * `CarCompareStore`, so a deletion or a clear is checked by opening a new list page and reading it
 * again. `pickCar` must come right after exactly one click that started the brand picker, because
 * it takes that started intent from the queue.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.CompareCar;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.SelectCarBrandActivity;
import cn.branonex.baojia.widget.carconfig.ComparisonScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Compare: the configuration table, the compare list and the vote picker, as the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class CarCompareTest {

    /**
     * Starts the `StandInServer` once, before any test here, so every request the screens make
     * gets an answer.
     */
    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** The texts of a table row's columns (the title, then each car's value). */
    static List<String> cells(RecyclerView table, int position) {
        // The row comes from `CarFinderTest.row`, which creates and binds a fresh holder. Because
        // of that, this works for rows that are not laid out on screen.
        View row = row(table, position);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) row.findViewById(R.id.m_ct_maintable_left_title)).getText().toString());
        // The first child of the row's scroll view holds one view per car column, in column order.
        ViewGroup columns = (ViewGroup) ((ViewGroup) row.findViewById(R.id.m_ct_maintable_scrollView)).getChildAt(0);
        for (int i = 0; i < columns.getChildCount(); i++) {
            View cell = columns.getChildAt(i);
            // A column cell is either a bare `TextView` or a layout that keeps its text in
            // `m_ct_compare_config_detail`, and `instanceof` picks which one to read. For row 0 of
            // a two-car table the result is [厂商指导价, 29.98万, 45.98万].
            texts.add(((TextView) (cell instanceof TextView ? cell : cell.findViewById(R.id.m_ct_compare_config_detail))).getText().toString());
        }
        return texts;
    }

    /** The car names over the table's columns. */
    static List<String> heads(Activity page) {
        ViewGroup columns = (ViewGroup) ((ComparisonScrollView) page.findViewById(R.id.bj_carinfo_compare_top_scrollView)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < columns.getChildCount(); i++) {
            TextView name = (TextView) columns.getChildAt(i).findViewById(R.id.m_ct_carname_textview);
            names.add(name == null ? ((TextView) columns.getChildAt(i)).getText().toString() : name.getText().toString());
        }
        return names;
    }

    /**
     * Picks a car of the first series (A4L) in the brand picker that the page started, as the
     * pickers hand it on (their own test drives them).
     */
    static void pickCar(Activity page, int car) {
        // `getNextStartedActivity` removes the intent from the queue. If the page started nothing
        // since the last call, `brandPick` is null and the next line throws.
        Intent brandPick = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectCarBrandActivity.class.getName(), brandPick.getComponent().getClassName());
        CarSelectedEvent event = new CarSelectedEvent();
        // Car 0 maps to id 1011 and any other value maps to 1012. `carId` and `carTypeId` get the
        // same id.
        event.carId = event.carTypeId = car == 0 ? "1011" : "1012";
        event.carName = car == 0 ? "舒适型" : "豪华型";
        event.seriesName = "奥迪A4L";
        // The page's subscriber receives the event as the picker's answer. Idling the main looper
        // afterwards lets the list or table update before the caller reads it.
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at that position as the list shows it. */
    static View shown(RecyclerView list, int position) {
        // Advancing the looper 100 ms lets the list lay out after a data change.
        // `findViewHolderForAdapterPosition` returns null for a position that is not laid out, and
        // this line would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The compare list's rows: the name of each car, checked or not ("+"/"-"). */
    static List<String> listed(Activity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.bj_car_compare_list);
        List<String> rows = new ArrayList<>();
        // The last adapter item is the add row (clicked in `listWithTwoCars`), so it is left out.
        // A list with no cars reads as "[]".
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            View row = shown(list, i);
            rows.add((((android.widget.CheckBox) row.findViewById(R.id.m_ct_carbarn_item_img)).isChecked() ? "+" : "-")
                    + ((TextView) row.findViewById(R.id.m_ct_carbarn_item_text)).getText());
        }
        return rows;
    }

    /** The compare list (as its link opens it) with the two cars of the first series added. */
    static Activity listWithTwoCars() throws Exception {
        Activity page = show(BaojiaContainerActivity.class, openLink("clheadline://baojia/carcompare/list"));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.bj_car_compare_list);
        for (int car = 0; car < 2; car++) {
            // Each round clicks the add row, which starts the brand picker that `pickCar` then
            // answers. Car 0 (1011) goes in first, then car 1 (1012).
            shown(list, list.getAdapter().getItemCount() - 1).performClick();
            pickCar(page, car);
        }
        return page;
    }

    @Test
    public void twoCarsAddedToCompareShowSideBySideInTheTable() throws Exception {
        Activity list = listWithTwoCars();
        // The list shows the newest car first, so 豪华型 (added second) leads. Both cars come in
        // checked.
        assertEquals("[+奥迪A4L 豪华型, +奥迪A4L 舒适型]", listed(list).toString());
        TextView start = (TextView) list.findViewById(R.id.bj_car_compare_list_start);
        assertEquals("开始对比(2)", start.getText().toString());

        start.performClick();
        // The table is the screen the start button queued on the list's shadow.
        Activity page = show(BaojiaContainerActivity.class, shadowOf(list).getNextStartedActivity());
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.bj_carinfo_compare_main_listview);
        waitFor(() -> table.getAdapter().getItemCount() > 0);
        // The table asks for both ids in one request, in id order 1011,1012, which is the reverse
        // of the list's order. The headers below follow the same id order.
        assertEquals("1011,1012", StandInServer.get().last("api.carquote.example", "/v2-car-getStyleByIds.html").param("CarIDs"));
        assertEquals("[奥迪A4L 舒适型, 奥迪A4L 豪华型, + 添加车型]", heads(page).toString());
        assertEquals("[厂商指导价, 29.98万, 45.98万]", cells(table, 0).toString());
    }

    @Test
    public void seriesParametersShowTheSeriesCarsSideBySide() throws Exception {
        // The series link opens the table for every car of series 101 without going through the
        // compare list.
        Activity page = show(BaojiaContainerActivity.class, openLink("clheadline://clchexingku/parameter/series/101"));
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.bj_carinfo_compare_main_listview);
        // The null check keeps the condition from throwing while the table has no adapter yet.
        waitFor(() -> table.getAdapter() != null && table.getAdapter().getItemCount() > 0);
        assertEquals("[舒适型, 豪华型, + 添加车型]", heads(page).toString());
        assertEquals("[厂商指导价, 29.98万, 45.98万]", cells(table, 0).toString());
        assertEquals("[排量, 1.5T, 1.5T]", cells(table, 3).toString());
        // With every row shown the table has 10 items. The hide-same test below starts from this
        // count.
        assertEquals(10, table.getAdapter().getItemCount());
    }

    /** The groups that the group jump lists. */
    static List<String> groups(Activity page) {
        // The button opens a `PopupWindow`, which is read as the application shadow's latest
        // popup. Each title is read from a row bound by `row()`. The popup is dismissed so that a
        // later call reads the popup its own click opened.
        page.findViewById(R.id.bj_carinfo_help_choose_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.bj_car_config_title_recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        popup.dismiss();
        return titles;
    }

    @Test
    public void hideSameHidesEqualRowsAndTheGroupJumpListsTheShownGroups() throws Exception {
        Activity page = show(BaojiaContainerActivity.class, openLink("clheadline://clchexingku/parameter/series/101"));
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.bj_carinfo_compare_main_listview);
        waitFor(() -> table.getAdapter().getItemCount() > 0);
        assertEquals("[基本信息, 发动机, 变速箱, 安全配置]", groups(page).toString());

        // Toggling show-different hides the rows whose values are equal for every car: 10 items
        // become 5 and the label reads 显示全部. 发动机 drops out of the jump list because, as row 3
        // showed, its values are the same (1.5T) for both cars. The second click brings back all
        // 10 items.
        page.findViewById(R.id.bj_carinfo_compare_show_different).performClick();
        assertEquals(5, table.getAdapter().getItemCount());
        assertEquals("[变速箱类型, 手动, 自动]", cells(table, 2).toString());
        assertEquals("显示全部", ((TextView) page.findViewById(R.id.bj_carinfo_compare_show_text)).getText().toString());
        assertEquals("[基本信息, 变速箱, 安全配置]", groups(page).toString());

        page.findViewById(R.id.bj_carinfo_compare_show_different).performClick();
        assertEquals(10, table.getAdapter().getItemCount());
    }

    /** Long-presses a row of the compare list and picks an entry of its dialog. */
    static void longPress(Activity page, int position, int entry) {
        // The long press opens an `AlertDialog`. The picked entry is found by id in the window of
        // the latest dialog and clicked.
        shown((RecyclerView) page.findViewById(R.id.bj_car_compare_list), position).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(entry).performClick();
    }

    @Test
    public void deletingAColumnAndACarAndClearingTheListStick() throws Exception {
        Activity list = listWithTwoCars();
        list.findViewById(R.id.bj_car_compare_list_start).performClick();
        Activity table = show(BaojiaContainerActivity.class, shadowOf(list).getNextStartedActivity());
        final RecyclerView rows = (RecyclerView) table.findViewById(R.id.bj_carinfo_compare_main_listview);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        ViewGroup heads = (ViewGroup) ((ViewGroup) table.findViewById(R.id.bj_carinfo_compare_top_scrollView)).getChildAt(0);
        // This removes the first column (舒适型) from the table only. The list delete below still
        // finds both cars, with 豪华型 at position 0, and leaves 舒适型.
        heads.getChildAt(0).findViewById(R.id.m_ct_delete_car_item_button).performClick();
        assertEquals("[奥迪A4L 豪华型, + 添加车型]", heads(table).toString());
        assertEquals("[厂商指导价, 45.98万]", cells(rows, 0).toString());

        longPress(list, 0, R.id.bj_car_compare_list_item_delete);
        assertEquals("[+奥迪A4L 舒适型]", listed(list).toString());
        // A newly opened list page shows the same single car, which proves the deletion was stored
        // and not only shown.
        Activity again = show(BaojiaContainerActivity.class, openLink("clheadline://baojia/carcompare/list"));
        assertEquals("[+奥迪A4L 舒适型]", listed(again).toString());

        // The edit entry of the dialog puts the list into edit mode, which is where the clear
        // action is used. The empty result is then confirmed on a fresh page too.
        longPress(again, 0, R.id.bj_car_compare_list_item_edit);
        again.findViewById(R.id.bj_car_compare_list_clear).performClick();
        assertEquals("[]", listed(again).toString());
        assertEquals("[]", listed(show(BaojiaContainerActivity.class, openLink("clheadline://baojia/carcompare/list"))).toString());
    }

    @Test
    public void startNeedsTwoSelectedCarsAndDeleteMarksLeaveTheSelection() throws Exception {
        Activity list = listWithTwoCars();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.bj_car_compare_list);
        shown(rows, 0).performClick();
        list.findViewById(R.id.bj_car_compare_list_start).performClick();
        assertEquals("请至少选择2款需要对比的车型", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        shown(rows, 0).performClick();

        // In edit mode a row click toggles a delete mark instead of the selection: one click shows
        // 删除(1), and the second click removes the mark. After the toolbar menu action with id 1,
        // start passes both ids, so the marks never changed the checked cars.
        longPress(list, 0, R.id.bj_car_compare_list_item_edit);
        shown(rows, 0).performClick();
        assertEquals("删除(1)", ((TextView) list.findViewById(R.id.bj_car_compare_list_delete)).getText().toString());
        shown(rows, 0).performClick();
        ((android.support.v7.widget.Toolbar) list.findViewById(R.id.bj_abs_toolbar)).getMenu().performIdentifierAction(1, 0);
        list.findViewById(R.id.bj_car_compare_list_start).performClick();
        assertEquals("1011,1012", shadowOf(list).getNextStartedActivity().getStringExtra("ids"));
    }

    @Test
    public void tableRefusesACarItHasAndAnEleventhAndReportsUnknownCars() throws Exception {
        // A bare `Activity` serves only as the caller that `enterCarCompare` starts the table
        // from, here with ten car ids.
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        BaojiaContainerActivity.enterCarCompare(starter, "1011,1021,1022,1031,1032,2011,2012,2021,2022,2031");
        Activity page = show(BaojiaContainerActivity.class, shadowOf(starter).getNextStartedActivity());
        // Eleven headers means ten car columns plus the add column, so the add column sits at
        // child index 10.
        waitFor(() -> heads(page).size() == 11);
        View add = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.bj_carinfo_compare_top_scrollView)).getChildAt(0)).getChildAt(10);
        add.performClick();
        // The order of these picks matters. Car 0 (1011) is already in the table and gets the
        // already-listed toast. Car 1 (1012) is new, but the table is full at ten cars, so it gets
        // the ten-car-limit toast instead.
        pickCar(page, 0);
        assertEquals("该车型已在对比列表中", ShadowToast.getTextOfLatestToast());
        add.performClick();
        pickCar(page, 1);
        assertEquals("最多只能对比10个车型", ShadowToast.getTextOfLatestToast());

        // For an id the server does not know, the page ends with its alert visible and its loading
        // view gone.
        BaojiaContainerActivity.enterCarCompare(starter, "9999");
        final Activity unknown = show(BaojiaContainerActivity.class, shadowOf(starter).getNextStartedActivity());
        waitFor(() -> unknown.findViewById(R.id.bj_alert).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.bj_loading_view).getVisibility());
    }

    @Test
    public void theForumsCarVotePicksStoredCarsThroughTheAppCourier() throws Exception {
        Activity forum = Robolectric.buildActivity(Activity.class).setup().get();
        for (String id : new String[]{"1011", "1012"}) {
            CompareCar car = new CompareCar();
            car.setCar_id(id);
            car.setCar_name("车款" + id);
            car.setSeriesName("奥迪A4L");
            // The two cars are written straight to `CarCompareStore`, bypassing the pickers. The
            // picker opened through the app's Courier then lists exactly these stored cars.
            new CarCompareStore(forum).addCar(car);
        }
        // `AppCourierClient.enterAddNewCarActivity` starts the compare list for a result. The
        // request code 7 passed here comes back unchanged on the queued request.
        Courier.getInstance().createClient(AppCourierClient.class).enterAddNewCarActivity(forum, 7);
        ShadowActivity.IntentForResult request = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        Activity picker = show(BaojiaContainerActivity.class, request.intent);
        assertEquals("[+奥迪A4L 车款1012, +奥迪A4L 车款1011]", listed(picker).toString());

        // Clicking position 0 unchecks 车款1012 (newest first). The button then reads 完成(1): in
        // picker mode one car is enough, unlike start's minimum of two.
        shown((RecyclerView) picker.findViewById(R.id.bj_car_compare_list), 0).performClick();
        TextView done = (TextView) picker.findViewById(R.id.bj_car_compare_list_start);
        assertEquals("完成(1)", done.getText().toString());
        done.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<Map<String, String>> cars = (List<Map<String, String>>) shadowOf(picker).getResultIntent().getSerializableExtra("cars");
        assertEquals(1, cars.size());
        assertEquals("1011", cars.get(0).get("cartype_id"));
        assertEquals("车款1011", cars.get(0).get("cartype_name"));
    }
}
