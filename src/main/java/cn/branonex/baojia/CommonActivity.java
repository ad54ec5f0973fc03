/*
 * Generic host screen that shows one fragment, chosen by class name from the launching intent,
 * with a title taken from the same intent. start() packs both extras, and onCreate builds the
 * fragment or finishes when it cannot.
 */
package cn.branonex.baojia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class CommonActivity extends BaseActivity {
    public static void start(Context context, String fragmentName, String titleText) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("titleText", titleText);
        context.startActivity(intent);
    }
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_common);

        String fmClassName = getIntent().getStringExtra("fragmentName");
        // An empty name, or a class that fails to instantiate, leaves fragment null, and the
        // activity then finishes.
        try {
            if (!TextUtils.isEmpty(fmClassName)) {
                fragment = Fragment.instantiate(this, fmClassName);
            }
        } catch (Exception e) {

        }

        if (fragment != null) {
            // After recreation the fragment manager has already restored the old fragment into
            // framelayout, so that one is reused instead of adding a second copy.
            Fragment restored = savedInstanceState == null ? null
                    : getSupportFragmentManager().findFragmentById(R.id.framelayout);
            if (restored == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.framelayout, fragment).commit();
            } else {
                fragment = restored;
            }
        }else {
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        String titleText = getIntent().getStringExtra("titleText");
        if (!TextUtils.isEmpty(titleText)) {
            // toolbar is assigned in BaseActivity.onStart, so this has to come after
            // super.onStart().
            toolbar.setTitle(titleText);
        }
    }
}
