package com.dratetia.clshare.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dratetia.clshare.auth.AuthListener;
import com.dratetia.clshare.model.ShareErrorCode;
import com.dratetia.clshare.model.ShareParams;
import com.dratetia.clshare.share.ShareCallback;
import com.dratetia.clshare.util.FileUtils;

import java.io.File;

/**
 * The share entry point (one home of the ShareConfig that the callers import from api, auth, sdk
 * and core): keeps the settings made at start. The share actions of the tree's share/ShareConfig
 * join here with the share SDK tasks.
 */
public class ShareConfig {

    private static ShareConfig instance;
    private ShareOptions options;

    private ShareConfig() {
    }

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

    public ShareOptions getOptions() {
        return options;
    }

    /**
     * Keeps the settings and clears the share files left under /dratetia/clshare/.
     */
    public void init(ShareOptions options) {
        if (options != null) {
            this.options = options;
        }
        String rootPath = Environment.getExternalStorageDirectory() + "/dratetia/clshare/";
        if (FileUtils.exists2(rootPath)) {
            FileUtils.deleteRecursively(new File(rootPath));
        }
    }

    /**
     * Shares to a platform (1 QQ, 2 Sina, 4 Weixin, 8 Weixin circle). No platform's share task is
     * in the build yet, so, as the tree's share/ShareConfig does for a platform without settings,
     * the callback gets NOINITCONFIG.
     */
    public void share(Activity activity, int platform, ShareParams params, ShareCallback callback) {
        if (activity == null) {
            return;
        }
        if (callback != null) {
            callback.onError(ShareErrorCode.NOINITCONFIG.getCode(), ShareErrorCode.NOINITCONFIG.toString());
        }
    }

    /**
     * Authorizes with a platform; answers as share does while no platform task is in the build.
     */
    public void authorize(Activity activity, int platform, AuthListener listener) {
        share(activity, platform, null, listener);
    }

    /**
     * Called from the sharing activity's onResume; no share task is running without a platform.
     */
    public void onResume() {
    }

    /**
     * Called from the sharing activity's onActivityResult; no share task waits for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
