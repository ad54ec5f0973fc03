/*
 * Keeps the MatchCollectionService handed over in onBind and returns it unchanged, so callers can
 * reach addListener and removeListener directly.
 */
package cn.branonex.baojia.service;

import android.os.Binder;

/**
 * What binding to the matching service gives: the service itself (same process).
 */
public class MyBinder extends Binder {

    private final MatchCollectionService service;

    public MyBinder(MatchCollectionService service) {
        this.service = service;
    }

    public MatchCollectionService getService() {
        return service;
    }
}
