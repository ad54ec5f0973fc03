/*
 * Static helpers for a screen's full-screen mode. Entering sets the window's FLAG_FULLSCREEN and
 * requests landscape; exiting clears the flag and requests portrait. hideNavigation sets system UI
 * flags on one view.
 */
package com.dratetia.libraries.clforum.widget.video.agent;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

/**
 * Puts a screen in and out of full screen for its video.
 */
public final class VideoScreenHelper {

    private VideoScreenHelper() {
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void hideNavigation(View view) {
        // Replaces all of the view's system UI visibility flags with these two, rather than adding
        // to the ones already set.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
