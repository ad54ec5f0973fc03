/*
 * Immutable pair of an emoticon's drawable name and the markup that stands for it in text;
 * EmojiconHelper looks emoticons up by the markup.
 */
package com.dratetia.libraries.clui.text.emoji;

/**
 * One emoticon: the markup that stands for it in text ("[微笑]") and the name of its picture.
 */
public class Emojicon {

    private final String icon;
    private final String emoji;

    public Emojicon(String icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    /**
     * The drawable's name, for {@link EmojiconHelper#getEmoticonDrawableRes}.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * The markup written into the text.
     */
    public String getEmoji() {
        return emoji;
    }
}
