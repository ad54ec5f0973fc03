package cn.branonex.chelunheadline.share.channel;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.branonex.chelunheadline.share.sharemodel.ShareContent;
import cn.branonex.chelunheadline.utils.ToastUtils;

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

public class SaveImageChannel extends ShareChannel {
    private Context context;

    public SaveImageChannel(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareContent content) {
        // Without an image URL there is nothing to save, and no message is shown.
        if (content == null || TextUtils.isEmpty(content.getImageUrl())) {
            return;
        }
        try {
            final String imageUrl = content.getImageUrl();

            // The .gif check ignores case, so "A.GIF" matches. It runs before the scheme checks,
            // so a remote GIF is never downloaded here.
            if (imageUrl.toLowerCase().endsWith(".gif")) {
                File imgFile = DownloadManager.getInstance().getCompletedFile(imageUrl);
                // Without a finished download file there is nothing to copy, so the user is asked
                // to wait.
                if (imgFile == null) {
                    ToastUtils.showToast(context, "请先等待图片下载完成");
                    return;
                }
                File dir = getPhotoDir();
                File saveFile = new File(dir, System.currentTimeMillis() + ".gif");
                copyFile(imgFile, saveFile);
                ToastUtils.showToast(context, "图片已成功保存至:" + saveFile.getAbsolutePath());
                ScreenUtils.refreshGallery(context, Uri.fromFile(saveFile));
            } else {
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    // The download finishes later. Its failures come through these callbacks, not
                    // the outer catch, which only sees errors thrown while starting it.
                    DownloadManager.getInstance().startWithListener(imageUrl, new DownloadListener() {
                        @Override
                        public void onFailure(DownloadInfo downloadInfo, TaskControlException e) {
                            ToastUtils.showToast(context, "图片保存失败");
                        }

                        @Override
                        public void onSuccess(DownloadInfo downloadInfo, File file) {
                            File dir = getPhotoDir();
                            // Every image that is not a GIF is saved with a .jpg name, whatever
                            // its real format.
                            File savePotho = new File(dir, System.currentTimeMillis() + ".jpg");
                            try {
                                IoUtils.copyFile(file, savePotho);
                                ToastUtils.showToast(context, "图片已成功保存至:" + savePotho.getAbsolutePath());
                                ScreenUtils.refreshGallery(context, Uri.fromFile(savePotho));
                            } catch (Exception e) {
                                ToastUtils.showToast(context, "图片保存失败");
                            }
                        }
                    });
                } else if (imageUrl.startsWith("file://")) {
                    String path = imageUrl.replaceAll("file://", "");
                    File dir = getPhotoDir();
                    File savePotho = new File(dir, System.currentTimeMillis() + ".jpg");
                    File readImg = new File(path);
                    copyFile(readImg, savePotho);
                    ScreenUtils.refreshGallery(context, Uri.fromFile(savePotho));
                } else {
                    // Any other string is taken as a plain file path.
                    File dir = getPhotoDir();
                    File savePotho = new File(dir, System.currentTimeMillis() + ".jpg");
                    File readImg = new File(content.getImageUrl());
                    copyFile(readImg, savePotho);
                    ScreenUtils.refreshGallery(context, Uri.fromFile(savePotho));
                    ToastUtils.showToast(context, "图片已成功保存至:" + savePotho.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "这个图片暂时不能保存", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams the file across in 1 KB chunks until read returns no more bytes. Any file already at
     * the target is overwritten.
     */
    public void copyFile(File oldfile, File newfile) throws IOException {
        InputStream inStream = new FileInputStream(oldfile);
        FileOutputStream fs = new FileOutputStream(newfile);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inStream.read(buffer)) > 0) {
            fs.write(buffer, 0, length);
        }
        inStream.close();
        fs.close();
    }

    /**
     * Prefers an existing Photo folder, then an existing DCIM folder. Otherwise it tries to create
     * Photo and returns that.
     */
    private File getPhotoDir() {
        File sdcard = Environment.getExternalStorageDirectory();
        File photoDir = new File(sdcard, "Photo");
        if (!photoDir.exists() || !photoDir.isDirectory()) {
            photoDir = new File(sdcard, "DCIM");
            if (!photoDir.exists() || !photoDir.isDirectory()) {
                photoDir = new File(sdcard, "Photo");
                if (!photoDir.exists() || !photoDir.isDirectory()) {
                    photoDir.mkdir();
                }
            }
        }
        return photoDir;
    }
}
