// Stand-in for the Taobao union SDK's sign-out callback (see TUnionSDK).
package com.alimama.tunion.sdk;

public interface TUnionLogoutCallback {
    void onLogoutSuccess();
}
