package cn.branonex.chelunheadline.ui.user;

import android.content.Context;
import android.content.Intent;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;

/**
 * The "about" screen that the settings open: a plain page with its title.
 */
public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("关于本应用");
    }
}
