package cn.branonex.chelunheadline.ui.user;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;

/**
 * The car type picker that the profile opens:
 * a plain page with its title.
 */
public class CarTypeListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("选择车型");
    }
}
