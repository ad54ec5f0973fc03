/*
 * Drives camera, gallery-pick and crop flows through startActivityForResult and turns their
 * results into listener calls. takePhoto and startCrop launch from the wrapped Fragment or
 * Activity. The host must forward onActivityResult here, where request codes 4097 (gallery), 4098
 * (thumbnail), 4099 (camera), 6709 (crop) and 4100 (output path) are dispatched. takePhoto stores
 * the camera file in cameraFile for the 4099 result, and crop output files are created in cacheDir
 * before the crop launches. The public size and aspect fields must be set before startCrop runs.
 */
package com.dratetia.libraries.clforum.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照或选取照片并剪辑,
 * <code>onActivityResult</code>的数据需要手动分发给本工具,例如:
 * <pre><code>
 * protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    mPhotoTaker.onActivityResult(requestCode, resultCode, data);
 * }
 * </code></pre>
 * 
 */
public class PhotoTaker {

    /**
     * Also called by handleThumbnail with the saved thumbnail's path. The returned boolean is
     * ignored by this class.
     */
    public static abstract interface OnCropResultListener {

        public abstract boolean onCropResult(String path, Uri uri);
    }

    /**
     * 已选择照片
     */
    public static abstract interface OnPhotoPickedListener {

        public abstract void onPicked(String path, Uri uri);
    }

    /**
     * 输出照片的本地地址
     */
    public static abstract interface OnOutputPathListener {

        /**
         * Called only for request 4100 with a non-empty path. The return value is ignored.
         */
        public abstract boolean onOutputPath(String path);
    }

    /**
     * 拍照的照片文件
     */
    private File cameraFile;

    /**
     * Setting either cropListener or outputListener is what makes gallery and camera results go on
     * to startCrop.
     */
    private OnCropResultListener cropListener;
    private OnPhotoPickedListener photoPickedListener;
    private OnOutputPathListener outputListener;
    private Fragment fragment;
    private Activity activity;

    /**
     * 照片文件名.
     */
    private String photoFileName;
    /**
     * 相机拍照的保存地址
     */
    protected File cacheDir;
    private Uri outputUri;
    /* 相关宽、高、之比 */
    /**
     * 剪辑的宽
     */
    public int cropWidth = 240;
    /**
     * 剪辑的高
     */
    public int cropHeight = 240;
    public boolean cropEnabled = true;
    public boolean compress = true;
    public boolean saveToGallery = true;
    /**
     * 宽高之比
     */
    public int aspectX = 1;
    public int aspectY = 1;

