/*
 * Sends clicks on operation icons and dialog ads to CommandLauncher; the icon id is not used.
 */
package cn.branonex.baojia.utils;

import android.content.Context;

import com.dratetia.support.cloperationview.OperationClickListener;

/**
 * Opens the link of the car finder's operation icon and dialog ad.
 */
public class OperationClickProvider implements OperationClickListener {

    @Override
    public void handleClick(Context context, String link, String iconId) {
        CommandLauncher.launch(context, link);
    }
}
