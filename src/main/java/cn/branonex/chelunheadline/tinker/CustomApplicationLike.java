/*
 * Runs the app's start-up inside Tinker's application wrapper. The constructor only passes
 * Tinker's launch values on to DefaultApplicationLike. onCreate lets the superclass finish first,
 * then calls AppInitializer.init2 with the real Application.
 */
package cn.branonex.chelunheadline.tinker;

import android.app.Application;
import android.content.Intent;

import cn.branonex.chelunheadline.app.AppInitializer;

import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * The application's start: CustomApplication hands over to this class by its name.
 */
public class CustomApplicationLike extends DefaultApplicationLike {

    public CustomApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init2(getApplication());
    }
}
