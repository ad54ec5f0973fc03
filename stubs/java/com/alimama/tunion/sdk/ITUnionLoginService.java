// Stand-in for the Taobao union SDK's shop sign-in service (see TUnionSDK): a plain sign-in kept in
// memory. showLogin signs the user in at once (there is no Taobao account page to show) and
// logout signs them out; each answers its callback.
package com.alimama.tunion.sdk;

import android.app.Activity;
import android.content.Intent;

public class ITUnionLoginService {

    private boolean login;

    public boolean isLogin() {
        return login;
    }

    public void showLogin(Activity activity, TUnionLoginCallback callback) {
        callback.onLoginStart();
        login = true;
        callback.onLoginSuccess();
    }

    public void logout(Activity activity, TUnionLogoutCallback callback) {
        login = false;
        callback.onLogoutSuccess();
    }

    /** The sign-in opens no screen of its own, so no result comes back to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
