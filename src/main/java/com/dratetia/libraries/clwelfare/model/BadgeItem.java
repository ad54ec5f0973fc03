/*
 * One badge entry: its key, its version number and is_new as an int, all read-only through
 * getters.
 */
package com.dratetia.libraries.clwelfare.model;

public class BadgeItem {
    private String key;
    private int version;
    private int is_new;

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public int getIs_new() {
        return is_new;
    }
}
