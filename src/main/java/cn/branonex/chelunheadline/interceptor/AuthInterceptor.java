/*
 * Adds the user agent, access token and city code to each request passing through this
 * interceptor, and reacts to a session-status header on the response. Token and city are read from
 * preferences on every request, so changes take effect without rebuilding the client.
 */
package cn.branonex.chelunheadline.interceptor;

import android.content.Context;
import android.text.TextUtils;

import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.support.clad.utils.TaskExecutor;
import com.dratetia.support.common.utils.ScreenUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private TaskExecutor executor = new TaskExecutor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = AppInitializer.getAppContext();

        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        requestBuilder.header("User-Agent", ScreenUtils.getUserAgent(context));
        String acToken = UserPrefs.getAcToken(context);
        String cityCode = LocationPrefs.getPreLocationCityCode();

        // Non-empty values are added with addEncodedQueryParameter, so they enter the URL as
        // given, without further percent-encoding. For example, /list?page=2 with token t1 and
        // city c9 becomes /list?page=2&ac_token=t1&_cityCode=c9.
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        if (!TextUtils.isEmpty(acToken)) {
            urlBuilder.addEncodedQueryParameter("ac_token", acToken);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            urlBuilder.addEncodedQueryParameter("_cityCode", cityCode);
        }

        // Only POST requests whose body is a FormBody are rewritten. Their existing fields are
        // copied in order and the token and city appended, so such requests carry these values in
        // both the query and the body. Other POST bodies, such as JSON, are sent unchanged.
        if ("POST".equals(request.method())) {
            RequestBody requestBody = request.body();
            if (requestBody instanceof FormBody) {
                FormBody body = (FormBody) requestBody;
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (int i = 0; i < body.size(); i++) {
                    formBuilder.add(body.name(i), body.value(i));
                }
                if (!TextUtils.isEmpty(acToken)) {
                    formBuilder.add("ac_token", acToken);
                }
                if (!TextUtils.isEmpty(cityCode)) {
                    formBuilder.add("_cityCode", cityCode);
                }
                requestBuilder.post(formBuilder.build());
            }
        }

        // The URL is set after any body change, so both edits land on the same rebuilt request.
        requestBuilder.url(urlBuilder.build());

        // The response is checked only after the rebuilt request has been sent.
        Response response = chain.proceed(requestBuilder.build());

        // A "dratetia-cookie-status" header of "1" means the session is invalid: stored user info is
        // wiped and a toast is shown through the executor instead of on the network thread.
        if (TextUtils.equals(response.header("dratetia-cookie-status"), "1")) {
            UserPrefs.clearUserInfo(context);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(
                            AppInitializer.getAppContext(),
                            "用户信息已过期，请重新登录"
                    );
                }
            });
        }

        // The response is returned unchanged even when the session was flagged as invalid; only
        // stored user info and the toast are affected.
        return response;
    }
}
