package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * The purchase calculator: its entry. The screen comes with the loan step and is not in the
 * manifest until then.
 */
public class BuyCarCalculatorActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyCarCalculatorActivity.class));
    }
}
