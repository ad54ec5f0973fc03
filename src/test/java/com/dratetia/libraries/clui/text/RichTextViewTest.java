/*
 * Exercises RichTextView under Robolectric. After setAtSpan registers a name-to-uid map, setText
 * turns "@name" mentions of those names into UserSpan and recognised bracketed emoticons into
 * ImageSpan. addTag puts a label carrying a TagSpan in front of the text. Each test builds a fresh
 * view on the activity, reads the result back as a Spanned, and uses covered to turn a span into
 * the exact text it marks.
 */
package com.dratetia.libraries.clui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.dratetia.libraries.clui.text.span.TagSpan;
import com.dratetia.libraries.clui.text.span.UserSpan;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichTextViewTest {

    /**
     * Built through the full create-start-resume lifecycle so views get a real Context; JUnit
     * makes a new test instance per test, so no activity state carries between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String covered(Spanned text, Object span) {
        // Returns exactly the characters a span marks, so assertions catch spans that stop short
        // or run over; e.g. a span from 0 to 3 over "@小明 你看..." yields "@小明".
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void mentionsOfGivenUsersAndKnownEmoticonsBecomeSpans() {
        RichTextView view = new RichTextView(activity);
        Map<String, String> atFriends = new HashMap<>();
        atFriends.put("小明", "1001");
        view.setAtSpan(atFriends);

        // "@小红" is not in the map and "[不存在]" is not a known emoticon, so each kind must yield
        // exactly one span.
        view.setText("@小明 你看[微笑]，@小红 [不存在]");

        Spanned text = (Spanned) view.getText();
        UserSpan[] users = text.getSpans(0, text.length(), UserSpan.class);
        assertEquals(1, users.length);
        assertEquals("@小明", covered(text, users[0]));
        ImageSpan[] emojis = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, emojis.length);
        assertEquals("[微笑]", covered(text, emojis[0]));
        assertNotNull(emojis[0].getDrawable());

        // A one-element array lets the anonymous listener write back a result, since locals
        // captured by inner classes must be effectively final.
        final String[] opened = new String[1];
        users[0].setClickHandler(new UserSpan.OnUserClickListener() {
            @Override
            public void onClick(View v, String uid) {
                opened[0] = uid;
            }
        });
        // Calls onClick directly instead of a tap, checking that the span hands its stored uid to
        // the handler.
        users[0].onClick(view);
        assertEquals("1001", opened[0]);
    }

    @Test
    public void aLongerNameStartingWithAShorterOneGetsItsOwnWholeSpan() {
        RichTextView view = new RichTextView(activity);
        // LinkedHashMap keeps the shorter name first, so "小明" is tried before "小明明"; the test
        // checks that the longer mention still gets its own whole span and is not cut at "@小明".
        Map<String, String> atFriends = new LinkedHashMap<>();
        atFriends.put("小明", "1001");
        atFriends.put("小明明", "1002");
        view.setAtSpan(atFriends);

        view.setText("@小明明 和 @小明");

        Spanned text = (Spanned) view.getText();
        assertEquals(2, text.getSpans(0, text.length(), UserSpan.class).length);
        // Querying [0,1) picks the span touching the first character and [length-1,length) the one
        // at the end, which tells the two spans apart by position.
        UserSpan longer = text.getSpans(0, 1, UserSpan.class)[0];
        assertEquals("@小明明", covered(text, longer));
        assertEquals("1002", longer.getUid());
        UserSpan shorter = text.getSpans(text.length() - 1, text.length(), UserSpan.class)[0];
        assertEquals("@小明", covered(text, shorter));
        assertEquals("1001", shorter.getUid());
    }

    @Test
    public void tagsStandInFrontInTheOrderAdded() {
        RichTextView view = new RichTextView(activity);
        view.setText("标题");
        view.addTag("精", 0xFFF27C77, 0xFFFFFFFF);
        view.addTag("顶", 0xFF4BBBFC, 0xFFFFFFFF);

        Spanned text = (Spanned) view.getText();
        // Both tags land ahead of the original text, the first added before the second.
        assertEquals("精顶标题", text.toString());
        assertEquals(2, text.getSpans(0, text.length(), TagSpan.class).length);
    }
}
