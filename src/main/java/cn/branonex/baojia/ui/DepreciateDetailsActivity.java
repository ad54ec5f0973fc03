package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * One price cut: its entry (series, car type, article, the city it was listed for and the row).
 */
public class DepreciateDetailsActivity extends BaseActivity {

    public static void start(Context context, String serialId, String carId, String newsId, String cityId, String cityName, int pos) {
        context.startActivity(new Intent(context, DepreciateDetailsActivity.class).putExtra("serialId", serialId).putExtra("carId", carId)
                .putExtra("newsId", newsId).putExtra("cityId", cityId).putExtra("cityName", cityName).putExtra("pos", pos));
    }
}
