/*
 * Process-wide static settings filled in by the app; every field but cityCode is null or 0 until
 * then.
 */
package com.dratetia.libraries.clwelfare;

/**
 * What the app tells the welfare module when it starts it (WelfareCourierServer.onApplication).
 */
public class WelfareConfig {
    /** The app's tab that shows the module, for its badge. */
    public static String tabKey;
    /** 0 release, 1 pre-release, 2 test. */
    public static int env;
    public static String cityCode = "021";
    public static String appName;
}
