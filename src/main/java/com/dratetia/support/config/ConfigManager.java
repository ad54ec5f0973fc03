/*
 * Fetches a project's remote settings when init runs, caches them on the device and answers
 * lookups from that cache. init stores a ConfigDao and starts a background thread. That thread
 * requests the settings, decrypts the payload, replaces the project's group with it, and records
 * the server's update time in the __local__ group for the next request. Whatever the outcome, the
 * thread posts the project's group, or null after an exception, to a main-thread Handler, which
 * hands it to the callback stored for that group. Reads go straight to the DAO, so they return
 * null until init has set it.
 */
package com.dratetia.support.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.util.net.CipherProvider;
import com.dratetia.support.common.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class ConfigManager {

    private static volatile ConfigManager instance;

    private ConfigDao dao;

    /**
     * Callbacks keyed by group name; in this class they are read and removed only inside
     * handleMessage, on the main thread.
     */
    private Map<String, ConfigCallback> callbacks = new HashMap<String, ConfigCallback>();

    /**
     * Bound to the main looper so callbacks run on the UI thread even though fetchConfig posts
     * from a worker thread. Message 1 carries {group, map}. The entry is removed after delivery,
     * even when no callback is found, so each registration receives at most one result.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object[] objs = (Object[]) msg.obj;
                    if (objs != null && objs.length >= 2) {
                        String group = (String) objs[0];
                        ConfigCallback callback = callbacks.get(group);
                        if (callback != null) {
                            callback.onResult((Map<String, String>) objs[1]);
                        }
                        callbacks.remove(group);
                    }
                    break;
            }
        }

    };

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        init(context, "common");
    }

    /**
     * Returns without doing anything for a null context or an empty project. The DAO is assigned
     * before the thread starts, so the thread and later reads see it; the channel is worked out
     * here on the calling thread.
     */
    public void init(final Context context, final String project) {
        if (context == null || TextUtils.isEmpty(project)) {
            return;
        }
        dao = new ConfigDao(context);
        final String channel = resolveChannel(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchConfig(channel, project);
            }
        }).start();
    }

    public String getString(String key) {
        return getString("common", key);
    }

    public String getString(String group, String key) {
        return dao == null ? null : dao.getValue(group, key);
    }

    public long getLong(String key) {
        return getLong("common", key);
    }

    /**
     * Parses the stored text as a long and falls back to -1 when the key is missing or not a
     * number. For example, "42" gives 42, while null or "abc" make Long.valueOf throw, and that
     * exception is swallowed. A stored "-1" therefore looks the same as a missing value.
     */
    public long getLong(String group, String key) {
        String str = getString(group, key);
        long val = -1;
        try {
            val = Long.valueOf(str);
        } catch (Exception e) {

        }
        return val;
    }

    /**
     * Maps the app's package name to a channel, then tries the app name, and falls back to
     * "chaweizhang" when nothing matches.
     */
    private String resolveChannel(Context context) {
        String channel = null;
        String packageName = context.getPackageName();
        if (TextUtils.equals("cn.branonex.dratetia", packageName)) {
            channel = "dratetia";
        } else if (TextUtils.equals("cn.branonex.wzsearch", packageName)) {
            channel = "chaweizhang";
        } else if (TextUtils.equals("cn.branonex.drivingtest", packageName)) {
            channel = "kaojiazhao";
        } else if (TextUtils.equals("com.fzcx.supercoach.assistant", packageName)) {
            channel = "supercoach";
        } else if (TextUtils.equals("cn.branonex.chelunheadline", packageName)) {
            channel = "headline";
        } else if (TextUtils.equals("DrivingTest", ScreenUtils.getAppName(context))) {
            channel = "kaojiazhao";
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "chaweizhang";
        }
        return channel;
    }

    /**
     * A code of 1 with a config field saves the decrypted group, posts it and stores the new
     * update_time. Any other code deletes the cached group, so an empty map is posted. A failed
     * request, an empty body or a missing config field posts whatever is cached, and an exception
     * anywhere posts null.
     */
    private void fetchConfig(String channel, String project) {
        try {
            StringBuilder urlBuilder = new StringBuilder("https://passport.appconfig.example/app/config");
            urlBuilder.append("?").append("project=" + channel)
                    .append("&").append("key=" + project);
            // The last stored update_time goes with the request so the server knows what the
            // device already holds; when none is stored, the parameter is left out.
            String uTime = getString("__local__", "update_time");
            if (uTime != null && uTime.length() > 0) {
                urlBuilder.append("&").append("update_time=" + uTime);
            }
            String url = urlBuilder.toString();
            HttpRequest request = HttpRequest.get(url);
            request.readTimeout(10 * 1000);
            request.connectTimeout(10 * 1000);
            if (request.ok()) {
                String body = request.body();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject root = new JSONObject(body);
                    int code = root.getInt("code");
                    if (code == 1) {
                        JSONObject data = root.getJSONObject("data");
                        if (data != null && data.has("config")) {
                            String encrypted = data.getString("config");
                            String config = decrypt(encrypted);
                            JSONObject configs = new JSONObject(config);
                            // Saving first and then rereading the group means the callback
                            // receives exactly what the cache now holds.
                            dao.saveGroup(configs, project);
                            Object[] params = new Object[]{ project, dao.getGroup(project) };
                            handler.obtainMessage(1, params).sendToTarget();
                            // optString with a null fallback skips storing the time when the
                            // response has no update_time field.
                            String uTime2 = data.optString("update_time", null);
                            if (uTime2 != null) {
                                dao.saveValue("__local__", "update_time", uTime2);
                            }
                            // Returning here keeps the group from being posted a second time
                            // below.
                            return;
                        }
                    } else {
                        dao.deleteGroup(project);
                    }
                }
            }
            Object[] params = new Object[]{ project, dao.getGroup(project) };
            handler.obtainMessage(1, params).sendToTarget();
        } catch (Throwable e) {
            // The callback receives null here, unlike the possibly empty map from getGroup, so it
            // can tell an exception apart from an empty group.
            Object[] params = new Object[]{ project, null };
            handler.obtainMessage(1, params).sendToTarget();
        }
    }

    /**
     * Base64-decodes the text and runs the bytes through the cipher from CipherProvider, returning
     * null when no cipher is available. The plaintext is logged only when debug logging is
     * enabled.
     */
    private String decrypt(String encrypted) throws Throwable {
        String decrypted = null;
        Cipher dcp = CipherProvider.getCipher();
        if (dcp != null) {
            byte[] data = dcp.doFinal(Base64.decode(encrypted.getBytes(), Base64.NO_WRAP));
            decrypted = new String(data);
            if (DebugLog.isEnabled()) {
                DebugLog.log(decrypted);
            }
        }
        return decrypted;
    }

}
