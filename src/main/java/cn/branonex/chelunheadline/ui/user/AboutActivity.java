/*
 * Shows a fixed about screen. start opens it with no extras, and the layout supplies the icon and
 * name. initViews sets the toolbar title and writes the version name read by ScreenUtils after the
 * "当前版本" prefix.
 */
package cn.branonex.chelunheadline.ui.user;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;

import com.dratetia.support.common.utils.ScreenUtils;

/**
 * The "about" screen that the settings open: the app's icon and name, and its version as the user
 * page's version row reads it.
 */
public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("关于本应用");
        ((TextView) findViewById(R.id.tvAppVersion)).setText("当前版本 " + ScreenUtils.getVersionName(this));
    }
}
