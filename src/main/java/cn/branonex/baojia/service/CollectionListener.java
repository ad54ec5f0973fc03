/*
 * Registered through MatchCollectionService.addListener, which hands it to the shared
 * CarMatchTask; removeListener detaches it.
 */
package cn.branonex.baojia.service;

import cn.branonex.baojia.model.CollectedCarModel;

/**
 * Told, on the main thread, what a run of the garage's matching (CarMatchTask) found.
 */
public interface CollectionListener {

    /** The garage's cars or their match states changed: read them again. */
    void onStatusChanged();

    /** A car's dealer prices were matched; changed: a dealer's price is new or changed. */
    void onCarMatched(CollectedCarModel model, boolean changed);

    void onMatchFinished();
}
