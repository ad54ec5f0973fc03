// Stand-in for Umeng's online config SDK (com.umeng.onlineconfig, not served by any registry):
// only the members that the code calls. Nothing is fetched from Umeng; the parameters are read
// from the preferences "umeng_online_config", and a parameter never set reads as "".
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getString(key, "");
    }
}
