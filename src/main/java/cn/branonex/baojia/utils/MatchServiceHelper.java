/*
 * Starts MatchCollectionService and binds to it. The bound service object is kept in a public
 * field, one listener is told when the binding first connects, and stop unbinds and stops the
 * service.
 */
package cn.branonex.baojia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.branonex.baojia.service.MatchCollectionService;
import cn.branonex.baojia.service.MyBinder;

public class MatchServiceHelper {

    public interface OnServiceReadyListener {
        void onServiceReady();
    }

    private boolean bound = false;

    public MatchCollectionService service;

    private Context context;

    private OnServiceReadyListener readyCallback;
    /**
     * Reset by each start, so a reconnect within the same binding does not call the listener
     * again.
     */
    private boolean callbackNotified;

    public ServiceConnection connection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be the service's MyBinder, or the cast throws.
            service = ((MyBinder) binder).getService();
            if (readyCallback != null && !callbackNotified) {
                callbackNotified = true;
                readyCallback.onServiceReady();
            }
        }
    };

    public MatchServiceHelper(Context context) {
        this.context = context;
    }

    public void start(boolean pushStart, OnServiceReadyListener cb) {
        // A second start while bound does nothing and keeps the earlier listener.
        if (bound) {
            return;
        }
        readyCallback = cb;
        callbackNotified = false;
        try {
            Intent bindIntent = new Intent(context, MatchCollectionService.class);
            bindIntent.putExtra("isPushStart", pushStart);
            // Starting the service before binding keeps it alive after unbind, until stopService
            // is called.
            context.startService(bindIntent);
            context.bindService(bindIntent, this.connection, Context.BIND_AUTO_CREATE);
            bound = true;
        } catch (Exception e) {
            bound = false;
        }
    }

    public void stop() {
        if (bound) {
            context.unbindService(this.connection);
            bound = false;
        }
        // Sent whether or not this helper is bound.
        Intent stopIntent = new Intent(context, MatchCollectionService.class);
        context.stopService(stopIntent);
    }
}
