/*
 * Gets an image for an Activity or support Fragment, by camera or gallery pick, optionally crops
 * it, and reports file paths through callbacks. takePhoto and pickImage launch the external app
 * with request codes 4099 and 4097; the host must forward its onActivityResult here, which
 * dispatches on the code, resolves a path, calls finishCallback and, when a path or output-path
 * callback is set, starts a crop whose result comes back as 6709. The save directory and names set
 * through setOutput, and captureFile set by takePhoto, are shared between the launch and the later
 * result.
 */
package cn.branonex.chelunheadline.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import java.util.List;
import java.util.UUID;

public class PhotoTaker {

    /**
     * Public crop settings read by startCrop and pickImage; faceDetection is sent inverted as the
     * noFaceDetection extra.
     */
    public int outputWidth = 240;
    public int outputHeight = 240;
    public boolean scaleCrop = true;
    public boolean faceDetection = true;
    public boolean returnData = true;
    public int aspectX = 1;
    public int aspectY = 1;

    private FinishCallback finishCallback;// 完成回调
    private PathCallback pathCallback;// 获取图片路径的回调
    private OutputPathCallback outputPathCallback;// 获取裁剪后的图片回调

    private Activity activity;
    private Fragment fragment;

    protected File saveDir;
    protected String tmpFileName;
    protected String savePath;// 图片名字

    private Uri imageUri;

    /**
     * Set by takePhoto before the camera starts and read when result 4099 arrives; it stays null
     * if takePhoto was not called on this instance.
     */
    private String captureFileName;
    private File captureFile;

    /**
     * Saves under the directory from PermissionUtil.getSaveDir, naming the file by the current
     * time in milliseconds plus ".jpg".
     */
    public PhotoTaker(Activity activity) {
        this(activity, PermissionUtil.getSaveDir(activity).getAbsolutePath(), System.currentTimeMillis()
                + ".jpg");
    }

