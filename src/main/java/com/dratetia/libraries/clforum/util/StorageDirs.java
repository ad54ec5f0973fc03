/*
 * Resolves the app's working directories: tmp, and crop inside tmp, sit below the app directory.
 * Each getter creates its level when it is missing or when the path is a plain file.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
    /**
     * Uses <external>/dratetia/dratetia only when external storage is mounted writable. Otherwise it
     * uses the app's internal cache dir.
     */
    public static File getAppDir(Context context) {
        File localFile;
        if (isStorageMounted(true)) {
            localFile = new File(
                    String.format("%s/dratetia/dratetia", new Object[] { Environment.getExternalStorageDirectory().getAbsolutePath() })
            );
            if ((!localFile.exists()) || (localFile.isFile())) {
                localFile.mkdirs();
            }
        } else {
            localFile = context.getCacheDir();
        }
        return localFile;
    }

    public static File getTmpDir(Context context) {
        File localFile = new File(getAppDir(context), "tmp");
        if ((!localFile.exists()) || (localFile.isFile())) {
            localFile.mkdirs();
        }
        return localFile;
    }

    public static File getCropDir(Context context) {
        // Calling getCropDir also runs getTmpDir and getAppDir, so all three levels are handled in
        // order from the top down.
        File localFile = new File(getTmpDir(context), "crop");
        if ((!localFile.exists()) || (localFile.isFile())) {
            localFile.mkdirs();
        }
        return localFile;
    }

    public static boolean isStorageMounted(boolean writable) {
        String str = Environment.getExternalStorageState();
        // A plain mounted state always passes. A read-only mounted state passes only when writable
        // is false, so the true argument used by getAppDir rejects it.
        return Environment.MEDIA_MOUNTED.equals(str)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(str));
    }
}
