package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * The trade-in request: its entry with a car type ("" none yet), the refer and the list position.
 * The screen comes with the loan step and is not in the manifest until then.
 */
public class ZhihuanActivity extends BaseActivity {

    public static void start(Context context, String carId, String refer, int pos) {
        context.startActivity(new Intent(context, ZhihuanActivity.class).putExtra("carId", carId).putExtra("refer", refer).putExtra("pos", pos));
    }
}
