/*
 * Holds one string set by ShareConfig2.Builder.setTarget; platforms 1 and 32 require it.
 */
package com.dratetia.clshare.share;

public class ShareTarget {

    String value;

    public String getValue() {
        return value;
    }
}
