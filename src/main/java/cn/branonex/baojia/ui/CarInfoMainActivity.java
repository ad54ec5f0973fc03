package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.model.CarFilter;

/**
 * The series page: its entry, as the module's lists and links start it (series name and id, the
 * list position and source, and where it was chosen from). The page itself (its tabs) comes with
 * the series-page step and is not in the manifest until then.
 */
public class CarInfoMainActivity extends BaseActivity {

    public static void start(Context context, String seriesName, String serialId, String pos, String refer, CarFilter filter) {
        Intent intent = new Intent(context, CarInfoMainActivity.class);
        intent.putExtra("seriesName", seriesName);
        intent.putExtra("serialId", serialId);
        intent.putExtra("pos", pos);
        intent.putExtra("refer", refer);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }
}
