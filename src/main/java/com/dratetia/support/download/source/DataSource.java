package com.dratetia.support.download.source;

import com.dratetia.support.download.DownloadEventDispatcher;
import com.dratetia.support.download.entity.DownloadInfo;

import java.util.List;

/**
 * 数据源接口
 * <p>
 *
 */

public interface DataSource {
    /**
     * 初始化数据源
     *
     * @param callback 数据源初始化结束回调
     */
    void initialize(DownloadEventDispatcher callback);

    /**
     * 数据源是否初始化
     *
     * @return  true:已初始化 false:未初始化
     */
    boolean isInitialized();

    /**
     * 获取等待任务列表
     *
     * @return  等待任务列表
     */
    List<DownloadInfo> getWaitingTasks();

    /**
     * 获取运行任务列表
     *
     * @return  运行任务列表
     */
    List<DownloadInfo> getRunningTasks();

    /**
     * 获取完成任务列表
     *
     * @return  完成任务列表
     */
    List<DownloadInfo> getFinishedTasks();
}
