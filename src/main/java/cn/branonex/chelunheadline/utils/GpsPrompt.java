/*
 * Shows a one-button dialog asking the user to turn on GPS whenever the GPS location provider is
 * off. One static CustomDialogFragment is built the first time it is needed and is reused for
 * every later call, across activities.
 */
package cn.branonex.chelunheadline.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.branonex.chelunheadline.widget.dialog.CustomDialogFragment;

public class GpsPrompt {

    private static CustomDialogFragment dialog;

    public static void showGpsDialogIfNeeded(FragmentActivity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The arguments and the hidden cancel button are set only when the fragment is
            // created, so later calls reuse it as is.
            if (dialog == null) {
                dialog = new CustomDialogFragment();
                Bundle args = new Bundle();
                args.putString("title", "请打开GPS开关");
                args.putFloat("titleFontSize", 18f);
                args.putString("content", "请打开GPS开关，即可获得精准定位服务");
                args.putFloat("contentFontSize", 16f);
                args.putString("buttonConfirmText", "知道了");
                dialog.setArguments(args);
                dialog.hideCancelButton();
            }
            // isAdded() is checked so the dialog is added only when it is false, which avoids adding it
            // twice.
            if (!dialog.isAdded()) {
                // commitAllowingStateLoss lets the add go through, instead of throwing, even after
                // the activity has saved its state.
                activity.getSupportFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();
            }
        }
    }
}
