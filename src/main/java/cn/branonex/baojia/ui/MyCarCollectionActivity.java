/*
 * Hosts the collection fragment in the common one-frame layout and passes on the needPush flag the
 * screen was started with.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.ui.compare.CollectionFragment;

/**
 * The garage: the cars kept from inquiries with their match state (CollectionFragment); opened
 * from a push ("needPush"), it runs the matching itself.
 */
public class MyCarCollectionActivity extends BaseActivity {

    public static void start(Context context, boolean needPush) {
        // needPush travels as an intent extra; when it is absent it reads as false.
        context.startActivity(new Intent(context, MyCarCollectionActivity.class).putExtra("needPush", needPush));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_common);
        setTitle("我的关注");
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.framelayout, CollectionFragment.newInstance(getIntent().getBooleanExtra("needPush", false))).commit();
        }
    }
}
