/*
 * First page of the emoticon panel: four emoticons, each pairing a drawable name with its markup,
 * also used for EmojiconHelper lookups.
 */
package com.dratetia.libraries.clui.text.emoji;

/**
 * Page 1 of the emoticon panel.
 */
public class FirstEmojiPage {

    public static final Emojicon[] EMOJICONS = {
            new Emojicon("clui_emoji_01", "[微笑]"),
            new Emojicon("clui_emoji_02", "[大笑]"),
            new Emojicon("clui_emoji_03", "[害羞]"),
            new Emojicon("clui_emoji_04", "[得意]"),
    };
}
