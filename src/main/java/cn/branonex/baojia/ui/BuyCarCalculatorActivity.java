/*
 * Recomputes purchase costs whenever the price, the loan box or either spinner changes. onCreate
 * wires those inputs to calculate, then fetches the fee data. On success it fills the spinners
 * from down_payment_rates and terms and stores the data in info. calculate does nothing until info
 * is set. Spinner positions index the same JSON arrays the labels were built from, so the two must
 * stay in the same order.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;

import com.dratetia.support.network.ApiFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The purchase calculator: from a car's price (元) and the fees and rates of fetchCalcInfo, the
 * purchase tax, the fixed fees, the insurance and the total; bought on loan, the down payment,
 * the monthly payment over the term and what the loan costs.
 */
public class BuyCarCalculatorActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyCarCalculatorActivity.class));
    }

    protected final CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    protected EditText priceView;
    protected CheckBox loanView;
    private Spinner downPaymentView;
    private Spinner termView;
    /**
     * Null until fetchCalcInfo succeeds, and every calculation waits for it.
     */
    private JSONObject info;
    private ArrayAdapter<String> downPayments;
    private ArrayAdapter<String> terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_buy_car_calculator);
        setTitle("购车计算器");
        priceView = (EditText) findViewById(R.id.bj_calc_price);
        loanView = (CheckBox) findViewById(R.id.bj_calc_on_loan);
        downPaymentView = (Spinner) findViewById(R.id.bj_calc_down_payment_rate);
        termView = (Spinner) findViewById(R.id.bj_calc_term);
        downPayments = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        terms = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        downPaymentView.setAdapter(downPayments);
        termView.setAdapter(terms);
        priceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        });
        loanView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calculate();
            }
        });
        AdapterView.OnItemSelectedListener recalculate = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        downPaymentView.setOnItemSelectedListener(recalculate);
        termView.setOnItemSelectedListener(recalculate);
        api.fetchCalcInfo().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject body = response.body();
                // A failed or refused fetch leaves info null and the spinners empty, so no costs
                // ever show.
                if (isFinishingOrDestroyed() || body == null || body.optInt("code") != 1) {
                    return;
                }
                info = body.optJSONObject("data");
                JSONArray rates = info.optJSONArray("down_payment_rates");
                for (int i = 0; i < rates.length(); i++) {
                    // A stored rate of 0.3 is labelled "30%".
                    downPayments.add(Math.round(rates.optDouble(i) * 100) + "%");
                }
                JSONArray months = info.optJSONArray("terms");
                for (int i = 0; i < months.length(); i++) {
                    terms.add(months.optInt(i) + "期");
                }
                // Recomputes at once in case a price was typed before the data arrived.
                calculate();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });
    }

    /**
     * Formats with grouping, so 123456 shows as "123,456元".
     */
    private void show(int id, long yuan) {
        ((TextView) findViewById(id)).setText(String.format("%,d元", yuan));
    }

    /** The costs of the price as it stands; none until the price and the fees are known. */
    protected void calculate() {
        // Done before the early return, so toggling the loan box shows or hides the section even
        // without data.
        findViewById(R.id.bj_calc_loan).setVisibility(loanView.isChecked() ? View.VISIBLE : View.GONE);
        long price;
        try {
            // Only whole yuan parse; "12.5", an empty field or text give 0, and then the previous
            // figures stay on screen.
            price = Long.parseLong(priceView.getText().toString().trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (info == null || price <= 0) {
            return;
        }
        // The tax is levied on the price net of VAT: price 113000, vat 1.13 and rate 0.1 give
        // 10000.
        long tax = Math.round(price / info.optDouble("vat") * info.optDouble("purchase_tax_rate"));
        // These three fees are fixed amounts, added whatever the price.
        long fees = info.optLong("plate_fee") + info.optLong("vehicle_tax") + info.optLong("compulsory_insurance");
        long insurance = Math.round(price * info.optDouble("commercial_insurance_rate"));
        show(R.id.bj_calc_purchase_tax, tax);
        show(R.id.bj_calc_fees, fees);
        show(R.id.bj_calc_insurance, insurance);
        long total = price + tax + fees + insurance;
        if (loanView.isChecked()) {
            double ratio = info.optJSONArray("down_payment_rates").optDouble(downPaymentView.getSelectedItemPosition());
            int months = info.optJSONArray("terms").optInt(termView.getSelectedItemPosition());
            long down = Math.round(price * ratio);
            double monthlyRate = info.optDouble("loan_rate") / 12;
            // Standard annuity payment: loan × r / (1 − (1 + r)^−n). A loan of 100000 at a yearly
            // rate of 0.06 (r = 0.005) over 12 months gives 8607.
            long monthly = Math.round((price - down) * monthlyRate / (1 - Math.pow(1 + monthlyRate, -months)));
            show(R.id.bj_calc_down_payment, down);
            show(R.id.bj_calc_monthly, monthly);
            // The loan's cost is all payments minus the principal: 8607 × 12 − 100000 = 3284.
            show(R.id.bj_calc_loan_cost, monthly * months - (price - down));
            total += monthly * months - (price - down);
        }
        show(R.id.bj_calc_total, total);
    }
}
