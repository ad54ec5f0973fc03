package standin;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (test side, a Robolectric shadow) for Bugly's crash report service: init records the app
 * id it was given and starts no upload, so no run reaches Bugly's hosts.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {

    public static volatile String appId;

    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        // The debug flag and strategy are dropped here, whereas Bugly's own init applies them.
        ShadowCrashReport.appId = appId;
    }
}
