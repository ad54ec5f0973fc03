/*
 * Holds process-wide static settings for the quote module, shared by any code that reads or
 * assigns them. It also turns the host app name reported by Courier into a service tag string.
 */
package cn.branonex.baojia;

import cn.branonex.baojia.model.UserInfo;

import com.dratetia.support.courier.AppConfig;
import com.dratetia.support.courier.Courier;

public class BaojiaConfig {


    public static UserInfo currentUser = null;


    public static String areaCode = "021";

    /**
     * equals is called on the constant's string, so a null app name just falls through; any
     * unmatched name gets "cl5", the same tag as DrivingTest.
     */
    public static String getServiceTag() {
        String appName = getCourier().getAppName();
        if (ServiceType.QueryViolations.toString().equals(appName)) {
            return "cl3";
        } else if (ServiceType.DrivingTest.toString().equals(appName)) {
            return "cl5";
        } else if (ServiceType.DratetiaWelfare.toString().equals(appName)) {
            return "cl17";
        } else {
            return "cl5";
        }
    }

    /**
     * Looked up again on every call, with no cached copy.
     */
    public static AppConfig getCourier() {
        return Courier.getInstance().getAppConfig();
    }

    public static String sessionToken = null;
    public static String deviceId = null;
    public static String appName = "爱车";
    //是否为调试模式
    public static boolean debugMode = false;
    //apiKey
    public static String apiKey = null;

    public static String cityName = null;
    //版本号
    public static int versionCode = 0;
}
