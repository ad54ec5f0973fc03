package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * The cost calculator of one car type: its entry (car type, a price, loan or full payment).
 */
public class CarExpenseCalculatorActivity extends BaseActivity {

    public static void start(Context context, String carId, String price, boolean loan) {
        context.startActivity(new Intent(context, CarExpenseCalculatorActivity.class).putExtra("carId", carId).putExtra("price", price).putExtra("loan", loan));
    }
}
