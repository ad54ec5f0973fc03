/*
 * Fills in the inquiry, loan and trade-in forms opened by link, takes the phone code from
 * StandInServer's bj_valid_codes, submits, and checks the result pages and the requests the server
 * recorded. opened waits for the car line; form then also picks a city through PriceCutsTest's
 * pickCity. fill asks for a code and returns it, and submit types a code and presses submit.
 * result waits for a result view to show. Every form opened through these helpers is kept in
 * forms, so it can be unregistered from the default EventBus after each test.
 */
package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static cn.branonex.baojia.PriceCutsTest.last;
import static cn.branonex.baojia.PriceCutsTest.pickCity;
import static cn.branonex.baojia.PriceCutsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.branonex.baojia.ui.ApplyForLoanActivity;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.ZhihuanActivity;
import cn.branonex.baojia.utils.IdCardValidator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Exchange;
import standin.StandInServer;

/**
 * Inquiries, loans and trade-in: the form, its code, the result pages and what they send.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

    private static final List<Activity> forms = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** The forms listen for a picked car until they close; the test's forms stop listening. */
    @After
    public void stopListening() {
        for (Activity form : forms) {
            EventBus.getDefault().unregister(form);
        }
        forms.clear();
    }

    /** The last code sent to that phone, as the phone shows it; null for none. */
    private static String codeSentTo(String phone) {
        // Every sent code is scanned and overwrites the last match, so the latest code for that
        // exact phone string wins.
        String code = null;
        for (JsonElement sent : StandInServer.get().store().all("bj_valid_codes")) {
            if (sent.getAsJsonObject().get("mobile").getAsString().equals(phone)) {
                code = sent.getAsJsonObject().get("code").getAsString();
            }
        }
        return code;
    }

    /** Opens a form from a link once its car is shown, in its own city. */
    static <T extends Activity> T opened(Class<T> type, String link) throws Exception {
        final T form = show(type, openLink(link));
        // Recorded before the wait, so the form is unregistered even when the wait fails.
        forms.add(form);
        // The car line contains 指导价 only once the car's details have loaded, as in 舒适型  指导价13.18万.
        waitFor(() -> text(form.findViewById(R.id.bj_ask_car), R.id.bj_ask_car).contains("指导价"));
        return form;
    }

    /** Opens a form from a link once its car is shown, in Shanghai. */
    static <T extends Activity> T form(Class<T> type, String link) throws Exception {
        T form = opened(type, link);
        form.findViewById(R.id.bj_ask_city).performClick();
        pickCity(6);
        return form;
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills in the name and phone and asks for the code; returns it once its toast shows. */
    static String fill(Activity form, String name, final String phone) throws Exception {
        type(form, R.id.bj_ask_name, name);
        type(form, R.id.bj_ask_phone, phone);
        // Resetting toasts first makes the wait see the toast from this click, not one left over
        // from an earlier step.
        ShadowToast.reset();
        form.findViewById(R.id.bj_ask_get_code).performClick();
        waitForToast("验证码已发送");
        // The code is read from the server store once the sent toast shows, since that toast
        // appears only after the request.
        return codeSentTo(phone);
    }

    /** The result page's view of that id, once it shows. */
    @SuppressWarnings("unchecked")
    static <V extends View> V result(final Activity form, final int id) throws Exception {
        // isShown needs the view and all its ancestors to be visible, so a result view that exists
        // but is still hidden is not taken.
        waitFor(() -> form.findViewById(id) != null && form.findViewById(id).isShown());
        return (V) form.findViewById(id);
    }

    static void submit(Activity form, String code) {
        type(form, R.id.bj_ask_code, code);
        form.findViewById(R.id.bj_ask_submit).performClick();
    }

    private static void waitForToast(final String text) throws Exception {
        // On timeout the check is repeated as assertEquals, so the failure shows the expected and
        // actual toast texts instead of a bare wait failure.
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anInquiryWithAValidPhoneAndCodeShowsLoanProducts() throws Exception {
        AskFloorPriceActivity form = form(AskFloorPriceActivity.class, "clheadline://clchexingku/enquiry/price/4011");
        assertEquals("舒适型  指导价13.18万", text(form.findViewById(R.id.bj_ask_car), R.id.bj_ask_car));
        String code = fill(form, "张三", "13800000009");
        // A wrong code is any six digits other than the real one: 000001 when the real code is
        // 000000, otherwise 000000.
        submit(form, code.equals("000000") ? "000001" : "000000");

        waitForToast("验证码错误");

        submit(form, code);
        final RecyclerView products = result(form, R.id.recyclerview);
        // 1 + 4 + 1: four product rows between a leading and a trailing item, so row 1 is the
        // first product.
        waitFor(() -> products.getAdapter().getItemCount() == 1 + 4 + 1);
        Exchange inquiry = last("/submit-lowprice.html");
        assertEquals("4011", inquiry.param("carid"));
        // 021 is the id of the Shanghai city picked in form.
        assertEquals("021", inquiry.param("cityid"));
        assertEquals("1000", inquiry.param("source"));
        // The leading item is read from the first child view. The finance-list request is expected
        // to carry the guide price 13.18 from the car line as carprice.
        assertEquals("首付 4.0万，还款36个月", text(products.getChildAt(0), R.id.load_content));
        View first = row(products, 1);
        assertEquals("新车易贷(平安银行)", text(first, R.id.product_name));
        assertEquals("¥2,832/月", text(first, R.id.month_price));
        assertEquals("13.18", last("/autoloan-financeList.html").param("carprice"));
    }

    @Test
    public void aLoanProductWithoutCommentsOrApplicationsStillShows() throws Exception {
        JsonArray all = StandInServer.get().store().all("bj_loan_products");
        // Product 0 is swapped in the live store for a copy without its comment and apply counts;
        // the finally block restores it so later tests see the sample data.
        JsonObject saved = all.get(0).getAsJsonObject();
        JsonObject bare = saved.deepCopy();
        for (String field : new String[]{"CommentScore", "CommentCount", "ApplyCount"}) {
            bare.remove(field);
        }
        all.set(0, bare);
        try {
            AskFloorPriceActivity form = form(AskFloorPriceActivity.class, "clheadline://clchexingku/enquiry/price/4011");
            submit(form, fill(form, "吴九", "13800000014"));
            final RecyclerView products = result(form, R.id.recyclerview);
            waitFor(() -> products.getAdapter().getItemCount() == 1 + 4 + 1);
            assertEquals("新车易贷(平安银行)", text(row(products, 1), R.id.product_name));
            // A product missing all three fields still renders, with nothing around the fixed
            // text; row 2, left unchanged, shows 暂无评论 with its 980 applies.
            assertEquals("/条评价 申请", text(row(products, 1), R.id.comment));
            assertEquals("暂无评论 980申请", text(row(products, 2), R.id.comment));
        } finally {
            all.set(0, saved);
        }
    }

    @Test
    public void aLoanApplicationIsSentWithTheChosenProducts() throws Exception {
        ApplyForLoanActivity form = form(ApplyForLoanActivity.class, "clheadline://clchexingku/loan/4012");
        ((Spinner) form.findViewById(R.id.bj_loan_certificate_type)).setSelection(1);
        type(form, R.id.bj_loan_certificate_number, "110101199003071233");
        ((Spinner) form.findViewById(R.id.bj_loan_career)).setSelection(2);
        submit(form, fill(form, "王五", "13800000010"));
        final RecyclerView products = result(form, R.id.recyclerview);
        waitFor(() -> products.getAdapter().getItemCount() == 1 + 4 + 1);

        // Two product rows are clicked; the expected schemes value lists three comma-separated
        // entries of underscore-joined ids.
        row(products, 1).performClick();
        row(products, 4).performClick();
        final View sure = form.findViewById(R.id.btn_sure);
        // Sure is clicked again on each poll only while no loan request has arrived, so a click
        // made too early is retried but the request goes out once; the wait ends when the form
        // finishes.
        waitFor(() -> {
            if (last("/v1-submit-autoloan.html") == null) {
                sure.performClick();
            }
            return form.isFinishing();
        });
        Exchange sent = last("/v1-submit-autoloan.html");
        assertEquals("102_1021_2001,103_1031_0,104_1041_2002", sent.param("schemes"));
        assertEquals("4012", sent.param("carid"));
        assertEquals("王五", sent.param("username"));
        assertEquals("1", sent.param("certificatetype"));
        assertEquals("110101199003071233", sent.param("certificatenumber"));
        assertEquals("2", sent.param("career"));
        assertNull(sent.param("income"));
    }

    @Test
    public void aWrongPhoneCodeOrIdCardNumberIsRefused() throws Exception {
        ApplyForLoanActivity form = form(ApplyForLoanActivity.class, "clheadline://clchexingku/loan/4011");
        type(form, R.id.bj_ask_name, "赵六");
        // 12ab fails the phone check both when asking for a code and on submit. With a valid phone
        // but no code requested, submit is refused with 请输入验证码.
        type(form, R.id.bj_ask_phone, "12ab");
        form.findViewById(R.id.bj_ask_get_code).performClick();
        waitForToast("请输入正确的手机号");
        submit(form, "123456");
        waitForToast("请输入正确的手机号");
        type(form, R.id.bj_ask_phone, "13800000011");
        submit(form, "123456");
        waitForToast("请输入验证码");

        String code = fill(form, "赵六", "13800000011");
        ((Spinner) form.findViewById(R.id.bj_loan_certificate_type)).setSelection(1);
        // This 18-digit number differs only in its last digit from 110101199003071233, accepted in
        // the loan test, and is refused. No inquiry with this phone may reach the server.
        type(form, R.id.bj_loan_certificate_number, "110101199003071234");
        submit(form, code);
        waitForToast("请输入正确的身份证号");
        // Passes when no inquiry was sent at all or the last one came from another phone.
        assertTrue(last("/submit-lowprice.html") == null || !"13800000011".equals(last("/submit-lowprice.html").param("usertel")));

        // a first-generation number (15 digits, born 1990) passes
        assertTrue(IdCardValidator.isValidIdCard("110101900307123"));
        type(form, R.id.bj_loan_certificate_number, "110101900307123");
        submit(form, code);
        // Acceptance is seen only as an inquiry with this phone arriving, so the server is polled
        // rather than a toast.
        waitFor(() -> last("/submit-lowprice.html") != null && "13800000011".equals(last("/submit-lowprice.html").param("usertel")));
    }

    @Test
    public void aTradeInOffersToValueTheUsersCar() throws Exception {
        ZhihuanActivity form = form(ZhihuanActivity.class, "clheadline://clchexingku/enquiry/price/4011?flag=2");
        // flag=2 opens the trade-in form, which hides the loan option.
        assertEquals(View.GONE, form.findViewById(R.id.bj_ask_loan).getVisibility());
        submit(form, fill(form, "孙七", "13800000012"));
        result(form, R.id.valuation_layout);
        assertEquals("提交置换成功", text(form.findViewById(R.id.result_content), R.id.result_content));
        // refparams holds a JSON string whose submit field marks the inquiry as a trade-in order.
        assertEquals("orderZhihuan", new org.json.JSONObject(last("/submit-lowprice.html").param("refparams")).getString("submit"));

        form.findViewById(R.id.btn_sure).performClick();
        waitFor(form::isFinishing);
        Exchange sent = last("/displace-ttpc.html");
        assertEquals("13800000012", sent.param("mobile"));
        assertEquals("021", sent.param("locationid"));
        // The channel is compared with BaojiaConfig.getServiceTag() itself rather than a literal,
        // so the test follows whatever tag the config returns.
        assertEquals(cn.branonex.baojia.BaojiaConfig.getServiceTag(), sent.param("channelid"));
    }

    @Test
    public void anInquiryWithoutLoanOffersTheCarsMortgage() throws Exception {
        AskFloorPriceActivity form = form(AskFloorPriceActivity.class, "clheadline://clchexingku/enquiry/price/4011");
        // Clicking bj_ask_loan turns the loan option off, so the result page offers the car
        // mortgage instead of loan products.
        form.findViewById(R.id.bj_ask_loan).performClick();
        submit(form, fill(form, "周八", "13800000013"));
        View mortgage = result(form, R.id.mortgage_layout);
        // The offer names the series and trim of car 4011 and a 9万 ceiling.
        assertEquals("你的 速腾 舒适型 最高帮你贷款9万元!\n选择车抵贷，只押证不押车!", text(mortgage, R.id.mortgage_content));

        mortgage.findViewById(R.id.mortgage_apply_button).performClick();
        Intent browser = shadowOf(form).getNextStartedActivity();
        // Applying starts an activity with the mortgage page for car 4011 in news_url.
        assertEquals("http://loan.carquote.example/mortgage?carid=4011", browser.getStringExtra("news_url"));
    }
}
