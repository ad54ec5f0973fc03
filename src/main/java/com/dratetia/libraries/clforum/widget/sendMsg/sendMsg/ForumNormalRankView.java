/*
 * Turns a topic's vote options into one CheckBox each, labelled with the content and vote count
 * and tagged with the option's oid, then adds a vote button. Tapping the button collects the tags
 * of the checked boxes in display order. It passes them, with the topic, to the
 * OptionCheckListener.
 */
package com.dratetia.libraries.clforum.widget.sendMsg.sendMsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.widget.TopicHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's vote: its options with their counts, and a button that sends the checked ones.
 */
public class ForumNormalRankView extends LinearLayout {

    private TopicHeadView.OptionCheckListener listener;

    public ForumNormalRankView(Context context) {
        this(context, null);
    }

    public ForumNormalRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnOptionCheckListener(TopicHeadView.OptionCheckListener listener) {
        this.listener = listener;
    }

    public void setModel(final ForumTopicModel topic) {
        // Each call rebuilds the views. A topic without vote options shows nothing, not even the
        // button; the topic itself must not be null.
        removeAllViews();
        if (topic.getVote_options() == null) {
            return;
        }
        final List<CheckBox> boxes = new ArrayList<>();
        for (ForumTopicModel.VoteOptions option : topic.getVote_options()) {
            CheckBox box = new CheckBox(getContext());
            // For example, content "A" with num 3 gives the label "A  (3票)".
            box.setText(option.getContent() + "  (" + option.getNum() + "票)");
            // The oid is kept as the tag so the click can map each checked box back to its option.
            // The click casts the tag to String.
            box.setTag(option.getOid());
            boxes.add(box);
            addView(box);
        }
        Button vote = new Button(getContext());
        vote.setText("投票");
        vote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> checked = new ArrayList<>();
                for (CheckBox box : boxes) {
                    if (box.isChecked()) {
                        checked.add((String) box.getTag());
                    }
                }
                // Nothing is sent when no box is checked or when no listener is set.
                if (listener != null && !checked.isEmpty()) {
                    listener.onOptionChecked(checked, topic);
                }
            }
        });
        addView(vote);
    }
}
