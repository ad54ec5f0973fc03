// Stand-in for the Alibaba account SDK's settings (com.ali.auth.third, not served by any registry),
// which the Taobao union SDK uses: only the debug switch that the welfare module sets.
package com.ali.auth.third.core.config;

public class ConfigManager {
    public static boolean DEBUG = false;
}
