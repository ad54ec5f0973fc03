/*
 * Maps a clicked ShareType to a new ShareHandler bound to the given Activity; SharePresenter calls
 * create on each click and wires the result to its listener and content.
 */
package com.dratetia.libraries.clforum.share;

import android.app.Activity;

import com.dratetia.libraries.clforum.share2.ClipboardCopy;
import com.dratetia.libraries.clforum.share2.ImageSaver;
import com.dratetia.libraries.clforum.share2.QqShare;
import com.dratetia.libraries.clforum.share2.SinaShare;
import com.dratetia.libraries.clforum.share2.SmsShare;
import com.dratetia.libraries.clforum.share2.WeixinCircleShare;
import com.dratetia.libraries.clforum.share2.WeixinShare;

public class ShareHandlerFactory {

    /**
     * Each call builds a fresh handler; none is cached or reused between calls.
     */
    public static ShareHandler create(Activity activity, ShareType type) {

        // Stays null for any type without a case, such as TYPE_REFRESH, so callers must check the
        // result; a null type throws NullPointerException at the switch.
        ShareHandler handler = null;

        switch (type) {
            case TYPE_CHEYOU:
                // 车友分享与微信使用同一处理
            case TYPE_WEIXIN:
                handler = new WeixinShare(activity);
                break;
            case TYPE_WEIXIN_CIRCLE:
                handler = new WeixinCircleShare(activity);
                break;
            case TYPE_SINA:
                handler = new SinaShare(activity);
                break;
            case TYPE_QQ:
                handler = new QqShare(activity);
                break;
            case TYPE_DOWNLOAD:
                handler = new ImageSaver(activity);
                break;
            case TYPE_COPY_LINK:
                handler = new ClipboardCopy(activity);
                break;
            case TYPE_SMS:
                handler = new SmsShare(activity);
                break;
        }
        return handler;
    }

    public static void trackShare(ShareScene type, int platform, String subType, String shareId) {
    }
}
