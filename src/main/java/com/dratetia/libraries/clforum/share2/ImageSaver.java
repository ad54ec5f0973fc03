package com.dratetia.libraries.clforum.share2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.content.ShareContent;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.support.common.utils.IoUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaver extends ShareHandler {

    private Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    @Override
    public void share(final ShareContent content) {
        // A null content or an empty image URL returns silently.
        if (content == null || TextUtils.isEmpty(content.getImageUrl())) {
            return;
        }
        try {
            String imageUrl = content.getImageUrl();
            //判断是否是gif
            if (imageUrl.toLowerCase().endsWith(".gif")) {
                // A GIF is never downloaded here. It must already be a completed download found by
                // the same URL; otherwise the user is asked to wait and nothing is saved. The
                // check lowercases first, so "a.GIF" also takes this branch.
                File targetImgFile = DownloadManager.getInstance().getCompletedFile(imageUrl);
                if (targetImgFile == null) {
                    ToastUtils.showToastNearTop(context, "请先等待图片下载完成");
                } else {
                    File saveFolder = getPictureDir();
                    // Keeps the .gif extension, while every other branch names its copy .jpg
                    // whatever the source format.
                    File saveFile = new File(saveFolder,
                            System.currentTimeMillis() + ".gif");
                    copyFile(targetImgFile, saveFile);
                    ToastUtils.showToastNearTop(context, "图片已成功保存至:" + saveFile.getAbsolutePath());
                    ScreenUtils.refreshGallery(context, Uri.fromFile(saveFile));
                }
                // Returning here keeps a GIF out of the URL-scheme branches below.
                return;
            }

            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                // The download runs asynchronously, so share returns before any copy happens.
                // Failures here never reach the outer catch; onError and the inner catch each show
                // their own failure toast.
                DownloadManager.getInstance().startWithListener(imageUrl, new DownloadListener() {
                    @Override
                    public void onError(final DownloadInfo info, final TaskControlException e) {
                        ToastUtils.showToastNearTop(context, "图片保存失败");
                    }

                    @Override
                    public void onComplete(final DownloadInfo info, final File outputFile) {
                        File saveFolder = getPictureDir();
                        File saveFile = new File(saveFolder,
                                System.currentTimeMillis() + ".jpg");
                        try {
                            // Uses the shared IoUtils copy rather than this class's copyFile.
                            IoUtils.copyFile(outputFile, saveFile);
                            ToastUtils.showToastNearTop(context, "图片已成功保存至:" + saveFile.getAbsolutePath());
                            ScreenUtils.refreshGallery(context, Uri.fromFile(saveFile));
                        } catch (Exception e) {
                            ToastUtils.showToastNearTop(context, "图片保存失败");
                        }
                    }
                });
            } else if (imageUrl.startsWith("file://")) {
                String substring = imageUrl.replaceAll("file://", "");
                File saveFolder = getPictureDir();
                File saveFile = new File(saveFolder,
                        System.currentTimeMillis() + ".jpg");
                copyFile(new File(substring), saveFile);
                ScreenUtils.refreshGallery(context, Uri.fromFile(saveFile));
            } else {
                // Any other string, such as a bare absolute path, is opened directly as a file. A
                // missing file throws and ends in the catch below.
                File saveFolder = getPictureDir();
                File saveFile = new File(saveFolder,
                        System.currentTimeMillis() + ".jpg");
                copyFile(new File(content.getImageUrl()), saveFile);
                ScreenUtils.refreshGallery(context, Uri.fromFile(saveFile));
                ToastUtils.showToastNearTop(context, "图片已成功保存至:" + saveFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Catches failures from the branches that run on the calling thread, such as a missing
            // source file or a folder that can't be written.
            Toast.makeText(context, "这个图片暂时不能保存", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Streams the bytes through a 1 KB buffer until read reports nothing more. An existing target
     * file is overwritten.
     */
    public void copyFile(File oldfile, File newPath) throws IOException {
        int byteread;
        InputStream inputs = new FileInputStream(oldfile);
        OutputStream os = new FileOutputStream(newPath);
        byte[] buff = new byte[1024];
        while ((byteread = inputs.read(buff)) > 0) {
            os.write(buff, 0, byteread);
        }
        inputs.close();
        os.close();
    }

    // Prefers "Photo", then "DCIM"; creates "Photo" when neither exists
    private File getPictureDir() {
        File sdDir = Environment.getExternalStorageDirectory();
        File photoDir = new File(sdDir, "Photo");
        if (photoDir.exists() && photoDir.isDirectory()) {
            return photoDir;
        }
        // DCIM is used only when no Photo directory exists.
        File dcimDir = new File(sdDir, "DCIM");
        if (dcimDir.exists() && dcimDir.isDirectory()) {
            return dcimDir;
        }
        if (photoDir.exists() && photoDir.isDirectory()) {
            return photoDir;
        }
        // Reached only when neither folder exists. It creates one level directly under the storage
        // root.
        photoDir.mkdir();
        return photoDir;
    }

}
