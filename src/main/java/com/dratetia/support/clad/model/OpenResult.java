/*
 * The parsed answer of an ad's activity link; callers read code and, from data, the link to open.
 */
package com.dratetia.support.clad.model;

/**
 * Answer of an ad's activity link: code 0 and the destination link in data.
 */
public class OpenResult {
    public int code;
    public LinkData data;

    public static class LinkData {
        public String dstlink;
    }
}
