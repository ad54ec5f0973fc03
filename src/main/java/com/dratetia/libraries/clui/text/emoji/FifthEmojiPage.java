/*
 * Fifth page of the emoticon panel: four emoticons, each pairing a drawable name with its markup,
 * also used for EmojiconHelper lookups.
 */
package com.dratetia.libraries.clui.text.emoji;

/**
 * Page 5 of the emoticon panel.
 */
public class FifthEmojiPage {

    public static final Emojicon[] EMOJICONS = {
            new Emojicon("clui_emoji_17", "[汽车]"),
            new Emojicon("clui_emoji_18", "[加油]"),
            new Emojicon("clui_emoji_19", "[红灯]"),
            new Emojicon("clui_emoji_20", "[绿灯]"),
    };
}
