/*
 * Lists the share failures with numeric codes from 1001 to 1015 and a message for each.
 * ShareConfig passes getCode() and toString() to ShareCallback.onError.
 */
package com.dratetia.clshare.model;

/**
 * <p> 文件描述 : 错误码
 */
public enum ShareErrorCode {
    NOINITCONFIG(1001, "没有初始化"),
    NOVALIDTOKEN(1002, "无效的token"),
    NOSHAREDATA(1003, "没有任何分享内容"),
    NOEXISTSHAREPIC(1004, "分享的图片不存在"),
    NOWECHATINSTALL(1005, "未安装微信"),
    WXAUTHDENIED(1006, "微信分享拒绝"),
    TURNOFFWEIBO(1007, "微博被禁用了"),
    NOWEIBOPERMISSION(1008, "分享网络图片需要高级权限，详情请查看http://open.weibo.com/wiki/高级接口申请"),
    NOSUPPORTSHARETEXT(1009, "QQ分享不支持纯文字"),
    SHAREOVERTIME(1010, "分享超时"),
    NETWORKDISCONNECT(1011, "网络连接有无（请求超时/无网络连接/url有误等）"),
    WRONGCONFIG(1012, "配置有误"),
    NULLACTIVIT(1013, "传入Activity不可为空"),
    CALLBACKNULL(1014, "微博分享错误信息为空(原因未知)"),
    WEIBONOTOKEN(1015, "微博抽风获取不到actoken(原因未知)");

    private int code;
    private String message;

    ShareErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Returns the message, not the constant name.
        return String.valueOf(message);
    }

}
