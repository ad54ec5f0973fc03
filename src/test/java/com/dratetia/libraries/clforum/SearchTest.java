package com.dratetia.libraries.clforum;

import static com.dratetia.libraries.clforum.HeadlineFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;

import cn.branonex.chelunheadline.MainActivity;

import com.dratetia.libraries.clforum.content.prefs.SearchHistoryPrefs;
import com.dratetia.libraries.clforum.information.adapter.LoadMoreAdapter;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The news search as the home screen's search entry opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.start();
    }

    private static SearchActivity fromHome() throws Exception {
        MainActivity home = HeadlineFeedTest.start().get();
        Menu menu = home.getToolbar().getMenu();
        // Menu titles are CharSequence, hence contentEquals; every item titled as the search entry
        // is triggered.
        for (int i = 0; i < menu.size(); i++) {
            if ("搜索".contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Building the activity from the captured intent keeps the extras the home screen put on
        // it.
        return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
    }

    private static List<String> cards(SearchResultActivity results) {
        List<String> tids = new ArrayList<>();
        for (Object item : ((LoadMoreAdapter) ((RecyclerView) results.findViewById(R.id.info_listView)).getAdapter()).getItems()) {
            // Only ThreadCard items are collected, so rows of other types in the adapter do not
            // count as results.
            if (item instanceof ThreadCard) {
                tids.add(((ThreadCard) item).getTid());
            }
        }
        return tids;
    }

    @Test
    public void searchFindsArticlesByKeywordAndRemembersIt() throws Exception {
        SearchActivity search = fromHome();
        ((EditText) search.findViewById(R.id.search_input)).setText(" SUV ");
        // The keyword is padded with spaces; both the extra and the saved history must hold the
        // trimmed "SUV".
        search.findViewById(R.id.search_button).performClick();

        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals("SUV", found.getStringExtra("keyword"));
        assertEquals(Arrays.asList("SUV"), SearchHistoryPrefs.getHotWords());
        assertTrue(HeadlineFeedTest.texts(search.findViewById(R.id.search_history)).contains("SUV"));

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, found).setup().get();
        // Waits for the first cards to load, then expects exactly tids 104 and 203, in that order.
        waitFor(() -> !cards(results).isEmpty());
        assertEquals(Arrays.asList("104", "203"), cards(results));
    }

    @Test
    public void anEmptySearchKeywordIsRefused() throws Exception {
        SearchActivity search = fromHome();
        ((EditText) search.findViewById(R.id.search_input)).setText("  ");
        // A keyword of spaces only counts as empty: no activity starts, a toast is shown and the
        // history stays null.
        search.findViewById(R.id.search_button).performClick();

        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(SearchHistoryPrefs.getHotWords());
    }

    /** The history keeps the six latest keywords; a keyword searched again moves to the end. */
    @Test
    public void theHistoryKeepsTheSixLatestKeywords() {
        // Trace: after a to f the history is a b c d e f; b again moves it to the end, giving a c
        // d e f b; g makes seven, and the oldest, a, is dropped.
        for (String keyword : new String[]{"a", "b", "c", "d", "e", "f", "b", "g"}) {
            SearchHistoryPrefs.saveHotWord(keyword);
        }
        assertEquals(Arrays.asList("c", "d", "e", "f", "b", "g"), SearchHistoryPrefs.getHotWords());
    }
}
