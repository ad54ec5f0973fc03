/*
 * Reuses the floor-price inquiry form for trade-in. This subclass supplies only its title, its
 * submit tag and its result page, and it hides the loan option after the form is built.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.ui.compare.AskResultFragment;

/**
 * The trade-in request: the car type to buy ("" picked on the form), city, name, phone and code,
 * sent as an inquiry; its result page (enter type 2) offers to value the user's car.
 */
public class ZhihuanActivity extends AskFloorPriceActivity {

    public static void start(Context context, String carId, String refer, int pos) {
        // This screen always starts with mode 2, alongside the car, referrer and position extras.
        context.startActivity(new Intent(context, ZhihuanActivity.class).putExtra("carId", carId).putExtra("refer", refer).putExtra("pos", pos)
                .putExtra("mode", 2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass builds the form in its onCreate, so the loan view exists only after that
        // call.
        loanView.setVisibility(View.GONE);
    }

    @Override
    protected String title() {
        return "置换购车";
    }

    @Override
    protected String submitTag() {
        return "orderZhihuan";
    }

    @Override
    protected Fragment resultFragment() {
        // The result page gets the city picked on the form and the phone number typed in, both
        // read when the fragment is made.
        return AskResultFragment.newInstanceForCity(2, cityId, cityName, BaojiaConfig.getServiceTag(), text(phoneView), null);
    }
}
