package com.dratetia.support.download.check;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 默认文件检测器
 *
 */
public class DefaultFileChecker implements FileChecker {

    @Override
    public boolean ensureDirectory(String directoryPath) {
        File file = new File(directoryPath);
        // True if the path already exists, even when it is a file and not a directory; mkdirs goes
        // first, so two tasks creating the folder at once both see it.
        return file.mkdirs() || file.exists();
    }

    @Override
    public boolean isComplete(File file, DownloadInfo taskInfo) {
        boolean isComplete = true;
        //检测文件大小
        if (taskInfo.getFileSize() != -1) {
            isComplete = file.exists() && file.isFile() && file.length() == taskInfo.getFileSize();
        }
        return isComplete;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean hasEnoughSpace(File file, long requireSpace) {
        boolean hasEnoughSpace = true;
        // Takes the parent directory by cutting at the last '/'; a path with no '/' throws
        // StringIndexOutOfBoundsException.
        File rootFile = new File(file.getPath().substring(0, file.getPath().lastIndexOf('/')));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Uses <=, so free space exactly equal to the requirement counts as not enough.
            if (rootFile.getUsableSpace() <= requireSpace)
                hasEnoughSpace = false;
        } else {
            StatFs statFs = new StatFs(rootFile.getPath());
            long blockSize = statFs.getBlockSize();
            // Older API path: free bytes are available blocks times block size, e.g. 1000 blocks
            // of 4096 bytes give 4096000.
            if (statFs.getAvailableBlocks() * blockSize <= requireSpace)
                hasEnoughSpace = false;
        }
        return hasEnoughSpace;
    }
}
