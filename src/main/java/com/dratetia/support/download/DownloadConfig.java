/*
 * Holds the download settings that the manager, scheduler and tasks read: the save directory, the
 * worker that each task copies, the checker, the file-name generator, the listener and the record
 * data source. Instances come only from Builder.build(), which first fills every unset component
 * except the listener with defaults from DownloadFactory and then calls the private constructor.
 * The fields are package-private, so classes in this package read them directly, while other code
 * gets only the three getters. Building a config also switches the logger's debug mode.
 */
package com.dratetia.support.download;

import android.content.Context;

import com.dratetia.support.download.check.FileChecker;
import com.dratetia.support.download.naming.FileNameGenerator;
import com.dratetia.support.download.log.DownloadLogger;
import com.dratetia.support.download.listener.DownloadListener2;
import com.dratetia.support.download.source.DataSource;
import com.dratetia.support.download.worker.DownloadWorker;

/**
 * 下载配置
 */
public final class DownloadConfig {
    /**
     * 存放下载文件的目录
     */
    String savePath;
    /**
     * 下载组件
     */
    final DownloadWorker taskStore;
    /**
     * 下载后文件检查组件
     */
    final FileChecker downloader;
    /**
     * 文件名生成器
     */
    final FileNameGenerator fileNameGenerator;
    /**
     * 下载事件监听器
     */
    final DownloadListener2 listener;
    /**
     * 任务记录数据源
     */
    final DataSource recordStore;

    /**
     * Copies the builder's values as they stand after fillDefaults(), because build() is the only
     * caller.
     */
    private DownloadConfig(Builder builder) {
        taskStore = builder.taskStore;
        downloader = builder.downloader;
        fileNameGenerator = builder.fileNameGenerator;
        listener = builder.listener;
        recordStore = builder.recordStore;
        savePath = builder.savePath;

        // The debug switch is applied when the config is built, even if the config is never passed
        // to DownloadManager.init().
        DownloadLogger.setDebug(builder.debug);
    }

    public String getSavePath() {
        return savePath;
    }

    public FileNameGenerator getFileNameGenerator() {
        return fileNameGenerator;
    }

    public FileChecker getDownloader() {
        return downloader;
    }

    /**
     * 下载器配置 Builder
     */
    public static class Builder {
        /**
         * 下载组件
         */
        private DownloadWorker taskStore = null;
        /**
         * 任务完成后，对下载文件的校验组件
         */
        private FileChecker downloader = null;
        /**
         * 文件名生成器
         */
        private FileNameGenerator fileNameGenerator = null;
        /**
         * 下载事件监听器
         */
        private DownloadListener2 listener = null;
        /**
         * 任务记录数据源
         */
        private DataSource recordStore = null;
        /**
         * 存放下载文件的目录
         */
        private String savePath = null;
        /**
         * 是否显示调试信息
         */
        private boolean debug = false;
        /**
         * 上下文
         */
        private Context context;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so a builder that is
            // held does not retain an Activity; the context is used only to compute the default
            // save directory.
            this.context = context.getApplicationContext();
        }

        /**
         * 是否显示调试信息
         *
         * @param debugEnable {@code true} 显示
         */
        public Builder setDebug(boolean debugEnable) {
            debug = debugEnable;

            return this;
        }


        /**
         * 使用此构造器创建{@link DownloadConfig}实例
         */
        public DownloadConfig build() {
            // Defaults are filled just before construction, so values already set are kept and
            // only null ones are replaced.
            fillDefaults();
            return new DownloadConfig(this);
        }

        /**
         * 填充缺失的项目为默认值
         */
        private void fillDefaults() {
            // The listener gets no default and stays null unless set; savePath falls back to a
            // downloads folder under the app's cache directory.
            if (taskStore == null) {
                taskStore = DownloadFactory.createTaskStore();
            }

            if (downloader == null) {
                downloader = DownloadFactory.createDownloader();
            }

            if (fileNameGenerator == null) {
                fileNameGenerator = DownloadFactory.createFileNameGenerator();
            }

            if (recordStore == null) {
                recordStore = DownloadFactory.createRecordStore();
            }

            if (savePath == null) {
                savePath = DownloadFactory.getDownloadCacheDir(context);
            }
        }
    }
}
