/*
 * Chooses storage folders. checkStorage reads the external storage state, and both folder methods
 * fall back to internal storage when external storage is not writable or gives no folder.
 */
package cn.branonex.chelunheadline.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app may keep its files: external storage when it is mounted, else the app's own folder.
 */
public class PermissionUtil {

    /**
     * Whether the external storage can be used: mounted, or (when write is false) mounted read-only.
     */
    public static boolean checkStorage(boolean write) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!write && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * The app's storage folder; null when there is none.
     */
    public static File getStorageDir(Context context) {
        // getExternalFilesDir can return null even when storage is mounted, so the null check
        // below covers both cases.
        File dir = checkStorage(true) ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The folder for taken photos (made if missing).
     */
    public static File getSaveDir(Activity activity) {
        // In either location, photos go to the Pictures subfolder.
        File dir = checkStorage(true) ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            // mkdirs also makes any missing parent folders; a folder that already exists is
            // returned as it is.
            dir.mkdirs();
        }
        return dir;
    }
}
