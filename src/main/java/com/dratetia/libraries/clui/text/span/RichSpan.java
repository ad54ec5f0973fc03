/*
 * Base span that keeps the text it shows in displayText. getOriginalText returns that same text
 * unless a subclass overrides it, so content can be sent as something other than what is shown.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.style.ClickableSpan;

/**
 * Base of the spans that stand for an object inside rich text (a user, ...): the text the span
 * shows, and the text it stands for when the content is sent.
 */
public abstract class RichSpan extends ClickableSpan {

    private String displayText;

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * The shown text, unless a span says otherwise.
     */
    public String getOriginalText() {
        return displayText;
    }
}
