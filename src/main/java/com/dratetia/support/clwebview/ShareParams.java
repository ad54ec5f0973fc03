/*
 * Holds what a page's doShare bridge call asks to share: the chosen channel, one optional
 * ShareContent per named target, and an extra JSONObject. A null content means the page sent
 * nothing for that target.
 */
package com.dratetia.support.clwebview;

import org.json.JSONObject;

public class ShareParams {

    public String channel;

    public ShareContent clMessage;
    public ShareContent wxTimeline;
    public ShareContent wxMessage;
    public ShareContent qq;
    public ShareContent sina;
    public ShareContent sms;
    public ShareContent defaultMessage;
    public JSONObject extra;

    public static class ShareContent {
        public String title;
        public String desc;
        public String link;
        public String imgUrl;
        public String type;
        public String dataUrl;
    }
}
