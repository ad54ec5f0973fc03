// Stand-in for the old Weibo SDK (not served): a failed Weibo request, share or sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
