/*
 * Launches the system camera to write a photo into a file created beforehand, then reports that
 * file's path when the camera returns. takePhoto creates the file and starts ACTION_IMAGE_CAPTURE
 * for a result from the fragment or activity host under request code 4099. The host must pass its
 * own onActivityResult to this object, which then hands the path to the PhotoCallback. currentFile
 * is the state shared between those two calls.
 */
package com.dratetia.module.feedback.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class PhotoTaker {

    public interface PhotoCallback {
        /**
         * 在onActivityResult之后，将照片写入指定文件后调用
         * @param photoPath 存放照片的文件路径
         */
        void onPhotoReady(String photoPath, Uri data);
    }

    private Activity activity;
    private Fragment fragment;

    private String currentFileName;
    private File currentFile;

    protected String tempFileName;
    protected File saveDirectory;
    protected String fileName;

    private PhotoCallback callback;
    /**
     * Default save directory, a folder under the external storage root, resolved once when the
     * class loads.
     */
    private static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/cheluncache";

    /**
     * 构造方法
     * @param host 调用Activity或fragment
     */
    public PhotoTaker(Object host) {
        this(host, cacheDir, System.currentTimeMillis() + ".jpg");
    }

    /**
     * A host that is neither an Activity nor a Fragment leaves both fields null, so in takePhoto
     * the launch throws, the new file is deleted and false is returned.
     */
    public PhotoTaker(Object host, String dir, String name) {
        if(host instanceof Activity) {
            this.activity = (Activity) host;
        }else if(host instanceof Fragment) {
            this.fragment = (Fragment) host;
            this.activity = this.fragment.getActivity();
        }
        setOutput(dir, name);
    }

    public void setOutput(String dir, String name) {
        this.saveDirectory = ensureDirectory(dir);
        this.fileName = name;
        // tempFileName just prefixes the name, so a.jpg gives tmp_a.jpg.
        this.tempFileName = "tmp_".concat(name);
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture returns here without calling the callback, leaving the
        // file takePhoto created on disk.
        if(resultCode != Activity.RESULT_OK) {
            Log.e("FeedbackPhotoTaker", "请求结果不一致");
            return;
        }

        switch (requestCode) {
            case 4099:
                // The callback gets the path of the file from the latest takePhoto and a null Uri;
                // a result that arrives before any takePhoto is dropped.
                if(this.currentFile != null && callback != null) {
                    callback.onPhotoReady(currentFile.getAbsolutePath(), null);
                }
                break;
        }
    }

    public boolean takePhoto() {
        try {

            // Each capture gets a fresh millisecond-stamped name in saveDirectory rather than
            // fileName, so calls in different milliseconds write different files.
            currentFileName = System.currentTimeMillis() + ".jpg";
            currentFile = createFile(this.saveDirectory, this.currentFileName);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentFile));

            // Launching through the fragment sends the result to the fragment's onActivityResult,
            // which must forward it here.
            if(fragment != null) {
                fragment.startActivityForResult(intent, 4099);
            }else {
                activity.startActivityForResult(intent, 4099);
            }

            return true;
        }catch (Exception ex) {
            ex.printStackTrace();
            if(currentFile.exists()) {
                currentFile.delete();
            }
        }
        return false;
    }

    private File ensureDirectory(String path) {
        File ret = new File(path);
        if(!ret.exists()) {
            ret.mkdirs();
        }
        return ret;
    }

    private File createFile(File dir, String name) {
        File ret = new File(dir, name);
        if (!ret.exists()) {
            try {
                ret.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


}
