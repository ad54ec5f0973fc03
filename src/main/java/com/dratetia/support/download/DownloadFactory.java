/*
 * Supplies the default components that DownloadConfig.Builder uses for any unset item: an HTTP
 * download worker, a default file checker, a default file-name generator, the in-memory data
 * source and a download directory under the app's cache. Each create method builds a new object,
 * except the data source, which comes from MemoryDataSource.getInstance().
 */
package com.dratetia.support.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dratetia.support.download.check.DefaultFileChecker;
import com.dratetia.support.download.check.FileChecker;
import com.dratetia.support.download.naming.DefaultFileNameGenerator;
import com.dratetia.support.download.naming.FileNameGenerator;
import com.dratetia.support.download.source.DataSource;
import com.dratetia.support.download.source.MemoryDataSource;
import com.dratetia.support.download.worker.DownloadWorker;
import com.dratetia.support.download.worker.HttpDownloadWorker;

import java.io.File;

/**
 * 常用对象创建工厂
 */
public class DownloadFactory {

    /**
     * 创建文件名生成器
     *
     * @return 文件名生成器实例
     */
    public static FileNameGenerator createFileNameGenerator() {
        return new DefaultFileNameGenerator();
    }

    /**
     * 创建下载工作者
     *
     * @return 下载工作者实例
     */
    public static DownloadWorker createTaskStore() {
        return new HttpDownloadWorker();
    }

    /**
     * 创建下载后的文件检查器实例
     *
     * @return 下载后的文件检查器实例
     */
    public static FileChecker createDownloader() {
        return new DefaultFileChecker();
    }

    /**
     * 创建数据记录存储实例
     *
     * @return 数据记录存储实例
     */
    public static DataSource createRecordStore() {
        return MemoryDataSource.getInstance();
    }

    /**
     * 获取下载的文件的缓存目录
     */
    public static String getDownloadCacheDir(Context context) {
        String state = "";

        try {
            // A NullPointerException from the storage-state lookup is swallowed so the method can
            // still fall back to the internal cache.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {

        }

        File cacheDirFile;
        // The external cache is chosen only when storage is mounted and WRITE_EXTERNAL_STORAGE is
        // granted; otherwise the internal cache is used.
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, state) && hasExternalStoragePermission(context)) {
            cacheDirFile = context.getExternalCacheDir();
        } else {
            cacheDirFile = context.getCacheDir();
        }

        // Either cache call can return null; in that case a path built from the package name is
        // used instead.
        if (cacheDirFile == null) {
            String cacheDir = "/data/data/" + context.getPackageName() + "/cache/";
            cacheDirFile = new File(cacheDir);
        }

        // File.getPath() drops the trailing slash of the fallback path, so the result is
        // /data/data/<package>/cache/downloads/, which ends with a slash just as the other results
        // do.
        return cacheDirFile.getPath() + "/downloads/";
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
