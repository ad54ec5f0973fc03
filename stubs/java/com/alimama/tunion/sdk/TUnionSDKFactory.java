// Stand-in for the Taobao union SDK's factory (see TUnionSDK): one SDK per process.
package com.alimama.tunion.sdk;

public class TUnionSDKFactory {

    private static final TUnionSDK sdk = new TUnionSDK();

    public static TUnionSDK getTUnionSDK() {
        return sdk;
    }
}
