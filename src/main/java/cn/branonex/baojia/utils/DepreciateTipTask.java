/*
 * Cycles through price-cut texts for a TextSwitcher. The caller runs it on a background thread,
 * where it sleeps between items and passes each text to the main thread through a Handler on the
 * main looper. It stops once the fragment is no longer added or the thread is interrupted, and at
 * once when the response has no items.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.TextSwitcher;

import cn.branonex.baojia.model.DepreciateResponse;

import java.util.List;

/**
 * Shows the price-cut results in the tip switcher in turn, one every four seconds, for as long as
 * the fragment stays added. It runs on its own thread; the texts are set on the main thread.
 */
public class DepreciateTipTask implements Runnable {

    private static final long INTERVAL = 4000;

    private final Handler mainHandler;
    private final Fragment fragment;
    private final TextSwitcher switcher;
    private final DepreciateResponse response;

    public DepreciateTipTask(Context context, Fragment fragment, TextSwitcher switcher, DepreciateResponse response) {
        // Views may be touched only on the main thread, so every text goes through this handler.
        this.mainHandler = new Handler(context.getMainLooper());
        this.fragment = fragment;
        this.switcher = switcher;
        this.response = response;
    }

    @Override
    public void run() {
        List<DepreciateResponse.DepreciateItem> items = response.getData() == null ? null : response.getData().getList();
        // With three items the index runs 0, 1, 2, 0 and on, and all three conditions are checked
        // before every item.
        for (int i = 0; items != null && !items.isEmpty() && fragment.isAdded(); i = (i + 1) % items.size()) {
            final String text = items.get(i).getContent();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switcher.setText(text);
                }
            });
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // Interrupting the thread ends the cycle.
                return;
            }
        }
    }
}
