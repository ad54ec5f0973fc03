// Stand-in for the Taobao union SDK's sign-in callback (see TUnionSDK).
package com.alimama.tunion.sdk;

public interface TUnionLoginCallback {
    void onLoginStart();

    void onLoginSuccess();

    void onLoginFailure(int errorCode, String msg);
}
