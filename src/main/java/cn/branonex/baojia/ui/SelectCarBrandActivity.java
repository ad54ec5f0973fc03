/*
 * Shows the brand and series picker as a popup over an empty page. Picking a series opens its car
 * type list with this screen's mode, and dismissing the popup closes the screen. The mode is read
 * back from the intent when a series is picked, so it passes unchanged to the next screen.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.widget.filter.CarTypePopupWindow;

/**
 * Picking a car from all brands: the brand and series picker, then the car types of the chosen
 * series (SelectCarTypeActivity), which posts the choice. The mode goes on to the car type list
 * ("1": car types no longer on sale too).
 */
public class SelectCarBrandActivity extends BaseActivity {

    public static void enter(Context context) {
        // Without a mode, the car type list gets "0".
        enter(context, "0");
    }

    public static void enter(Context context, String mode) {
        context.startActivity(new Intent(context, SelectCarBrandActivity.class).putExtra("mode", mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_common);
        setTitle("选择品牌");
        final CarTypePopupWindow picker = new CarTypePopupWindow(this);
        picker.setOnSelectListener(new CarTypePopupWindow.OnSelectListener() {
            @Override
            public void onDismissed() {
                // The screen holds nothing but the popup, so it closes along with it.
                finish();
            }

            @Override
            public void onSelected(String serisId, String serisName) {
                // the "all types" row chooses no series
                if (serisId != null) {
                    // Only the series id is filled in, because it is all the car type list sends
                    // to the server.
                    CarSerial series = new CarSerial();
                    series.setSerialID(serisId);
                    SelectCarTypeActivity.enter(SelectCarBrandActivity.this, series, getIntent().getStringExtra("mode"));
                }
            }
        });
        final android.view.View anchor = findViewById(R.id.framelayout);
        // A popup can be shown only once its anchor is attached to the window, so showing waits
        // for the posted run after layout. The check skips it if the screen closed in the
        // meantime.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishingOrDestroyed()) {
                    picker.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }
}
