package cn.branonex.chelunheadline.ui.user;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;

/**
 * The city picker that the profile opens:
 * a plain page with its title.
 */
public class CityListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("选择地区");
    }
}
