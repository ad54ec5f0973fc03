package cn.branonex.chelunheadline.ui.user;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;

/**
 * The designer avatar picker that the profile opens for a result: a plain page with its title.
 */
public class DefaultAvatarActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("设计师作品");
    }
}
