/*
 * Receives the host app's lifecycle calls through Courier and copies the host's city and device
 * token into static BaojiaConfig fields, which the rest of the module reads. onApplication and
 * onAppStart both refresh those fields. onAppStart also starts the matching service on every call,
 * and link handling is handed to UriRouter.
 */
package cn.branonex.baojia.courier;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.UriRouter;
import cn.branonex.baojia.model.UserInfo;
import cn.branonex.baojia.service.MatchCollectionService;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.annotation.CourierExported;

/**
 * The car-price module's server, reached by the name "clbaojia" through Courier: it takes the
 * app's settings into BaojiaConfig and opens the module's links.
 */
@CourierExported("clbaojia")
public class BaojiaCourierServer {

    /**
     * The module's name is its tab key in the app (for the tab badge).
     */
    public void onApplication(String moduleName) {
        BaojiaConfig.apiKey = moduleName;
        readAppSettings();
    }

    /**
     * The home screen is up: the settings read again, and the garage's matching run (it matches a
     * car again only after its interval).
     */
    public void onAppStart() {
        readAppSettings();
        Context context = Courier.getInstance().getAppConfig().getContext();
        context.startService(new Intent(context, MatchCollectionService.class));
    }

    /**
     * Reads the user's city and the device from the app; the city's code is the module's area
     * code where the app has one.
     */
    private void readAppSettings() {
        AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
        // Without a client the config fields keep whatever an earlier call left; nothing is
        // cleared.
        if (client == null) {
            return;
        }
        UserInfo user = new UserInfo();
        user.setCityId(client.getCityCode());
        user.setCityName(client.getCity());
        // Every refresh puts a new UserInfo in place, so anyone holding the old object does not
        // see later changes.
        BaojiaConfig.currentUser = user;
        BaojiaConfig.cityName = user.getCityName();
        BaojiaConfig.deviceId = client.getDeviceToken();
        // An empty city code leaves the earlier area code in place instead of blanking it.
        if (!TextUtils.isEmpty(user.getCityId())) {
            BaojiaConfig.areaCode = user.getCityId();
        }
    }

    public void onAppExit() {
    }

    public boolean handleScheme(Context context, Uri uri) {
        // Returns UriRouter's answer unchanged, which tells the caller whether the link was taken.
        return UriRouter.route(context, uri);
    }
}
