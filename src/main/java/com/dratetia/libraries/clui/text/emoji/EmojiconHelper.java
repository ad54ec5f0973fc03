/*
 * Turns emoticon markup in a Spannable into ImageSpans. addEmojis scans for bracketed candidates
 * with a regex, looks each up in a map built once from the five emoticon pages, resolves the
 * drawable name to an android.resource address, and gets a fresh drawable from EmojiDrawableCache.
 * getEmoticonDrawableRes also attaches the cache to the app's resources, which the cache needs
 * before it can load anything.
 */
package com.dratetia.libraries.clui.text.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dratetia.libraries.clui.text.EmojiDrawableCache;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds emoticon markup ("[微笑]") in text and puts the emoticon's picture over it.
 */
public final class EmojiconHelper {

    /**
     * One to eight characters between square brackets, none of them a bracket: "[赞]" matches, and
     * in "[[赞]" the match starts only at the second bracket.
     */
    private static final Pattern MARKUP = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    private static Map<String, Emojicon> byMarkup;

    private EmojiconHelper() {
    }

    /**
     * The address of the named emoticon picture for {@link EmojiDrawableCache#getDrawable}, or
     * null when there is no such picture.
     */
    public static String getEmoticonDrawableRes(Context context, String icon) {
        // getIdentifier returns 0 for an unknown name, which is how a missing picture is detected.
        int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        EmojiDrawableCache.getInstance().attach(context);
        return EmojiDrawableCache.SCHEME + context.getPackageName() + "/" + id;
    }

    /**
     * Sets an image span of size x size pixels over each known markup that has none yet;
     * unknown markup stays text.
     */
    public static void addEmojis(Context context, Spannable text, int size) {
        Matcher matcher = MARKUP.matcher(text);
        while (matcher.find()) {
            Emojicon emojicon = find(matcher.group());
            if (emojicon == null) {
                continue;
            }
            int start = matcher.start();
            int end = matcher.end();
            // Markup already covered by an ImageSpan is skipped, so running this again over the
            // same text does not stack pictures.
            if (text.getSpans(start, end, ImageSpan.class).length != 0) {
                continue;
            }
            String url = getEmoticonDrawableRes(context, emojicon.getIcon());
            Drawable drawable = url == null ? null : EmojiDrawableCache.getInstance().getDrawable(url);
            if (drawable != null) {
                // Every picture is a square of size by size pixels, so at a size of 42 each
                // emoticon is 42 by 42 px; the drawable is fresh, so these bounds affect no other
                // span.
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Synchronized so that the one-time build of the map is never run twice or read half done; if
     * the same markup appears on two pages, the later page wins.
     */
    private static synchronized Emojicon find(String markup) {
        if (byMarkup == null) {
            byMarkup = new HashMap<>();
            Emojicon[][] pages = {FirstEmojiPage.EMOJICONS, SecondEmojiPage.EMOJICONS,
                    ThirdEmojiPage.EMOJICONS, FourthEmojiPage.EMOJICONS, FifthEmojiPage.EMOJICONS};
            for (Emojicon[] page : pages) {
                for (Emojicon emojicon : page) {
                    byMarkup.put(emojicon.getEmoji(), emojicon);
                }
            }
        }
        return byMarkup.get(markup);
    }
}
