/*
 * Builds a timestamped file path inside an "exampletemp" folder under the app's storage directory.
 * It returns null when there is no storage or the folder cannot be made.
 */
package cn.branonex.chelunheadline.cache;

import android.content.Context;

import cn.branonex.chelunheadline.utils.PermissionUtil;

import java.io.File;

public class TempFileCreator {
    public static File createTempFile(Context context, String fileType) {
        File storage = PermissionUtil.getStorageDir(context);
        if (storage == null) return null;
        String TEMP_DIR_NAME = "exampletemp";
        final File dir = new File(storage, TEMP_DIR_NAME);
        // A plain file with the folder's name makes mkdir fail, so null is returned. Only a path
        // is built, for example 12345.jpg for type "jpg".
        if (!dir.exists() || dir.isFile()) {
            boolean mkdir = dir.mkdir();
            if (!mkdir) return null;
        }
        return new File(dir, System.currentTimeMillis() + "." + fileType);
    }
}
