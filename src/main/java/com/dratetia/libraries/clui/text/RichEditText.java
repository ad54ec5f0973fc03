/*
 * Keeps emoticon markup in an EditText shown as pictures: a TextWatcher runs
 * EmojiconHelper.addEmojis over the whole editable after every change, and the constructor runs it
 * once more for text that was there already. Pictures take the text size in effect at the time of
 * each change.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dratetia.libraries.clui.text.emoji.EmojiconHelper;

/**
 * EditText that shows emoticon markup as its picture, whether typed, inserted or set.
 */
public class RichEditText extends EditText {

    public RichEditText(Context context) {
        super(context);
        watchEmojis();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchEmojis();
    }

    private void watchEmojis() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is scanned on every edit; addEmojis skips markup that already has
                // an image span, so repeated passes do not stack pictures.
                EmojiconHelper.addEmojis(getContext(), s, (int) getTextSize());
            }
        });
        // text set by the layout came before the watcher
        EmojiconHelper.addEmojis(getContext(), getText(), (int) getTextSize());
    }
}
