/*
 * Maps a share target to the channel that carries it out, building a new channel bound to the
 * given activity on every call. ShareDialog calls this once per share and checks the result for
 * null before using it.
 */
package cn.branonex.chelunheadline.share;

import android.app.Activity;

import cn.branonex.chelunheadline.share.channel.ClipboardChannel;
import cn.branonex.chelunheadline.share.channel.QqChannel;
import cn.branonex.chelunheadline.share.channel.SaveImageChannel;
import cn.branonex.chelunheadline.share.channel.ShareChannel;
import cn.branonex.chelunheadline.share.channel.SinaChannel;
import cn.branonex.chelunheadline.share.channel.SmsChannel;
import cn.branonex.chelunheadline.share.channel.WeixinChannel;
import cn.branonex.chelunheadline.share.channel.WeixinCircleChannel;

public class ShareChannelFactory {
    public static ShareChannel createChannel(Activity activity, ShareType type) {
        ShareChannel channel = null;
        // TYPE_CHEYOU reuses the WeChat channel. TYPE_REFRESH has no case, so it matches nothing
        // and channel stays null.
        switch (type) {
            case TYPE_QQ:
                channel = new QqChannel(activity);
                break;
            case TYPE_WEIXIN:
            case TYPE_CHEYOU:
                channel = new WeixinChannel(activity);
                break;
            case TYPE_WEIXIN_CIRCLE:
                channel = new WeixinCircleChannel(activity);
                break;
            case TYPE_SINA:
                channel = new SinaChannel(activity);
                break;
            case TYPE_DOWNLOAD:
                channel = new SaveImageChannel(activity);
                break;
            case TYPE_COPY_LINK:
                channel = new ClipboardChannel(activity);
                break;
            case TYPE_SMS:
                channel = new SmsChannel(activity);
                break;
        }
        // Callers must handle null, because a type without a case leaves channel unset.
        return channel;
    }

    public static void logShare(ShareScene shareScene, int index, String pid, String clid) {
    }
}
