package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;

/**
 * Asking dealers for a price: its entry with a car type ("" none yet), the source code
 * (1000, 1001, 1004), the mode, the refer and the list position. The screen comes with the
 * price-cut step and is not in the manifest until then.
 */
public class AskFloorPriceActivity extends BaseActivity {

    public static void startWithCar(Context context, String carId, int source, int mode, String refer, int pos) {
        context.startActivity(new Intent(context, AskFloorPriceActivity.class).putExtra("carId", carId).putExtra("source", source)
                .putExtra("mode", mode).putExtra("refer", refer).putExtra("pos", pos));
    }

    /** Asking for a car type's price in a city (from the garage). */
    public static void startWithCity(Context context, String carId, String cityId, String cityName, String refer, int pos) {
        context.startActivity(new Intent(context, AskFloorPriceActivity.class).putExtra("carId", carId).putExtra("cityId", cityId)
                .putExtra("cityName", cityName).putExtra("mode", 1).putExtra("refer", refer).putExtra("pos", pos));
    }

    /** Asking the dealers of a price-cut article (JSON list of DealerInfo) for a car type's price. */
    public static void startWithDealer(Context context, String carId, String cityId, String cityName, String dealers, String refer, int pos) {
        context.startActivity(new Intent(context, AskFloorPriceActivity.class).putExtra("carId", carId).putExtra("cityId", cityId)
                .putExtra("cityName", cityName).putExtra("dealers", dealers).putExtra("mode", 1).putExtra("refer", refer).putExtra("pos", pos));
    }
}
