package com.dratetia.clshare.core;

import android.content.Context;

import com.dratetia.clshare.share.AppCredentials;

/**
 * The share settings made at start: the app context and the WeChat app id and secret.
 * (The tree's share/ShareConfig2 is the same settings object with the other platforms; it joins
 * here with the share actions.)
 */
public class ShareOptions {
    final Context context;
    final AppCredentials wechat;

    private ShareOptions(Builder builder) {
        context = builder.context;
        wechat = builder.wechat;
    }

    public Context getContext() {
        return context;
    }

    public AppCredentials getWechat() {
        return wechat;
    }

    public static class Builder {
        private Context context;
        private AppCredentials wechat;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setWechat(String appId, String secret) {
            wechat = new AppCredentials(appId, secret);
            return this;
        }

        public ShareOptions build() {
            return new ShareOptions(this);
        }
    }
}
