/*
 * Holds the settings each share platform needs, built through Builder. isSupported decides, per
 * platform number, whether the matching setting was provided, and ShareConfig checks it before
 * creating a task.
 */
package com.dratetia.clshare.share;

import android.content.Context;

/**
 * 分享参数
 */
public class ShareConfig2 {
    final Context context;
    final ShareTarget target;
    final ShareParams shareParams;
    final AppCredentials credentials;
    String extra = "";

    private ShareConfig2(Builder builder) {
        context = builder.context;
        target = builder.target;
        shareParams = builder.shareParams;
        credentials = builder.credentials;
        extra = builder.extra;
    }

    public Context getContext() {
        return context;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public ShareTarget getTarget() {
        return target;
    }

    public AppCredentials getCredentials() {
        return credentials;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * 检查分享设置是否支持此分享平台
     */
    public boolean isSupported(int platform) {
        // Platform 2 counts as supported only if setShareParams was called, and an unknown number
        // such as 64 always gives false.
        boolean result = true;
        switch (platform) {
            case 1:
            case 32:
                if (target == null) {
                    result = false;
                }
                break;
            case 2:

                if (shareParams == null) {
                    result = false;
                }
                break;

            case 4:
            case 8:
            case 16:
                if (credentials == null) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static class Builder {
        private Context context;
        private ShareTarget target;
        private ShareParams shareParams;
        private AppCredentials credentials;
        private String extra;

        public Builder(Context context) {
            // Keeps the application context, so a config held by the ShareConfig singleton does
            // not retain the Activity passed in.
            this.context = context.getApplicationContext();
        }

        /**
         * Calling this again replaces the earlier pair. The same holds for setTarget and
         * setShareParams.
         */
        public Builder setCredentials(String key, String secret) {
            credentials = new AppCredentials(key, secret);
            return this;
        }

        /**
         * QQ's app id.
         */
        public Builder setTarget(String appId) {
            target = new ShareTarget();
            target.value = appId;
            return this;
        }

        /**
         * Weibo's app key.
         */
        public Builder setShareParams(String appKey) {
            shareParams = new ShareParams(appKey);
            return this;
        }

        public ShareConfig2 build() {
            return new ShareConfig2(this);
        }
    }
}
