// Stand-in for the Taobao union SDK's start callback (see TUnionSDK).
package com.alimama.tunion.sdk;

public interface TUnionSDKInitCallback {
    void onInitSuccess();

    void onInitFailure(int errorCode, String message);
}
