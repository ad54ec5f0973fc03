// Stand-in for the old Weibo SDK (com.sina.weibo.sdk, not served by any registry): the sign-in
// token that the share module keeps, with only the members that it calls.
package com.sina.weibo.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /**
     * The token as JSON (uid, access_token, refresh_token, expires_in).
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("uid", uid).put("access_token", token)
                    .put("refresh_token", refreshToken).put("expires_in", expiresTime).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
