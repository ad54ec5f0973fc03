/*
 * Turns image paths into absolute URLs.
 */
package cn.branonex.chelunheadline.app;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.config.ConfigManager;

/**
 * 负责把相对的图片url转换为真实的图片url
 */
public abstract class PictureUrl {

    /**
     * Null or empty input gives "", and http or https URLs come back unchanged. Other paths are
     * appended to the server from the cl_photo_server_url config key, or to a built-in default
     * when that value is empty. No separator is inserted, so the server value must end with a
     * slash.
     */
    public static final String resolvePictureUrl(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String picServer = ConfigManager.getInstance().getString("cl_photo_server_url");
        if (TextUtils.isEmpty(picServer)) {
            picServer = "http://picture.branonex.cn/";
        }
        return picServer + path;
    }

}
