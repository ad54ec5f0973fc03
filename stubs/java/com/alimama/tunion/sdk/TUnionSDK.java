// Stand-in for the Taobao union SDK (com.alimama.tunion.sdk, not served by any registry): only the
// members that the welfare module calls. It loads no plugin and reaches no Taobao server; its one
// service is a plain shop sign-in (ITUnionLoginService) kept in memory for the life of the process.
package com.alimama.tunion.sdk;

import android.content.Context;

public class TUnionSDK {

    public enum PLUGIN_LOAD_STATUS {
        NOT_LOADED, COMPLETED
    }

    private PLUGIN_LOAD_STATUS status = PLUGIN_LOAD_STATUS.NOT_LOADED;
    private final ITUnionLoginService loginService = new ITUnionLoginService();

    /** Marks the SDK ready and answers the callback at once (there is no plugin to load). */
    public void asyncInit(Context context, String appKey, String appId, TUnionSDKInitCallback callback) {
        status = PLUGIN_LOAD_STATUS.COMPLETED;
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    /** The stand-in writes no log. */
    public void setEnableDebugLog(boolean enable) {
    }

    public PLUGIN_LOAD_STATUS getStatus() {
        return status;
    }

    /** The sign-in service once the SDK is ready, else null. */
    public Object getService(Class<?> serviceClass) {
        return status == PLUGIN_LOAD_STATUS.COMPLETED && serviceClass == ITUnionLoginService.class ? loginService : null;
    }
}
