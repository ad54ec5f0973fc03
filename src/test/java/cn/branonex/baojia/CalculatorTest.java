package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static cn.branonex.baojia.PriceCutsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.branonex.baojia.ui.ApplyForLoanActivity;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.BuyCarCalculatorActivity;
import cn.branonex.baojia.ui.CarExpenseCalculatorActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The purchase calculators: totals from a car's price, paid in full and on loan; the car finder's
 * try-out tiles that open them and the other price pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /**
     * Reads the text shown in the view with that id in the given activity.
     */
    private static String shown(Activity calculator, int id) {
        return text(calculator.findViewById(id), id);
    }

    @Test
    public void thePurchaseCalculatorTotalsAPriceInFullAndOnLoan() throws Exception {
        final BuyCarCalculatorActivity calculator = show(BuyCarCalculatorActivity.class, openLink("clheadline://baojia/calculator"));
        ((EditText) calculator.findViewById(R.id.bj_calc_price)).setText("100000");
        // Waits until the total has text before the individual costs are read.
        waitFor(() -> shown(calculator, R.id.bj_calc_total).length() > 0);
        assertEquals("8,547元", shown(calculator, R.id.bj_calc_purchase_tax));
        assertEquals("1,870元", shown(calculator, R.id.bj_calc_fees));
        assertEquals("2,000元", shown(calculator, R.id.bj_calc_insurance));
        // The total is the price plus the three costs above: 100,000 + 8,547 + 1,870 + 2,000 =
        // 112,417.
        assertEquals("112,417元", shown(calculator, R.id.bj_calc_total));

        calculator.findViewById(R.id.bj_calc_on_loan).performClick();
        ((Spinner) calculator.findViewById(R.id.bj_calc_term)).setSelection(2);
        // Runs the main looper's queued tasks, so the loan switch and the term choice take effect
        // before the loan fields are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Thirty percent of the 100,000 price.
        assertEquals("30,000元", shown(calculator, R.id.bj_calc_down_payment));
        // Agrees with the 70,000 loan plus its cost spread over 36 months: (70,000 + 5,240) / 36 =
        // 2,090.
        assertEquals("2,090元", shown(calculator, R.id.bj_calc_monthly));
        assertEquals("5,240元", shown(calculator, R.id.bj_calc_loan_cost));
        // The loan total is the cash total plus the loan cost: 112,417 + 5,240 = 117,657.
        assertEquals("117,657元", shown(calculator, R.id.bj_calc_total));
    }

    @Test
    public void aCarTypesCalculatorStartsFromItsPrice() throws Exception {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a plain activity lets the test take the intent the calculator is started
        // with and show it itself.
        CarExpenseCalculatorActivity.start(starter, "4011", null, true);
        final Activity calculator = show(CarExpenseCalculatorActivity.class, shadowOf(starter).getNextStartedActivity());
        waitFor(() -> shown(calculator, R.id.bj_calc_monthly).length() > 0);
        assertEquals("舒适型", shown(calculator, R.id.bj_calc_car));
        assertEquals("131800", shown(calculator, R.id.bj_calc_price));
        // The down payment is again 30% of the price: 131,800 × 0.3 = 39,540.
        assertEquals("39,540元", shown(calculator, R.id.bj_calc_down_payment));
        assertEquals("11,265元", shown(calculator, R.id.bj_calc_purchase_tax));
    }

    @Test
    public void theTryOutTilesShowAndOpenTheirPages() throws Exception {
        Activity home = show(BaojiaContainerActivity.class, openLink("clheadline://main/baojia"));
        final View tiles = home.findViewById(R.id.bj_commodity_tryout_mainview);
        waitFor(() -> tiles.getVisibility() == View.VISIBLE && shown(home, R.id.bj_commodity_tryout_normal2_name).length() > 0);
        assertEquals("新车试驾", shown(home, R.id.bj_commodity_tryout_large_phase));
        assertEquals("降价", shown(home, R.id.bj_commodity_tryout_long_name));
        assertEquals("购车计算", shown(home, R.id.bj_commodity_tryout_normal1_name));
        assertEquals("贷款", shown(home, R.id.bj_commodity_tryout_normal2_name));

        home.findViewById(R.id.bj_commodity_tryout_normal1).performClick();
        // getNextStartedActivity removes the intent from the queue, so each click is checked
        // against its own intent.
        assertEquals(BuyCarCalculatorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.bj_commodity_tryout_normal2).performClick();
        assertEquals(ApplyForLoanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTryOutTileWhoseIconHasNoSizeShowsAt3To2() throws Exception {
        JsonArray activity = StandInServer.get().store().object("bj_home").getAsJsonArray("activity");
        JsonObject saved = activity.get(0).getAsJsonObject();
        // Editing a deep copy leaves the saved entry untouched for the finally block.
        JsonObject unsized = saved.deepCopy();
        unsized.addProperty("icon", "http://img.carquote.example/activity/new.jpg");
        activity.set(0, unsized);
        try {
            Activity home = show(BaojiaContainerActivity.class, openLink("clheadline://main/baojia"));
            final View tiles = home.findViewById(R.id.bj_commodity_tryout_mainview);
            waitFor(() -> tiles.getVisibility() == View.VISIBLE && shown(home, R.id.bj_commodity_tryout_normal2_name).length() > 0);
            assertEquals("新车试驾", shown(home, R.id.bj_commodity_tryout_large_phase));
            assertEquals("降价", shown(home, R.id.bj_commodity_tryout_long_name));
            View pic = home.findViewById(R.id.bj_commodity_tryout_large_pic);
            // 3:2 with integer division: a width of 300 must give a height of 200.
            assertEquals(pic.getLayoutParams().width * 2 / 3, pic.getLayoutParams().height);
        } finally {
            // Restores the original entry even when an assertion fails, because the store outlives
            // this test.
            activity.set(0, saved);
        }
    }
}
