/*
 * Runs a callback only once the user is logged in, through a courier client created once when the
 * class loads. A logged-in user gets the callback at once; otherwise a login flow is started, and
 * the callback runs only when that flow reports success.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;

public class LoginHelper {

    public interface LoginCallback {
        void onLoggedIn();
    }

    static AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    /**
     * 判断用户是否登录，登录后执行接下来的操作
     *
     * @param context      用户上下文环境
     * @param loginthenDo 登录后接下来执行的方法
     * @return 方法是否调用成功
     */
    public static boolean requireLogin(Context context, LoginCallback loginthenDo) {
        return loginThen(context, false, loginthenDo);
    }

    /**
     * 是否登录，若未登录则调起登录，登录成功后执行接下来的操作
     *
     * @param context      用户上下文环境
     * @param forceLogin   传给登录入口的标志
     * @param loginThenDo 登录后接下来执行的方法
     * @return 方法是否调用成功
     */
    public static boolean loginThen(Context context, boolean forceLogin, final LoginCallback loginThenDo) {
        // Without a client nothing runs and false is returned; in every other case true is
        // returned, even if the later login fails.
        if (courierClient == null) return false;
        if (courierClient.isLogin(context)) {
            loginThenDo.onLoggedIn();
        } else {
            courierClient.doLogin(context, null, forceLogin, new CourierModule() {
                @Override public void onInit(CourierData data) {
                    // Any state other than "success" drops the callback without notice.
                    if (data.get("state").equals("success")) {
                        loginThenDo.onLoggedIn();
                    }
                }
            });
        }
        return true;
    }
}
