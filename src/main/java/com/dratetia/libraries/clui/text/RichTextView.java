/*
 * On each non-empty setText, copies the text into a builder, turns mentions of users from the
 * setAtSpan map into UserSpans, marks words from the link model with URLSpans, puts pictures over
 * emoticon markup, and sets the result as spannable. The mention map and the link model stay in
 * effect for every later setText, including the one addTag makes. When the result holds any
 * clickable span, the view switches to LinkMovementMethod so that taps reach those spans.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratetia.libraries.clui.text.emoji.EmojiconHelper;
import com.dratetia.libraries.clui.text.span.TagSpan;
import com.dratetia.libraries.clui.text.span.UserSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * TextView for user content: on setText each "@name" of the users given to
 * {@link #setAtSpan(Map)} becomes a {@link UserSpan} and each emoticon markup its picture;
 * spans already in the text are kept. Tags go in front with {@link #addTag}.
 */
public class RichTextView extends TextView {

    /**
     * Name to uid; read on every setText.
     */
    private Map<String, String> atUsers;
    /**
     * Each entry is read by its "name" and "link" keys on every setText.
     */
    private List<Map<String, String>> links;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Users that may be mentioned in the next text: name to uid. Null for none.
     */
    public void setAtSpan(Map<String, String> atUsers) {
        this.atUsers = atUsers;
    }

    /**
     * Words of the next text to show as links: each entry's "name" links to its "link". Null for
     * none.
     */
    public void setLinkModel(List<Map<String, String>> links) {
        this.links = links;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips all span work.
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        addAtSpans(builder);
        if (links != null) {
            for (Map<String, String> link : links) {
                // Only the first occurrence of each name gets a link; an entry with a missing or
                // empty name is skipped.
                int start = TextUtils.isEmpty(link.get("name")) ? -1 : builder.toString().indexOf(link.get("name"));
                if (start >= 0) {
                    builder.setSpan(new URLSpan(link.get("link")), start, start + link.get("name").length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Emoticons come last, on the builder that already carries mention and link spans.
        EmojiconHelper.addEmojis(getContext(), builder, (int) getTextSize());
        super.setText(builder, BufferType.SPANNABLE);
        // The movement method is set only when clickable spans exist and a LinkMovementMethod is
        // not already in place.
        if (builder.getSpans(0, builder.length(), ClickableSpan.class).length != 0
                && !(getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Puts the tag in front of the text, after the tags already there, so that tags show in the
     * order they were added.
     */
    public void addTag(String tag, int bgColor, int textColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(getText());
        int position = 0;
        // The new tag goes right after the tag that ends furthest into the text; with tags "A" at
        // 0..1 and "B" at 1..2, a third tag is inserted at 2.
        for (TagSpan span : builder.getSpans(0, builder.length(), TagSpan.class)) {
            position = Math.max(position, builder.getSpanEnd(span));
        }
        builder.insert(position, tag);
        // The tag is drawn at 80 percent of the view's text size, so 20 px text gives a 16 px tag.
        builder.setSpan(new TagSpan(tag, bgColor, textColor, getTextSize() * 0.8f), position,
                position + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Going through setText runs mentions, links and emoticons again on the whole text, while
        // the spans already present, tags included, carry over in the builder copy.
        setText(builder);
    }

    private void addAtSpans(SpannableStringBuilder text) {
        if (atUsers == null) {
            return;
        }
        String plain = text.toString();
        // Longest names go first, so that with users "Tom" and "Tommy" the text "@Tommy" is
        // claimed by "Tommy" before "@Tom" can match its start.
        List<Map.Entry<String, String>> users = new ArrayList<Map.Entry<String, String>>(atUsers.entrySet());
        Collections.sort(users, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                int lengthA = a.getKey() == null ? 0 : a.getKey().length();
                int lengthB = b.getKey() == null ? 0 : b.getKey().length();
                return lengthB - lengthA;
            }
        });
        for (Map.Entry<String, String> user : users) {
            // A null or empty name would match every bare "@", so it is skipped.
            if (user.getKey() == null || user.getKey().length() == 0) {
                continue;
            }
            String mention = "@" + user.getKey();
            // Positions are searched in a plain copy; adding spans does not change the characters,
            // so the positions stay valid.
            int start = plain.indexOf(mention);
            while (start >= 0) {
                int end = start + mention.length();
                // A mention that overlaps an existing UserSpan, whether from the text passed in or
                // from a longer name, is left alone.
                if (!hasUserSpan(text, start, end)) {
                    UserSpan span = new UserSpan();
                    span.setDisplayText(mention);
                    span.setNickname(user.getKey());
                    span.setUid(user.getValue());
                    text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes after this mention, so overlapping repeats are not matched
                // twice.
                start = plain.indexOf(mention, end);
            }
        }
    }

    private static boolean hasUserSpan(Spanned text, int start, int end) {
        for (UserSpan span : text.getSpans(start, end, UserSpan.class)) {
            // getSpans also returns spans that only touch the range, so only real overlaps count;
            // a span that ends exactly at start does not.
            if (text.getSpanStart(span) < end && text.getSpanEnd(span) > start) {
                return true;
            }
        }
        return false;
    }
}
