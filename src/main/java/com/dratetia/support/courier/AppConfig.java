/*
 * Holds process-wide app facts that Courier.init fills in once: application context, Application,
 * app identity, package name and version code. Every setter keeps its first value and logs a
 * warning on later calls. The getters for context, name and package log an error and return null
 * when unset. All setters except setApplication are package-private, so only code in this package
 * can fill them.
 */
package com.dratetia.support.courier;

import android.app.Application;
import android.content.Context;

public final class AppConfig {
    private Context context = null;
    private Application application = null;
    private String appName = null;
    private String packageName = null;
    private int appVersion = 0;

    /**
     * 获取项目的applicationContext.
     *
     * @return Context
     */
    public Context getContext() {
        // Callers must handle null when this is read before Courier.init.
        if (context != null) {
            return this.context;
        }

        CourierLog.error("please set appContext before get it!");
        return null;
    }

    /**
     * 设置项目的applicationContext.
     *
     * @param context {@link Context}
     */
    void setContext(Context context) {
        // Write-once: a second call is ignored, even with a different context.
        if (this.context == null) {
            this.context = context;
        } else {
            CourierLog.warn("appContext has been set before, ignore.");
        }
    }

    public void setApplication(Application application) {
        if (this.application == null) {
            this.application = application;
        } else {
            CourierLog.warn("application has been set before, ignore.");
        }
    }

    public String getAppName() {
        if (appName != null) {
            return appName;
        }

        CourierLog.error("please set appName before get it!");
        return null;
    }

    /**
     * 设置app name.
     */
    void setAppName(String appName) {
        if (this.appName == null) {
            this.appName = appName;
        } else {
            CourierLog.warn("appName has been set before, ignore.");
        }
    }

    public String getPackageName() {
        if (packageName != null) {
            return packageName;
        }

        CourierLog.error("please set packageName before get it!");
        return null;
    }

    /**
     * 设置app包名
     */
    void setPackageName(String packageName) {
        if (this.packageName == null) {
            this.packageName = packageName;
        } else {
            CourierLog.warn("packageName has been set before, ignore.");
        }
    }

    /**
     * 设置app当前的版本号.
     */
    void setAppVersion(int version) {
        // 0 doubles as "unset", so a stored version of 0 can still be replaced by a later call.
        if (this.appVersion == 0) {
            this.appVersion = version;
        } else {
            CourierLog.warn("appVersion has been set before, ignore.");
        }
    }
}
