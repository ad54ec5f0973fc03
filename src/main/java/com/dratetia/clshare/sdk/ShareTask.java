/*
 * Base of one share or sign-in to one platform. Subclasses build the platform request in start()
 * or share() and report the outcome through complete, cancel or fail. All three go through finish,
 * which moves to the main thread and first clears ShareConfig's running state with reset(). Only
 * then does it call the matching callback method, so every outcome resets the config before the
 * caller hears of it. onActivityResult does nothing here and serves platforms that answer through
 * the launching activity.
 */
package com.dratetia.clshare.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratetia.clshare.model.ShareContent;
import com.dratetia.clshare.model.ShareErrorCode;
import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.clshare.share.ShareConfig2;
import com.dratetia.clshare.util.SharePicture;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * One share (or sign-in) to one platform, made by ShareConfig: start() signs in, share() hands the
 * content to the platform's SDK (it runs on a worker thread, so SDK calls go to the main thread).
 * The platform's answer reaches the callback on the main thread, once; ShareConfig then forgets
 * the task.
 */
public abstract class ShareTask {

    /**
     * Used both as the UI thread for onMain and as the Context for picture loading in loadThumb.
     */
    protected final Activity activity;
    /**
     * Public and not final, so it can be replaced after construction; finish reads it only when
     * the answer runs, and skips the answer when it is null.
     */
    public ShareCallback callback;
    protected final ShareConfig2 config;
    /**
     * Platform number chosen by the caller; subclasses use it to pick a scene and as the
     * TokenStore key.
     */
    protected final int platform;

    public ShareTask(Activity activity, ShareCallback callback, ShareConfig2 config, int platform) {
        this.activity = activity;
        this.callback = callback;
        this.config = config;
        this.platform = platform;
    }

    /**
     * Signs in with the platform; the callback gets the token's fields.
     */
    public abstract void start();

    public abstract void share(ShareContent content);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The thumbnail of the content's image (72 px on the shorter side), or null.
     */
    protected byte[] loadThumb(ShareContent content) {
        // Source 1 reads the fixed share picture by path, source 2 reads the file at the image
        // URL, and any other source falls back to a resource id. An id of 0 means no image, so it
        // yields null without loading anything.
        switch (content.getImageSource()) {
            case 1:
                return SharePicture.loadSharePicBytes(activity, content.getImagePath());
            case 2:
                return SharePicture.loadFileBytes(activity, content.getImageUrl());
            default:
                return content.getImageResId() == 0 ? null : SharePicture.loadResourceBytes(activity, content.getImageResId());
        }
    }

    /**
     * The fields of a platform's JSON answer.
     */
    protected static Bundle toBundle(JSONObject json) {
        // optString turns every value into text, so a number such as 7200 becomes "7200" and a
        // nested object becomes its JSON text; all values in the Bundle are strings.
        Bundle values = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.putString(key, json.optString(key));
        }
        return values;
    }

    /**
     * share() may run on a worker thread, so platform SDK calls and callbacks are posted here to
     * the activity's UI thread.
     */
    protected void onMain(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    protected void complete(final Bundle values) {
        finish(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(values);
            }
        });
    }

    protected void cancel() {
        finish(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    protected void fail(ShareErrorCode error) {
        fail(error.getCode(), error.toString());
    }

    protected void fail(final int code, final String message) {
        finish(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Shared by complete, cancel and fail. It posts to the UI thread, calls reset() before the
     * answer, and drops the answer when no callback is set, while still resetting.
     */
    private void finish(final Runnable answer) {
        onMain(new Runnable() {
            @Override
            public void run() {
                ShareConfig.getInstance().reset();
                if (callback != null) {
                    answer.run();
                }
            }
        });
    }
}
