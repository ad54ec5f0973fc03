/*
 * Each start command queues one run of the shared CarMatchTask on a single background thread, so
 * runs never overlap and execute in start order. The same task and its listeners serve every run.
 * Binding returns the service through MyBinder so a client can add or remove listeners.
 */
package cn.branonex.baojia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.branonex.baojia.CarMatchTask;
import cn.branonex.baojia.db.CarCollectionStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the garage's matching (CarMatchTask) off the main thread on each start: the saved cars
 * synced with the server and their dealer prices matched; a start from a push ("isPushStart")
 * matches every car at once. Bound, it takes listeners of the runs.
 */
public class MatchCollectionService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private CarMatchTask task;

    @Override
    public void onCreate() {
        super.onCreate();
        task = new CarMatchTask(this, new CarCollectionStore(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra turns forced matching off.
        task.setForceMatch(intent != null && intent.getBooleanExtra("isPushStart", false));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                // stopSelf with this start's id stops the service only if no later start has
                // arrived, so queued runs still get to finish.
                stopSelf(startId);
            }
        });
        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder(this);
    }

    public void addListener(CollectionListener listener) {
        task.addListener(listener);
    }

    public void removeListener(CollectionListener listener) {
        task.removeListener(listener);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
