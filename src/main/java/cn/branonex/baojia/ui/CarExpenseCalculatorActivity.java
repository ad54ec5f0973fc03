/*
 * Opens the inherited purchase calculator for one car type and fills its price field in yuan. The
 * price comes from the launch intent when one is given; otherwise it is fetched with the car
 * type's info for the user's city. The loan switch is set from the intent before either path, and
 * a missing extra leaves it off.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.R;
import cn.branonex.baojia.model.StyleInfoResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The purchase calculator of one car type: its price (万, read from the car type when none is
 * given) filled in, on loan or paid in full.
 */
public class CarExpenseCalculatorActivity extends BuyCarCalculatorActivity {

    public static void start(Context context, String carId, String price, boolean loan) {
        context.startActivity(new Intent(context, CarExpenseCalculatorActivity.class).putExtra("carId", carId).putExtra("price", price).putExtra("loan", loan));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loanView.setChecked(getIntent().getBooleanExtra("loan", false));
        String price = getIntent().getStringExtra("price");
        // A given price skips the network call, and setPrice(null, ...) leaves the car name label
        // empty.
        if (!TextUtils.isEmpty(price)) {
            setPrice(null, price);
            return;
        }
        // Without a signed-in user, the city id is sent as an empty string.
        String cityId = BaojiaConfig.currentUser == null ? "" : BaojiaConfig.currentUser.getCityId();
        api.getStyleInfo(getIntent().getStringExtra("carId"), cityId).enqueue(new Callback<StyleInfoResponse>() {
            @Override
            public void onResponse(Call<StyleInfoResponse> call, Response<StyleInfoResponse> response) {
                StyleInfoResponse body = response.body();
                // The response may arrive after the screen has closed. Only code 1 with data fills
                // the fields, and a failure leaves them as they were.
                if (!isFinishingOrDestroyed() && body != null && body.getCode() == 1 && body.data != null) {
                    setPrice(body.data.car_name, body.data.price);
                }
            }

            @Override
            public void onFailure(Call<StyleInfoResponse> call, Throwable t) {
            }
        });
    }

    private void setPrice(String carName, String price) {
        ((TextView) findViewById(R.id.bj_calc_car)).setText(carName);
        // The price is in 万, so it is scaled to yuan and rounded: "12.58" gives 125800.0000…,
        // which rounds to 125800.
        priceView.setText(String.valueOf(Math.round(Double.parseDouble(price) * 10000)));
    }
}
