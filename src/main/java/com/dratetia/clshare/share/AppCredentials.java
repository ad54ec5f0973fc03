/*
 * Pairs a key with a secret. ShareConfig2.Builder.setCredentials creates it, and ShareConfig2
 * needs it for platforms 4, 8 and 16.
 */
package com.dratetia.clshare.share;

public class AppCredentials {

    String key = "";
    String secret = "";

    public AppCredentials(String key, String secret) {
        setKey(key);
        setSecret(secret);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
