/*
 * Activity that forwards its create, start, stop and destroy callbacks to registered listeners.
 * Each override calls the Activity implementation first and then notifies listeners in
 * registration order. LifecycleAdapter lets a listener override only the callbacks it needs.
 */
package com.dratetia.libraries.clforum.ui.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A class capable of monitoring its own lifecycle events (onStart, onDestroy,
 * etc).
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class MonitoredActivity extends Activity {

    /**
     * Iterated with for-each, so a listener must not add or remove listeners from inside a
     * callback, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private final ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();

    /**
     * Ignores a listener that is already registered, judged by equals, so each listener gets one
     * call per event.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * A listener that a subclass adds after calling super.onCreate misses this event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityStopped(this);
        }
    }

    public interface LifecycleListener {
        void onActivityDestroyed(MonitoredActivity activity);

        void onActivityStarted(MonitoredActivity activity);

        void onActivityCreated(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);
    }

    /**
     * Empty implementations of every callback, to extend when only some events matter.
     */
    public static class LifecycleAdapter implements LifecycleListener {
        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // no-op
        }

        @Override
        public void onActivityCreated(MonitoredActivity activity) {
            // no-op
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            // no-op
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            // no-op
        }
    }
}
