/*
 * Fills a seven-column RecyclerView grid with every emoticon from all of EmojiGroups' groups, in
 * group order. The view itself is the adapter's click listener. A click edits the EditText given
 * through setEmotionEditText; until one is set, clicks do nothing.
 */
package com.dratetia.libraries.clforum.widget.sendMsg.sendMsg;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dratetia.libraries.clforum.adapter2.EmoticonAdapter;
import com.dratetia.libraries.clforum.util.EmojiGroups;
import com.dratetia.libraries.clui.text.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The composer's emoticon panel: a grid of all emoticons; a tap puts its markup ("[微笑]") into
 * the text at the cursor.
 */
public class EmotionView extends FrameLayout implements EmoticonAdapter.OnEmoticonClickListener {

    private EditText editText;

    public EmotionView(Context context) {
        this(context, null);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 7));
        EmoticonAdapter adapter = new EmoticonAdapter(this);
        List<Emojicon> all = new ArrayList<>();
        // Groups are walked by index with size() and valueAt(i), and their lists are joined into
        // one flat list for the adapter.
        for (int i = 0; i < EmojiGroups.emojiGroups.size(); i++) {
            all.addAll(EmojiGroups.emojiGroups.valueAt(i));
        }
        adapter.setEmoticons(all);
        grid.setAdapter(adapter);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEmotionEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onEmoticonClick(Emojicon emoticon, int pos) {
        if (editText != null) {
            // Replaces the selected range with the emoticon's text, or inserts it at the cursor
            // when start equals end. Math.max turns a -1 selection (no cursor) into 0, so the text
            // goes at the start instead of reaching replace as a negative index.
            editText.getText().replace(Math.max(editText.getSelectionStart(), 0),
                    Math.max(editText.getSelectionEnd(), 0), emoticon.getEmoji());
        }
    }
}
