package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * The loan application: its entry with a car type ("" none yet), the refer and a loan package
 * (null none). The screen comes with the loan step and is not in the manifest until then.
 */
public class ApplyForLoanActivity extends BaseActivity {

    public static void start(Context context, String carId, String refer, String packageId) {
        context.startActivity(new Intent(context, ApplyForLoanActivity.class).putExtra("carId", carId).putExtra("refer", refer).putExtra("packageId", packageId));
    }
}