    /**
     * Accepts an Activity or a support Fragment and throws IllegalStateException for null or
     * anything else. A fragment must already be attached, since its activity is used to find the
     * crop directory, which is created if missing.
     */
    public PhotoTaker(Object activity) {
        if (activity == null) {
            throw new IllegalStateException("activity or fragment 不能为空");
        }
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
            this.cacheDir = ensureDir(StorageDirs.getCropDir(this.activity).getAbsolutePath());
        } else if(activity instanceof Fragment) {
            this.fragment = (Fragment)activity;
            this.cacheDir = ensureDir(StorageDirs.getCropDir(this.fragment.getActivity()).getAbsolutePath());
            this.activity = this.fragment.getActivity();
        }else{
            throw new IllegalStateException("activity must be activity or fragment");
        }
    }


    /**
     * 设置照片被选择的监听通知
     * 
     * @param photoPickedListener
     */
    public void setPickListener(OnPhotoPickedListener photoPickedListener) {
        this.photoPickedListener = photoPickedListener;
    }

    public void setCropListener(OnCropResultListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setOutputListener(OnOutputPathListener outputListener) {
        this.outputListener = outputListener;
    }

    /**
     * 处理 onActivityResult 分发过来的结果
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled camera or crop, is logged and dropped, so
        // listeners never hear of cancellations.
        if (resultCode != Activity.RESULT_OK) {
            Log.e("PhotoTaker", "请求结果不一致");
            return;
        }

        switch (requestCode) {
        // 图库选取照片
        case 4097: {
            if (data != null) {
                Uri uri = data.getData();
                String path = null;
                // Content Uris are resolved to a path through the MediaStore DATA column, which is
                // read only when a pick listener is set. A Uri with another scheme gets no pick
                // callback but still goes on to cropping.
                if (uri != null && this.activity != null) {
                    if (uri.getScheme().trim().equalsIgnoreCase("content")) {
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = null;
                        try {
                            cursor = this.activity.getContentResolver().query(uri, filePathColumn, null,
                                    null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                if (photoPickedListener != null) {
                                    path = cursor.getString(columnIndex);
                                    photoPickedListener.onPicked(path, uri);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (uri.getScheme().trim().equalsIgnoreCase("file")) {
                        String filePath =  uri.getPath();
                        if (photoPickedListener != null) {
                            photoPickedListener.onPicked(filePath, uri);
                        }
                    }
                    // 如果是要剪辑
                    if(cropListener != null || outputListener != null){
                    	startCrop(uri);
                    }
                } else {
                    // An intent without a data Uri falls back to a bitmap in its extras.
                    handleThumbnail(data);
                }
            }
            break;
        }
        // 拍照后之后进入剪辑
        case 4099: {
            // Depends on cameraFile having been set by takePhoto on this same instance. A
            // recreated instance has it null and ignores the result.
            if (cameraFile != null) {
                if (photoPickedListener != null && cameraFile != null) {
                    photoPickedListener.onPicked(cameraFile.getAbsolutePath(), null);
                }
                /* 如果是要剪辑 */
                if(cropListener != null || outputListener != null){
	                try {
	                    // The photo's file Uri becomes the crop input.
	                    Uri uri = Uri.fromFile(cameraFile);
	                    startCrop(uri);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
                }
            }
            break;
        }
        // 获取缩略图
        case 4098: {
        	handleThumbnail(data);
            break;
        }
        // 剪辑照片
        case 6709: {
            // The crop output Uri comes from CropIntentBuilder.getOutput. The listener gets its
            // path, and any exception from the listener is swallowed.
            if (data.getExtras() != null) {
                Uri uri = CropIntentBuilder.getOutput(data);
                if (cropListener != null && uri != null) {
                	try {
                		String path = uri.getPath();
                        cropListener.onCropResult(path, uri);
                	} catch (Exception e) {
                	}
                }

            }
            break;
        }
        // 返回输出路径
        case 4100: {
            // A missing or empty "outPutPath" extra skips the callback.
            String outPutPath = data.getStringExtra("outPutPath");
            if (outputListener != null) {
                if (!TextUtils.isEmpty(outPutPath)) {
                	outputListener.onOutputPath(outPutPath);
                }
            }
            break;
        }
        default:
        }
    }

    /**
     * 处理缩略图
     * 
     * @param data
     */
    private void handleThumbnail(Intent data) {
        // Saves the "data" bitmap as a timestamped JPEG in cacheDir. It is reported to the crop
        // listener only if saving worked, and saveBitmap recycles the bitmap either way.
        Bundle bundle = data.getExtras();
        if (bundle == null) 			return;
        Bitmap bm = bundle.getParcelable("data");
        if (bm == null) 			return;
        /* 存储文件*/
        String filename = "tmp_" + SystemClock.elapsedRealtime() + ".jpg";
        File file = ensureFile(cacheDir, filename);
        boolean saveSucceed = saveBitmap(bm, file); 
        if(saveSucceed && cropListener != null){
        	cropListener.onCropResult(file.getAbsolutePath(), outputUri);
        }
    }

    /**
     * 进入剪辑
     * 
     * @param data
     * @return true
     */
    public boolean startCrop(Uri data) {
    	// Each crop gets a new millisecond-stamped output file. The fragment is preferred over the
    	// activity, so the result arrives in the fragment's onActivityResult. Always returns true.
    	String cropFileName = "cropped" + System.currentTimeMillis() + ".jpg";
        File cropFile = ensureFile(cacheDir, cropFileName);
        Uri output = Uri.fromFile(cropFile);
        if(fragment != null){
            new CropIntentBuilder(data).setOutput(output).setAspectRatio(aspectX, aspectY)
                    .setOutputSize(cropWidth, cropHeight).start(fragment);
        }else if(activity != null){
            new CropIntentBuilder(data).setOutput(output).setAspectRatio(aspectX, aspectY)
                    .setOutputSize(cropWidth, cropHeight).start(activity);
        }
        return true;
    }

    /**
     * 使用系统相机进行拍照
     * 
     * @return
     */
    public boolean takePhoto() {
        try {
            // The empty file is created before the camera starts and passed as EXTRA_OUTPUT, so
            // the camera writes the full photo there for the 4099 result to read.
            photoFileName = SystemClock.elapsedRealtime() + ".jpg";
            cameraFile = ensureFile(cacheDir, photoFileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            Uri uri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if(fragment != null){
                fragment.startActivityForResult(intent, 4099);
            } else if(activity != null){
                activity.startActivityForResult(intent, 4099);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the placeholder file when launching fails, for example when no app handles
            // the capture intent.
            if(cameraFile.exists()){
                cameraFile.delete();
            }
            return false;
        }
    }

    /**
     * 确保目录存在,返回目录.
     * 
     * @param path
     *            父路径
     * @return dir
     */
    private File ensureDir(String path) {
        // A mkdirs failure is not reported, so the returned directory may not exist.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 确保文件存储
     * 
     * @param dir
     * @param name
     * @return
     */
    private File ensureFile(File dir, String name) {
        // An existing file is reused. Creation errors are only printed, so the returned File may
        // not exist.
        File file = new File(dir, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 保存照片为文件
     * 
     * @param bitmap
     * @param file
     * @return true 保存成功, false 保存失败
     */
    private boolean saveBitmap(Bitmap bitmap,File file){
        // Writes a JPEG at quality 100 and recycles the bitmap in finally whether or not the write
        // succeeded, so callers must not use the bitmap afterwards.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return false;
    }
}
