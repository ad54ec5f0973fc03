/*
 * Wraps one android.hardware.Camera for a screen: openCamera must succeed first, because the other
 * methods that use the device check the shared camera field and skip their work while it is null.
 * Preview start and stop and releaseCamera keep a previewing flag in step with the device, and
 * releaseCamera frees it so it can be opened again. Most failures are caught and logged instead of
 * thrown; takePicture shows a toast instead, and openCamera and setCameraDisplayOrientation report
 * failure as integer codes.
 */
package cn.branonex.chelunheadline.utils.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.branonex.chelunheadline.utils.ToastUtils;

import com.dratetia.support.common.utils.DebugLog;

public class CameraHolder {
    /**
     * Package-visible; null until openCamera succeeds and null again after releaseCamera.
     * getCamera hands it to callers.
     */
    Camera camera;

    /**
     * Set true by startPreview even when camera is null, because the assignment sits outside the
     * null check.
     */
    private boolean previewing;

    /**
     * 首先调用打开照相机方法
     *
     * @return 成功返回0，RuntimeException返回-1，其它异常返回-2
     */
    public int openCamera(int cameraId) {
        // Camera.open reports a busy or unavailable camera with a RuntimeException, which maps to
        // -1. Any other exception maps to -2. On either failure the assignment never runs, so
        // camera keeps its previous value.
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                return -1;
            }

            return -2;
        }
        return 0;
    }

    public void stopPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
            }
            // Cleared only after stopPreview returns; if that call throws, the flag keeps its old
            // value.
            previewing = false;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void startPreview() {
        try {

            if (camera != null)
                camera.startPreview();

            previewing = true;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void releaseCamera() {
        try {
            if (camera != null) {
                // The preview callback is detached before stopping and releasing. After release
                // the Camera object cannot be used, which is why the field is nulled.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                this.previewing = false;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 拍照
     */
    public void takePicture(Camera.PictureCallback callback) {
        try {
            if (camera == null) {
                return;
            }
            // Shutter and raw callbacks are null, so only the JPEG data reaches callback. Any
            // Throwable, Errors included, ends in a toast.
            camera.takePicture(null, null, callback);

        } catch (Throwable throwable) {
            ToastUtils.showToast("拍照无法支持");
        }
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        try {
            if (camera != null) {
                // On the platform camera API autofocus needs a running preview; failures are
                // caught and logged.
                camera.autoFocus(callback);
            }

        } catch (Throwable throwable) {
            DebugLog.logException(throwable);
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);

            }
        } catch (Throwable throwable) {
            DebugLog.logError(throwable);
        }
    }


    public Camera getCamera() {


        return camera;
    }

    /**
     * @return 成功返回0，失败返回-1
     */
    public int setCameraDisplayOrientation(Activity activity, int cameraId) {
        // Front cameras add the sensor and screen angles, then negate the sum to undo mirroring;
        // back cameras subtract the screen angle. Example: a back sensor at 90 with ROTATION_90
        // gives (90-90+360)%360 = 0. A front sensor at 270 with ROTATION_0 gives 270, then
        // (360-270)%360 = 90.
        int result = 0;
        if(camera!=null){
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId,info);

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            // Any other rotation value leaves degrees at 0.
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            int displayOrientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (info.orientation + degrees) % 360;
                displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
            } else {  // back-facing
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            try{
                camera.setDisplayOrientation(displayOrientation);
            }catch (Exception e){
                result=-1;
            }
        }else{
            result=-1;
        }
        return result;
    }
}
