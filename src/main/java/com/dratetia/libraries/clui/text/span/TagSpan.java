/*
 * Tag mark whose two trailing MarkSpan arguments are each a fifth of the text size, e.g. 6 for 30.
 */
package com.dratetia.libraries.clui.text.span;

/**
 * A topic tag ("精", "顶", ...) drawn as a mark in front of a title.
 */
public class TagSpan extends MarkSpan {

    public TagSpan(String tag, int bgColor, int textColor, float textSize) {
        super(tag, textColor, bgColor, textSize, textSize / 5, textSize / 5);
    }
}
