package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * The national price-cut list: its entry (a series id and car type name, both "" for all). The
 * screen comes with the price-cut step and is not in the manifest until then.
 */
public class DepreciateActivity extends BaseActivity {

    public static void start(Context context, String seriesId, String carTypeName) {
        context.startActivity(new Intent(context, DepreciateActivity.class).putExtra("seriesId", seriesId).putExtra("carTypeName", carTypeName));
    }
}
