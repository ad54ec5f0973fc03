/*
 * Third page of the emoticon panel: four emoticons, each pairing a drawable name with its markup,
 * also used for EmojiconHelper lookups.
 */
package com.dratetia.libraries.clui.text.emoji;

/**
 * Page 3 of the emoticon panel.
 */
public class ThirdEmojiPage {

    public static final Emojicon[] EMOJICONS = {
            new Emojicon("clui_emoji_09", "[赞]"),
            new Emojicon("clui_emoji_10", "[鼓掌]"),
            new Emojicon("clui_emoji_11", "[握手]"),
            new Emojicon("clui_emoji_12", "[胜利]"),
    };
}