    /**
     * A Fragment supplies both fields, its activity taken at construction; any other object type
     * leaves activity and fragment null.
     */
    public PhotoTaker(Object context, String dirPath, String savePath) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof Fragment) {
            fragment = (Fragment) context;
            activity = fragment.getActivity();
        }
        setOutput(dirPath, savePath);
    }

    /**
     * Creates the directory if absent and derives the temp name, e.g. savePath "a.jpg" gives
     * tmpFileName "tmp_a.jpg".
     */
    public void setOutput(String dirPath, String savePath) {
        saveDir = ensureDirectory(dirPath);
        this.savePath = savePath;
        tmpFileName = "tmp_".concat(savePath);
    }

    public void setPathCallback(PathCallback callback) {
        pathCallback = callback;
    }

    public void setFinishCallback(FinishCallback callback) {
        finishCallback = callback;
    }

    /**
     * Only RESULT_OK results are handled; any other result code is only logged. The pick, save,
     * crop and output-path branches read the Intent without a null check, so those results must
     * carry one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4097:
                    // 从相册选择
                    Uri uri = data.getData();
                    // Without a URI, or after release cleared activity, the bitmap in the "data"
                    // extra is saved instead through handleThumbnail.
                    if (uri != null && activity != null) {
                        // 这里是有些拍照后的图片是直接存放到Uri的，所以我们可以直接从这个Uri拿到图片
                        if (uri.getScheme().trim().equalsIgnoreCase("content")) {
                            Cursor cursor = null;
                            try {
                                String[] proj = {MediaStore.Images.Media.DATA};
                                cursor = activity.getContentResolver().query(uri, proj, null, null,
                                        null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    // The row is read only when moveToFirst succeeds, so an empty
                                    // cursor is skipped.
                                    String path = cursor.getString(column_index);
                                    if (finishCallback != null) {
                                        finishCallback.onFinish(path, uri);
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else if (uri.getScheme().trim().equalsIgnoreCase("file")) {
                            String path = uri.toString().substring("file://".length());
                            if (finishCallback != null) {
                                finishCallback.onFinish(path, uri);
                            }
                        }
                        // The crop starts even when no path was resolved above, since it works
                        // from the URI itself.
                        if (pathCallback != null || outputPathCallback != null) {
                            startCrop(uri);
                        }
                    } else {
                        handleThumbnail(data);
                    }
                    break;
                case 4098:
                    // 删除临时文件
                    createFile(saveDir, tmpFileName).delete();
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = extras.getParcelable("data");
                        // 再保存至SD卡
                        File newFile = createFile(saveDir, savePath);
                        // pathCallback only hears of the file when saveBitmap wrote it; saveBitmap
                        // recycles the bitmap in every case.
                        if (saveBitmap(bitmap, newFile) && pathCallback != null) {
                            pathCallback.handlePath(newFile.getAbsolutePath(), imageUri);
                        }
                    }
                    break;
                case 4099:
                    // 拍照
                    if (captureFile == null) {
                        // A null captureFile means takePhoto never ran on this instance, so there
                        // is no file to report.
                        break;
                    }
                    if (finishCallback != null) {
                        finishCallback.onFinish(captureFile.getAbsolutePath(), null);
                    }
                    if (pathCallback != null || outputPathCallback != null) {
                        // A crop launch failure is printed and dropped, so finishCallback has
                        // still been told of the photo.
                        try {
                            startCrop(Uri.fromFile(captureFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6709: {
                    // 裁剪结果
                    createFile(saveDir, tmpFileName).delete();
                    if (data.getExtras() != null) {
                        uri = ImageCropBuilder.getOutput(data);
                        if (pathCallback != null && uri != null) {
                            String path = uri.getPath();
                            // Exceptions thrown by the path callback are swallowed so a failing
                            // handler does not break result dispatch.
                            try {
                                pathCallback.handlePath(path, uri);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
                case 4100:
                    // 输出路径
                    String outPutPath = data.getStringExtra("outPutPath");
                    if (outputPathCallback != null && !TextUtils.isEmpty(outPutPath)) {
                        outputPathCallback.handleOutputPath(outPutPath);
                    }
            }
        } else {
            Log.e("PhotoTaker", "请求结果不一致");
        }
    }


    /**
     * Each thumbnail gets a fresh "tmp_" name from elapsedRealtime, so earlier thumbnails are not
     * overwritten; both callbacks receive the same path, and only when the save succeeded.
     */
    private void handleThumbnail(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = (Bitmap) extras.getParcelable("data");
            File newFile = createFile(saveDir,
                    "tmp_".concat(SystemClock.elapsedRealtime() + ".jpg"));
            if (saveBitmap(bitmap, newFile)) {
                if (finishCallback != null) {
                    finishCallback.onFinish(newFile.getAbsolutePath(), imageUri);
                }
                if (pathCallback != null) {
                    pathCallback.handlePath(newFile.getAbsolutePath(), imageUri);
                }
            }
        }
    }

    /**
     * The output goes to a new UUID-named JPEG created in saveDir, so repeated crops do not reuse
     * a file. When built from a Fragment the crop is started from it, so the 6709 result arrives
     * in the fragment's onActivityResult. It returns true whenever it returns; launch exceptions
     * propagate to the caller.
     */
    public boolean startCrop(Uri imageUri) {
        File newFile = createFile(saveDir, UUID.randomUUID().toString() + ".jpg");
        Uri outUri = Uri.fromFile(newFile);
        if (fragment != null) {
            ImageCropBuilder builder = new ImageCropBuilder(imageUri);
            builder.setOutput(outUri).setAspectRatio(aspectX, aspectY).setOutputSize(outputWidth, outputHeight).start(fragment);
        } else {
            ImageCropBuilder builder = new ImageCropBuilder(imageUri);
            builder.setOutput(outUri).setAspectRatio(aspectX, aspectY).setOutputSize(outputWidth, outputHeight).start(activity);
        }
        return true;
    }

    /**
     * Creates an empty timestamped file and asks the camera app to write the full-size photo into
     * it through EXTRA_OUTPUT, with return-data off; the file is read back when result 4099
     * arrives.
     */
    public boolean takePhoto() {
        boolean ok = true;
        try {
            captureFileName = System.currentTimeMillis() + ".jpg";
            captureFile = createFile(saveDir, captureFileName);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            if (fragment != null) {
                fragment.startActivityForResult(intent, 4099);
            } else {
                activity.startActivityForResult(intent, 4099);
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        // Reached only after a launch exception: the empty file made for the photo is removed and
        // false is returned.
        if (captureFile.exists()) {
            captureFile.delete();
        }
        return ok;
    }

    /**
     * Only ActivityNotFoundException is caught, returning false; other exceptions reach the
     * caller.
     */
    public boolean pickImage() {
        boolean ok = true;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("vnd.android.cursor.dir/image");
            intent.putExtra("return-data", returnData);

            // When some app answers the camera crop action, the picker is asked to crop too, with
            // the aspect ratio, output size and scale fields; the result still returns as 4097.
            if (!hasCropApp()) {
                intent.putExtra("return-data", returnData);
                startPickActivity(intent);
            } else {
                intent.putExtra("crop", "true");
                intent.putExtra("noFaceDetection", !faceDetection); // no face detection

                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);

                intent.putExtra("outputX", outputWidth);
                intent.putExtra("outputY", outputHeight);
                intent.putExtra("scale", scaleCrop);

                intent.putExtra("return-data", returnData);
                startPickActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            ok = false;
        }
        return ok;
    }

    private void startPickActivity(Intent intent) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, 4097);
        } else {
            activity.startActivityForResult(intent, 4097);
        }
    }

    /**
     * Check if there is a ready to use crop App
     *
     * @return true if exists
     */
    private boolean hasCropApp() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        final List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        final int size = list.size();
        return (size > 0);
    }

    /**
     * 确保路径目录存在
     */
    private File ensureDirectory(String dir) {
        // The File is returned whether or not mkdirs succeeded.
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    /**
     * 创建文件
     */
    private File createFile(File dir, String path) {
        // An IOException is only printed; the File is returned either way, existing or not.
        File file = new File(dir, path);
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
     * 保存图片并回收内存
     *
     * @return true if saved
     */
    private boolean saveBitmap(Bitmap bitmap, File file) {
        // Writes JPEG at quality 100 and returns true only once write, flush and close all
        // succeed. The finally block recycles the bitmap on every path, so callers must not use it
        // afterwards.
        try {
            FileOutputStream fileOutputStream = null;
            if (bitmap == null) {
                return false;
            }

            try {
                fileOutputStream = new FileOutputStream(file);

                // A null bitmap never reaches this point; it returns false above.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Gets the path of a saved or cropped image plus a URI; its boolean result is not read here.
     */
    public interface PathCallback {

        boolean handlePath(String fullpath, Uri output);
    }

    public interface FinishCallback {

        void onFinish(String fullpath, Uri output);
    }

    public interface OutputPathCallback {

        boolean handleOutputPath(String path);
    }

    /**
     * Drops activity and the path and finish callbacks, so later results are not reported through
     * them, and a pick result falls to handleThumbnail because activity is null.
     */
    public void release() {
        this.activity = null;
        this.imageUri = null;
        this.pathCallback = null;
        this.finishCallback = null;
    }
}
