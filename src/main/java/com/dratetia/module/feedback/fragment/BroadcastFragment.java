/*
 * Base fragment that lets subclasses receive in-process LocalBroadcastManager broadcasts. In
 * onCreate it offers its filter to shouldRegisterReceiver and registers its receiver only when
 * that returns true, forwarding each matching intent to onReceiveBroadcast. In onDestroy it
 * unregisters that receiver. Subclasses also inherit a Gson instance and a Handler.
 */
package com.dratetia.module.feedback.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

public abstract class BroadcastFragment extends Fragment{

    protected LocalBroadcastManager localBroadcastManager;
    private IntentFilter filter = new IntentFilter();
    protected Gson gson = new Gson();
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted work runs on that
     * thread.
     */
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (shouldRegisterReceiver(filter)) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    /**
     * Subclasses add their actions to the given filter and return true; the default false means no
     * receiver is registered.
     */
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected void onReceiveBroadcast(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
