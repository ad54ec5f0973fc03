package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (test side, a Robolectric shadow) for the device part of AMap's location client: no
 * location service is bound and no AMap host is asked; startLocation reports one fix, a sample
 * position in Shanghai, to the listener on the main thread.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    /**
     * Setting a location option has no effect here. With AMap's client the option picks the mode,
     * the interval and whether to locate only once, but here every startLocation gives the same
     * single fix.
     */
    public static final double LATITUDE = 31.2304;
    public static final double LONGITUDE = 121.4737;

    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        final AMapLocationListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onLocationChanged(fix());
                }
            }
        });
    }

    @Implementation
    protected void stopLocation() {
    }

    @Implementation
    protected void onDestroy() {
    }

    private static AMapLocation fix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(0);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setCountry("中国");
        location.setProvince("上海市");
        location.setCity("上海市");
        location.setDistrict("黄浦区");
        location.setCityCode("021");
        location.setAdCode("310101");
        location.setAddress("上海市黄浦区人民大道200号");
        return location;
    }
}
