/*
 * Second page of the emoticon panel: four emoticons, each pairing a drawable name with its markup,
 * also used for EmojiconHelper lookups.
 */
package com.dratetia.libraries.clui.text.emoji;

/**
 * Page 2 of the emoticon panel.
 */
public class SecondEmojiPage {

    public static final Emojicon[] EMOJICONS = {
            new Emojicon("clui_emoji_05", "[流泪]"),
            new Emojicon("clui_emoji_06", "[生气]"),
            new Emojicon("clui_emoji_07", "[惊讶]"),
            new Emojicon("clui_emoji_08", "[疑问]"),
    };
}
