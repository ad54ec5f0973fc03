/*
 * Starts the app through Tinker's loader shell with every patch kind enabled, passing the delegate
 * and loader classes only by name.
 */
package cn.branonex.chelunheadline;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class CustomApplication extends TinkerApplication {

    public CustomApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "cn.branonex.chelunheadline.tinker.CustomApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
