/*
 * Hosts DepreciateFragment in the common single-container layout, passing on the series id and car
 * type name from the launch intent.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.ui.compare.DepreciateFragment;

/**
 * The national price-cut list (DepreciateFragment) of a series and car type name, both "" for
 * all.
 */
public class DepreciateActivity extends BaseActivity {

    public static void start(Context context, String seriesId, String carTypeName) {
        context.startActivity(new Intent(context, DepreciateActivity.class).putExtra("seriesId", seriesId).putExtra("carTypeName", carTypeName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_common);
        setTitle("降价");
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the one already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout,
                    DepreciateFragment.newInstance(getIntent().getStringExtra("seriesId"), getIntent().getStringExtra("carTypeName"))).commit();
        }
    }
}
