package com.dratetia.clshare.core;

import android.os.Environment;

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
}
