/*
 * Adds coloured text badges to a topic title view. applyTags first removes old TagSpan badges near
 * the start of the text, then adds one badge for each flag bit set in the parsed topic type, in a
 * fixed order. applyNewcomerTag adds one more badge when the newcomer flag is 1. Every badge uses
 * white text on a background colour given as a signed ARGB int.
 */
package com.dratetia.libraries.clforum.widget;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.libraries.clui.text.span.TagSpan;

public class TopicTagStyler {
    private static final int ESSENCE_COLOR = -885641;
    private static final int QA_COLOR = -742558;
    private static final int QA_RESOLVED_COLOR = -9580979;

    public static void applyTags(RichTextView view, String topicType, int goodAnswer) {
        int type = 0;
        // Empty text skips both the cleanup and every badge.
        if (!TextUtils.isEmpty(view.getText())) {
            // drop tag spans left at the start of the text before adding new ones
            SpannableString spanString = SpannableString.valueOf(view.getText());
            // Only spans in the first 15 characters are collected; Math.min keeps the end inside
            // shorter text.
            int endIndex = Math.min(spanString.length(), 15);
            TagSpan[] oldSpans = spanString.getSpans(0, endIndex, TagSpan.class);
            for (int i = 0; i < oldSpans.length; i++) {
                spanString.removeSpan(oldSpans[i]);
            }
            // A type that does not parse leaves type at 0, so no badge is added.
            try {
                type = Integer.parseInt(topicType);
            } catch (Exception ignored) {
            }
            // topic type is a bit mask, each set bit adds its tag
            if ((type & 0x2) == 0x2) {
                applyGodTag(view);
            }
            if ((type & 0x40) == 0x40) {
                applyVoteTag(view);
            }
            if ((type & 0x800) == 0x800) {
                applyLiveTag(view);
            }
            if ((type & 0x8) == 0x8) {
                applyEssenceTag(view);
            }
            if ((type & 0x100) == 0x100) {
                applyQaTag(view, goodAnswer);
            }
            if ((type & 0x1) == 0x1) {
                applyTopTag(view);
            }
        }
    }

    private static void applyGodTag(RichTextView view) {
        view.addTag("神", -906463, Color.WHITE);
    }

    private static void applyVoteTag(RichTextView view) {
        view.addTag("投票", -12397910, Color.WHITE);
    }

    public static void applyLiveTag(RichTextView view) {
        view.addTag("活", -11813380, Color.WHITE);
    }

    public static void applyTopTag(RichTextView view) {
        view.addTag("顶", -11813380, Color.WHITE);
    }

    private static void applyEssenceTag(RichTextView view) {
        view.addTag("精", ESSENCE_COLOR, Color.WHITE);
    }

    public static void applyQaTag(RichTextView view, int goodAnswer) {
        // A goodAnswer of 1 selects the resolved colour; any other value keeps the default Q&A
        // colour.
        view.addTag("问答", goodAnswer == 1 ? QA_RESOLVED_COLOR : QA_COLOR, Color.WHITE);
    }

    public static void applyNewcomerTag(RichTextView view, int isNew) {
        // Only a value of exactly 1 adds the badge; any other value changes nothing.
        if (isNew == 1) {
            view.addTag("新人帖", -13512448, Color.WHITE);
        }
    }
}
