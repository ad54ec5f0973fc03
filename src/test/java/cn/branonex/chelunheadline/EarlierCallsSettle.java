/*
 * Holds each new test back until no thread is still running an earlier test's network call, the
 * app's cache call or a picture load. It does this by polling every thread's stack. Robolectric
 * calls onSetupApplicationState as each test's environment is set up, and the method returns once
 * a scan finds nothing, or after 500 waits of 20 ms.
 */
package cn.branonex.chelunheadline;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test (a Robolectric plugin, listed in META-INF/services): waits, at most 10 s, until
 * the calls and picture loads that an earlier test's screens started are done. Their answers are
 * then on the main looper, which Robolectric empties for the new test, so no screen of an earlier
 * test runs in it.
 */
public final class EarlierCallsSettle implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // 500 rounds of 20 ms make the 10 s cap. The check runs before each sleep, so when nothing
        // is in flight there is no wait at all.
        for (int i = 0; i < 500 && callsInFlight(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the runner still sees it, and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A thread runs an enqueued call, the app's cache call before its network call, or a picture's load. */
    private static boolean callsInFlight() {
        // Any one matching frame on any live thread is enough. Glide's runnable is matched
        // exactly; the other two are matched by prefix, so their inner and generated classes count
        // too.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("okhttp3.RealCall$AsyncCall")
                        || frame.getClassName().startsWith("com.dratetia.support.cache.CacheCallAdapterFactory")
                        || frame.getClassName().equals("com.bumptech.glide.load.engine.EngineRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }
}
