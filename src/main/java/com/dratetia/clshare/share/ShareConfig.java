/*
 * Acts as the single entry point for sharing. init stores the platform config and empties the
 * cache directory. share and shareContent check the config, drop any pending delayed cancel, keep
 * the callback and build a platform task; share starts it, and shareContent runs it on a new
 * thread. cancelWithDelay and onActivityResult act on the task last created.
 */
package com.dratetia.clshare.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dratetia.clshare.model.ShareContent;
import com.dratetia.clshare.model.ShareErrorCode;
import com.dratetia.clshare.sdk.QQShareTask;
import com.dratetia.clshare.sdk.ShareTask;
import com.dratetia.clshare.sdk.WeiboShareTask;
import com.dratetia.clshare.sdk.WeixinShareTask;
import com.dratetia.clshare.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareConfig {

    private static ShareConfig instance;
    private ShareConfig2 config;
    private ShareCallback callback;
    private ShareTask shareTask;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ShareConfig() {

    }

    /**
     * Checks twice, the second time under the class lock, so only one instance is created even
     * when two threads call this at once.
     */
    public static ShareConfig getInstance() {
        if (instance == null) {
            synchronized (ShareConfig.class) {
                if (instance == null) {
                    instance = new ShareConfig();
                }
            }
        }
        return instance;
    }

    public ShareConfig2 getConfig() {
        return config;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    /**
     * 初始化分享相关的配置信息
     *
     * @param config : 分享配置信息
     */
    public void init(ShareConfig2 config) {
        // A null config keeps the previous one, but the cache directory is cleared either way.
        if (config != null) {
            this.config = config;
        }

        clearCache();
    }

    /**
     * 无需设置分享内容
     *
     * @param activity : 当前Activity
     * @param platform : 分享平台,自定义标识
     * @param callback : 分享结果回调
     */
    public void share(Activity activity, int platform, ShareCallback callback) {
        if (activity == null) {
            return;
        }

        // A platform this config cannot serve is reported with the same not-initialized code.
        if (config == null || !config.isSupported(platform)) {
            if (callback != null) {
                callback.onError(ShareErrorCode.NOINITCONFIG.getCode(), ShareErrorCode.NOINITCONFIG.toString());
            }
            return;
        }

        // Removes any CancelRunnable still waiting from cancelWithDelay, so a new share is not
        // followed by a stale onCancel.
        handler.removeCallbacksAndMessages(null);
        this.callback = callback;
        shareTask = createShareTask(activity, platform, callback, config);
        shareTask.start();
    }

    public void shareContent(Activity activity, int platform, final ShareContent content, ShareCallback callback) {
        if (activity == null) {
            return;
        }

        if (config == null) {
            if (callback != null) {
                callback.onError(ShareErrorCode.NOINITCONFIG.getCode(), ShareErrorCode.NOINITCONFIG.toString());
            }
            return;

        }

        // Done before validation, so even a rejected call cancels a pending delayed onCancel.
        handler.removeCallbacksAndMessages(null);

        this.callback = callback;

        if (!config.isSupported(platform)) {
            //传入的分享类型没有相关配置
            if (callback != null) {
                callback.onError(ShareErrorCode.NOINITCONFIG.getCode(), ShareErrorCode.NOINITCONFIG.toString());
            }
            return;
        }

        if (content == null || content.isEmpty()) {
            if (callback != null) {
                callback.onError(ShareErrorCode.NOSHAREDATA.getCode(), ShareErrorCode.NOSHAREDATA.toString());
            }
            return;
        }

        shareTask = createShareTask(activity, platform, callback, config);

        // The thread reads shareTask when it runs, so if reset or cancelWithDelay clears the field
        // first, nothing is shared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shareTask != null) {
                    shareTask.share(content);
                }
            }
        }).start();

    }


    /**
     * Posts onCancel for 10,000 ms later and drops the task at once, so onActivityResult ignores
     * results that arrive afterwards.
     */
    public synchronized void cancelWithDelay() {
        if (shareTask != null && shareTask.callback != null) {
            CancelRunnable cancelRunnable = new CancelRunnable(shareTask.callback);
            handler.postDelayed(cancelRunnable, 10 * 1000);
            shareTask = null;
        }
    }

    class CancelRunnable implements Runnable {
        /**
         * A weak reference, so the waiting runnable does not keep the callback alive.
         */
        private WeakReference<ShareCallback> callbackRef;

        public CancelRunnable(ShareCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            ShareCallback callback = callbackRef.get();
            // Fires only if this callback is still the current one; reset() or a share with a
            // different callback stops it.
            if (callback != null && callback == ShareConfig.getInstance().callback) {
                callback.onCancel();
            }
        }
    }

    /**
     * {@link android.app.Activity#onActivityResult(int, int, Intent)}中
     * 需要调用该方法
     *
     * @param requestCode : the request code you send
     * @param resultCode  : result code returned
     * @param data        : data returned
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareTask != null) {
            shareTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创建分享任务
     *
     * @param activity : activity参数
     * @param platform : 分享平台
     * @param callback : 回调接口
     * @param config   : 分享平台的相关配置
     * @return : returns 分享具体任务
     */
    private ShareTask createShareTask(Activity activity, int platform, ShareCallback callback, ShareConfig2 config) {
        ShareTask result = null;
        if (activity == null)
            return result;

        // Uses the same groups as ShareConfig2.isSupported: 1 and 32 go to QQ, 2 to Weibo, and 4,
        // 8 and 16 to Weixin. Any other value gives null.
        switch (platform) {
            case 1:
            case 32:
                result = new QQShareTask(activity, callback, config, platform);
                break;
            case 2:
                result = new WeiboShareTask(activity, callback, config, platform);
                break;
            case 4:
            case 8:
            case 16:
                result = new WeixinShareTask(activity, callback, config, platform);
                break;
            default:
                break;

        }
        return result;
    }

    /**
     * 清理外部存储目录/dratetia/clshare/
     * 下的所有文件和文件夹
     */
    private void clearCache() {
        String rootPath = Environment.getExternalStorageDirectory() + "/dratetia/clshare/";
        if (FileUtils.exists2(rootPath)) {
            FileUtils.deleteRecursively(new File(rootPath));
        }
    }

    /**
     * With callback null, a pending CancelRunnable finds no match and does not call onCancel.
     */
    public void reset() {
        shareTask = null;
        callback = null;
    }
}
