/*
 * Holds one choice for ChoiceDialog: its text, optional icon and text-colour resource ids, an
 * enabled flag, an integer tag that getItemValue returns, and the view the dialog last built for
 * it.
 */
package com.dratetia.libraries.clforum.widget.dialog;

import android.widget.TextView;

public class ChoiceItem {
    private int icon;
    private String text;
    private int textColor;
    private TextView view;
    private boolean enabled = true;
    private int tag;

    public ChoiceItem() {
        super();
    }

    public ChoiceItem(int icon, String text, int textColor) {
        super();
        this.icon = icon;
        this.text = text;
        this.textColor = textColor;
        this.enabled = true;
    }

    /**
     * Passes icon 0, which means no icon, since the dialog draws an icon only for ids above 0.
     */
    public ChoiceItem(String text, int textColor) {
        this(0, text, textColor);
    }

    /**
     * Leaves icon and textColor at 0, so the dialog draws no icon and uses its default text
     * colour.
     */
    public ChoiceItem(String text) {
        super();
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public TextView getView() {
        return view;
    }

    public void setView(TextView view) {
        this.view = view;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
