package com.dratetia.support.download.check;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 文件检测接口
 * <p>
 *
 */
public interface FileChecker {
    /**
     * 检测文件存储空间是否足够
     *
     * @param file         需要保存的文件
     * @param requireSpace 需要的空间
     * @return  true:空间足够 false:空间不足
     */
    boolean hasEnoughSpace(File file, long requireSpace);

    /**
     * 检测是否下载完整
     *
     * @param file     下载文件
     * @param taskInfo 下载任务信息
     * @return 是否下载完整
     */
    boolean isComplete(File file, DownloadInfo taskInfo);

    /**
     * 创建目录
     *
     * @param directoryPath 要创建的目录路径
     * @return 是否创建成功
     */
    boolean ensureDirectory(String directoryPath);
}
