/*
 * Builds the search entry screen: a text box, a row of past keywords from SearchHistoryPrefs and a
 * row of recommended words from OperationPrefs. Every word chip and the search button lead into
 * search(), which records the keyword, redraws the history row and opens SearchResultActivity. The
 * clear button wipes the stored history and empties that row.
 */
package com.dratetia.libraries.clforum;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.content.prefs.SearchHistoryPrefs;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * News search: a keyword box (its hint is the default word of operation code 4), the recent
 * keywords and the recommended words (code 5); a search opens the results and is remembered.
 */
public class SearchActivity extends BaseActivity {

    private EditText input;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_search;
    }

    @Override
    protected void initData() {
        initToolbarBack();
        input = (EditText) findViewById(R.id.search_input);
        // Only the first non-empty default word becomes the hint; with none, the layout's own hint
        // stays.
        List<String> defaultWord = texts(OperationPrefs.getDefaultWord(this));
        if (!defaultWord.isEmpty()) {
            input.setHint(defaultWord.get(0));
        }
        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.search_clear_history).setOnClickListener(this);
        showWords((ViewGroup) findViewById(R.id.search_history), SearchHistoryPrefs.getHotWords());
        showWords((ViewGroup) findViewById(R.id.search_recommend), texts(OperationPrefs.getRecommendWord(this)));
    }

    /**
     * Flattens a word response into its non-empty texts; a null response or a null list gives an
     * empty list, never null.
     */
    private static List<String> texts(InfoListResponse words) {
        List<String> texts = new ArrayList<>();
        if (words != null && words.getList() != null) {
            for (InfoListResponse.InfoTextItem item : words.getList()) {
                if (!TextUtils.isEmpty(item.getText())) {
                    texts.add(item.getText());
                }
            }
        }
        return texts;
    }

    /**
     * Clears the group first, so calling it again replaces the chips instead of adding to them;
     * null just leaves the group empty, which is how a cleared history is shown.
     */
    private void showWords(ViewGroup group, List<String> words) {
        group.removeAllViews();
        if (words == null) {
            return;
        }
        for (final String word : words) {
            TextView view = new TextView(this);
            view.setText(word);
            view.setPadding(DensityUtils.dp2px(10), DensityUtils.dp2px(5), DensityUtils.dp2px(10), DensityUtils.dp2px(5));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(word);
                }
            });
            group.addView(view);
        }
    }

    private void search(String keyword) {
        // The keyword is saved as passed, so chip words are stored untrimmed, and it is trimmed
        // only for the results screen. The history row is redrawn at once, so it already shows the
        // new word when the user comes back.
        SearchHistoryPrefs.saveHotWord(keyword);
        showWords((ViewGroup) findViewById(R.id.search_history), SearchHistoryPrefs.getHotWords());
        SearchResultActivity.start(this, keyword.trim());
    }

    @Override
    public void onClick(View v) {
        // Only the clear and search buttons are registered with this listener, so any other id is
        // handled as the search button.
        if (v.getId() == R.id.search_clear_history) {
            SearchHistoryPrefs.clearHotWords();
            showWords((ViewGroup) findViewById(R.id.search_history), null);
            return;
        }
        String keyword = input.getText().toString().trim();
        if (keyword.isEmpty()) {
            ToastUtils.showToastNearTop(this, "请输入搜索内容");
        } else {
            search(keyword);
        }
    }
}
