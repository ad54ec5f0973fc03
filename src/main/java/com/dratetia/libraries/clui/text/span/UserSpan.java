/*
 * Clickable span for one user that keeps a nickname and a uid beside the inherited display text. A
 * tap forwards the uid to the listener set with setClickHandler, and drawing uses NAME_COLOR
 * without an underline.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.view.View;

/**
 * A user's name (an @mention or a quoted name) in rich text; a tap hands the user's id to the
 * click handler.
 */
public class UserSpan extends RichSpan {

    private static final int NAME_COLOR = 0xFF4A90E2;

    private String nickname;
    private String uid;
    private OnUserClickListener clickHandler;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setClickHandler(OnUserClickListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public void onClick(View widget) {
        // Without a handler a tap does nothing; uid is still null if setUid was never called.
        if (clickHandler != null) {
            clickHandler.onClick(widget, uid);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link color and underline are never applied, and this
        // color replaces them.
        ds.setColor(NAME_COLOR);
        ds.setUnderlineText(false);
    }

    public interface OnUserClickListener {
        void onClick(View view, String uid);
    }
}
