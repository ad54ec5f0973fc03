/*
 * Plain carrier of a numeric type, a content string and the target ShareType platform, stored and
 * returned through its setters and getters with no checks.
 */
package com.dratetia.libraries.clforum.share.content;

import com.dratetia.libraries.clforum.share.ShareType;

public class ShareParams {
    private int type;
    private String content;
    private ShareType platform;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ShareType getPlatform() {
        return platform;
    }

    public void setPlatform(ShareType platform) {
        this.platform = platform;
    }
}
