/*
 * Base for forum screens that hooks sharing into the activity lifecycle. On resume it calls
 * ShareConfig's cancelWithDelay and it hands every activity result to ShareConfig. On destroy it
 * releases the SharePresenter in helper, if a subclass set one. checkLogin uses the courier client
 * to check login and, if needed, start it.
 */
package com.dratetia.libraries.clforum.base;

import android.app.Activity;
import android.content.Intent;

import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.libraries.clforum.BaseActivity;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

public abstract class BaseForumActivity extends BaseActivity {

    protected Activity activity = this;
    protected SharePresenter helper;

    /**
     * Created once per instance when the field initializes; it can be null, which checkLogin
     * treats as not logged in.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    @Override
    protected void onResume() {
        super.onResume();
        ShareConfig.getInstance().cancelWithDelay();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only for a logged-in user; when logged out it starts the login flow with the
     * shown label and returns false at once, so callers must retry after login.
     */
    protected boolean checkLogin() {
        if (courierClient != null) {
            if (!courierClient.isLogin(this)) {
                courierClient.doLogin(this, "分享", true);
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

}
