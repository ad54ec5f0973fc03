/*
 * Builds the text to send by copying the editor's content and replacing the range of every
 * RichSpan with that span's original text; spans that have none keep the text as shown.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.dratetia.libraries.clui.text.span.RichSpan;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Rich edit text whose content is sent with each {@link RichSpan} written as the text it
 * stands for.
 */
public class AtRichEditText extends RichEditText {

    public AtRichEditText(Context context) {
        super(context);
    }

    public AtRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getOriginalText() {
        final Editable text = getText();
        SpannableStringBuilder original = new SpannableStringBuilder(text);
        RichSpan[] spans = text.getSpans(0, text.length(), RichSpan.class);
        // from the end, so that earlier positions stay valid while replacing
        Arrays.sort(spans, new Comparator<RichSpan>() {
            @Override
            public int compare(RichSpan a, RichSpan b) {
                return text.getSpanStart(b) - text.getSpanStart(a);
            }
        });
        for (RichSpan span : spans) {
            String originalText = span.getOriginalText();
            if (originalText != null) {
                // Positions are read from the untouched editor text; they still match the copy
                // because everything after them has already been replaced and nothing before them
                // has changed.
                original.replace(text.getSpanStart(span), text.getSpanEnd(span), originalText);
            }
        }
        return original;
    }
}
