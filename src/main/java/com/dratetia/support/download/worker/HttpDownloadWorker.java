/*
 * Downloads one task over HTTP into a file named by the config's generator, and skips the work
 * when a complete file already exists. Data goes first to a ".tmp" file, resuming from that file's
 * length through a range request and following redirects, and is renamed once the checker finds it
 * complete. pause and cancel only set flags that execute polls between steps and between buffer
 * writes. Failures leave as TaskControlException carrying a numeric code.
 */
package com.dratetia.support.download.worker;

import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadEventDispatcher;
import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.task.TaskEvent;
import com.dratetia.support.common.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * http下载工作者
 *
 */

public final class HttpDownloadWorker implements DownloadWorker {
    private DownloadInfo info;
    private DownloadEventDispatcher listener;
    private boolean paused = false;
    private boolean canceled = false;

    /**
     * The new worker has both flags false. This class never clears them, so after pause or cancel
     * any later execute on the same worker returns at once.
     */
    @Override
    public DownloadWorker copy() {
        return new HttpDownloadWorker();
    }

    @Override
    public void execute(DownloadInfo taskInfo, DownloadConfig downloadConfig, DownloadEventDispatcher callback)
            throws TaskControlException {
        this.info = taskInfo;
        this.listener = callback;
        InputStream input = null;
        RandomAccessFile output = null;
        try {
            if (paused || canceled) return;

            //检测文件下载目录
            if (!downloadConfig.getDownloader().ensureDirectory(taskInfo.getSavePath())) {
                throw new IllegalArgumentException("savePath is invalid");
            }

            //获取配置文件生成器提供的文件命名服务创建保存文件
            String fileNameWenerated = downloadConfig.getFileNameGenerator().generate(taskInfo.getUrl());
            File tempFile = new File(taskInfo.getSavePath(), fileNameWenerated);

            //检测文件是否已存在
            if (tempFile.exists() && tempFile.isFile()) {
                // A stored size of 0 is taken as unknown and read from a request starting at 0.
                // getContentLength gives -1 without the header, and DefaultFileChecker counts -1
                // as complete.
                if (taskInfo.getFileSize() == 0) {
                    HttpURLConnection connection = HttpConnector.openConnection2(taskInfo.getUrl(), 0);
                    taskInfo.setFileSize(connection.getContentLength());
                }
                //检测是否下载完整,如果否则删除重新下载
                if (downloadConfig.getDownloader().isComplete(tempFile, taskInfo)) return;
                else tempFile.delete();
            }
            if (paused || canceled) return;

            // From here the temp file's length is the resume offset: with 4096 bytes on disk the
            // request asks for bytes=4096-.
            tempFile = new File(taskInfo.getSavePath(), fileNameWenerated + ".tmp");
            HttpURLConnection connection;
            if (taskInfo.getFileSize() != 0) {
                connection = HttpConnector.openConnection2(taskInfo.getUrl(), tempFile.length());
            } else {
                connection = HttpConnector.openConnection2(taskInfo.getUrl(), 0);
                // Dividing by 100 keeps the status class, so 404 gives 4 and fails with code 12.
                if (connection.getResponseCode() / 100 > 3) {
                    TaskControlException assertE = new TaskControlException("request failed with " +
                            "respond code " + connection.getResponseCode());
                    assertE.setErrorCode(12);
                    throw assertE;
                }
                taskInfo.setFileSize(connection.getContentLength());
                // The first request from 0 set the full size; a partial temp file needs a second
                // request from its length.
                if (tempFile.length() > 0) {
                    connection = HttpConnector.openConnection2(taskInfo.getUrl(), tempFile.length());
                }
            }

            HttpURLConnection conn = connection;
            int redirectTime = 0;
            String nextURL;
            // Each 3xx hop reopens the Location target, using the current temp length as the
            // offset.
            while ((conn.getResponseCode() / 100 == 3)) {
                if (redirectTime < 5) {
                    nextURL = conn.getHeaderField("Location");
                    conn = HttpConnector.openConnection2(nextURL, tempFile.length());
                    redirectTime++;
                    if (paused || canceled) return;
                } else break;
            }
            // Throws with code 10 once five hops have been taken.
            if (redirectTime >= 5) {
                throw new TaskControlException("redirect too many times(>= 5)", 10);
            }

            InputStream inputStream = conn.getInputStream();
            if (paused || canceled) {
                IoUtils.close(inputStream);
                return;
            }
            if (conn.getResponseCode() / 100 > 3) {
                IoUtils.close(inputStream);
                throw new TaskControlException("request failed with respond code " +
                        conn.getResponseCode(), 12);
            }
            if (conn.getResponseCode() == 416) return;

            // The response length is what this request still sends, so resuming at 4096 of 10000
            // bytes checks for 5904.
            if (downloadConfig.getDownloader().hasEnoughSpace(tempFile, conn.getContentLength())) {
                input = new BufferedInputStream(inputStream, 32 * 1024);
                // Mode "rwd" writes content to storage on each write, and the seek appends after
                // the bytes already there.
                output = new RandomAccessFile(tempFile, "rwd");
                output.seek(tempFile.length());
                byte[] buffer = new byte[32 * 1024];
                int offset;
                // Counts the whole file, not just this response: 4096 old bytes plus a 32768-byte
                // read report 36864.
                long lasttime = tempFile.length(); //临时文件长度
                while ((offset = input.read(buffer)) != -1) {
                    // Returning here keeps the written bytes in the temp file for the next run to
                    // resume from.
                    if (paused || canceled) return;
                    output.write(buffer, 0, offset);
                    lasttime += offset;
                    if (taskInfo.getFileSize() != -1) notifyProgress(lasttime, taskInfo.getFileSize());
                }
                // An incomplete temp file is deleted, so the next attempt starts from zero.
                if (!downloadConfig.getDownloader().isComplete(tempFile, taskInfo)) {
                    tempFile.delete();
                    throw new TaskControlException("the download file is incomplete", 9);
                }

                tempFile.renameTo(new File(taskInfo.getSavePath(), fileNameWenerated));

            } else throw new TaskControlException("not enough free space", 11);


        } catch (TaskControlException e) {
            throw e;
        } catch (IOException e) {
            // IOException becomes code 14 and anything else becomes code 15, without the original
            // message.
            throw new TaskControlException("IOException", 14);
        } catch (Exception e) {
            throw new TaskControlException("other exception", 15);
        } finally {
            IoUtils.close(input);
            IoUtils.close(output);
        }
    }

    /**
     * 暂停下载
     */
    @Override
    public void pause() {
        paused = true;
    }

    /**
     * 取消下载
     */
    @Override
    public void cancel() {
        canceled = true;
    }

    private void notifyProgress(final long current, final long total) {
        listener.dispatchEvent(TaskEvent.UPDATE, info, current, total);
    }
}
