package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * The garage: its entry (whether it was opened from a push). The screen comes with the garage
 * step and is not in the manifest until then.
 */
public class MyCarCollectionActivity extends BaseActivity {

    public static void start(Context context, boolean needPush) {
        context.startActivity(new Intent(context, MyCarCollectionActivity.class).putExtra("needPush", needPush));
    }
}
