/*
 * Fourth page of the emoticon panel: four emoticons, each pairing a drawable name with its markup,
 * also used for EmojiconHelper lookups.
 */
package com.dratetia.libraries.clui.text.emoji;

/**
 * Page 4 of the emoticon panel.
 */
public class FourthEmojiPage {

    public static final Emojicon[] EMOJICONS = {
            new Emojicon("clui_emoji_13", "[爱心]"),
            new Emojicon("clui_emoji_14", "[心碎]"),
            new Emojicon("clui_emoji_15", "[玫瑰]"),
            new Emojicon("clui_emoji_16", "[礼物]"),
    };
}
