/*
 * Fragment base that lets a subclass opt in to local broadcasts. In onCreate the fragment's empty
 * IntentFilter goes to needsReceiver; if that returns true, the shared receiver is registered with
 * LocalBroadcastManager and each matching Intent is handed to onReceiveBroadcast. onDestroy
 * unregisters the receiver. onAttach stores a weak reference to the host activity, and a Gson and
 * a Handler are kept for subclasses.
 */
package com.dratetia.libraries.clforum.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public abstract class BaseReceiverFragment extends Fragment {

    /**
     * Set in onAttach; weak so the fragment does not keep a finished activity alive.
     */
    protected WeakReference<Activity> activityRef;
    private IntentFilter filter = new IntentFilter();
    protected LocalBroadcastManager localBroadcastManager;
    protected Gson gson = new Gson();
    protected Handler handler = new Handler();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(intent);
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is set here because onAttach runs before onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Subclasses add their actions to the passed filter and return true to receive them; the
        // filter is used only at this one call.
        if (needsReceiver(filter)) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Default of false means no receiver is registered and onReceiveBroadcast is never called.
     */
    protected boolean needsReceiver(IntentFilter filter) {
        return false;
    }

    protected void onReceiveBroadcast(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whether or not registration happened, and needs the manager set in onCreate.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
