/*
 * Dialog that pages through the user's Weibo friends, groups them by pinyin initial and reports
 * the tapped one to the hosting activity as an "@name " string. onCreate wires the views, then
 * starts the first request. weiboCallback parses each page into friendMaps and asks for the next
 * one until the cursor reads "0"; only then does it build, sort and show the whole list. That
 * friends list is shared with filterFriends, which narrows or re-sorts it on every keystroke. The
 * listener is cleared once it has been called, or when back closes the dialog, so at most one
 * selection is delivered.
 */
package com.dratetia.clshare.weiboatfriend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetia.clshare.R;
import com.dratetia.clshare.share.ShareConfig;
import com.dratetia.clshare.sdk.WeiboApiClient;
import com.dratetia.clshare.util.Logger;
import com.dratetia.clshare.util.TokenStore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FriendSelectDialog extends Dialog {

    /**
     * The full sorted list. It stays empty until the last page has loaded, so filtering before
     * then shows nothing.
     */
    private List<WeiboFriend> friends = new ArrayList<>();
    private Context context;
    private FriendAdapter adapter;
    private ListView listView;
    private PinyinHelper pinyinHelper;
    private FriendComparator friendComparator;
    /**
     * One single-entry map per user, mapping screen name to remark, collected across all pages.
     */
    private List<HashMap<String, String>> friendMaps = new ArrayList<>();
    /**
     * The cursor to request next. "0" both starts paging and, when read back from a response,
     * marks the last page.
     */
    private String nextCursor = "0";
    private String previousCursor;
    private String totalNumber;
    private WeiboApiClient searchClient;
    private FriendSelectListener selectListener;

    public FriendSelectDialog(Activity context, int theme) {
        super(context, theme);
        try {
            // The host activity must implement FriendSelectListener; a failed cast is rethrown
            // with a message of its own.
            this.selectListener = (FriendSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        // Only the application context is kept; it is used for inflating rows and loading the
        // token.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clshare_weibo_selectfriend_dialog);

        // Views and the adapter must exist before loading starts, because the callback writes into
        // the adapter.
        initViews();
        loadFriends();
    }

    private void loadFriends() {
        Oauth2AccessToken weiboqqToken = TokenStore.loadWeiboToken(context);
        // The client is kept in a field because the callback reuses it for every later page.
        searchClient = new WeiboApiClient(context, ShareConfig.getInstance().getConfig().getShareParams().getAppKey(), weiboqqToken);
        searchClient.requestFriends(nextCursor, weiboCallback);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.country_lvcountry);

        pinyinHelper = PinyinHelper.getInstance();
        friendComparator = new FriendComparator();
        SideBar indexBar = (SideBar) findViewById(R.id.sidrbar);        // 右侧的导航栏
        indexBar.setTextView((TextView) findViewById(R.id.dialog));

        indexBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() { // 右侧按首字母快速滚动

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The section is the letter's char code; -1 means no friend has that catalog, so
                // the list is not moved. The adapter is created further down in this method, but
                // this listener only runs on touch, after it is set.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (selectListener != null) {
                    // Sends "@" plus the screen name plus a space, e.g. "@name ". The remark is
                    // not used here.
                    selectListener.onFriendSelected("@" + ((WeiboFriend) adapter.getItem(position)).getName() + " ");
                }
                // Clearing the listener before dismiss keeps a second tap from delivering another
                // mention.
                selectListener = null;
                dismiss();
            }
        });
        adapter = new FriendAdapter(context);
        listView.setAdapter(adapter);
        ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterFriends(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private List<WeiboFriend> buildFriendList(List<HashMap<String, String>> friendMaps) {
        List<WeiboFriend> friends = new ArrayList<>();
        // Each map carries one screen-name-to-remark entry, so every user becomes one WeiboFriend.
        for (Map<String, String> friendMap : friendMaps) {
            for (String name : friendMap.keySet()) {
                WeiboFriend friend = new WeiboFriend();
                friend.setName(name);
                friend.setRemark(friendMap.get(name));
                // Pinyin is taken from the remark first, and from the screen name only when that
                // gives an empty string.
                String pinyin = pinyinHelper.toPinyin(friendMap.get(name));
                if (TextUtils.isEmpty(pinyin)) {
                    pinyin = pinyinHelper.toPinyin(name);
                }
                // The catalog is the first pinyin letter upper-cased. Anything outside A to Z,
                // such as a digit, becomes "#", which the comparator sorts last.
                String catalog = pinyin.substring(0, 1).toUpperCase();
                if (catalog.matches("[A-Z]")) {
                    friend.setCatalog(catalog.toUpperCase());
                } else {
                    friend.setCatalog("#");
                }
                friends.add(friend);
            }
        }
        return friends;
    }

    private void filterFriends(String filterStr) {
        List<WeiboFriend> filterDataList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the full list itself, so the sort below reorders friends in
            // place.
            filterDataList = friends;
        } else {
            filterDataList.clear();
            for (WeiboFriend sortModel : friends) {
                String name = sortModel.getName();
                // A friend matches when the screen name contains the text or the screen name's
                // pinyin starts with it. Both checks are case-sensitive, and remarks are not
                // searched.
                if (name.contains(filterStr)
                        || pinyinHelper.toPinyin(name).startsWith(
                        filterStr)) {
                    filterDataList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDataList, friendComparator);
        // The sort above is stable and the comparator only looks at catalogs, so friends within
        // one letter keep the order the pages returned them in.
        adapter.setFriends(filterDataList);
    }

    /**
     * Field initializers run at construction, so this callback exists before onCreate first passes
     * it to requestFriends.
     */
    private RequestListener weiboCallback = new RequestListener() {

        @Override
        public void onComplete(String resopnse) {
            parseResponse(resopnse);

            // Pages keep adding to friendMaps, and the list is built only once the last page
            // arrives. If the page's cursor can't be read, nextCursor is reset to "0" and paging
            // stops with the friends parsed so far.
            if (!nextCursor.equals("0")) { // 还有下一页时继续请求
                searchClient.requestFriends(nextCursor, weiboCallback);
            } else {
                // No friends, or a failed first page, leaves the adapter empty.
                if (!friendMaps.isEmpty()) {
                    friends = buildFriendList(friendMaps);
                    Collections.sort(friends, friendComparator);
                    adapter.setFriends(friends);
                }
            }

        }

        @Override
        public void onWeiboException(WeiboException error) {
            // Only logs. No further page is requested, and the friendMaps already fetched are not
            // built into the list.
            Logger.error(error.getMessage());
        }
    };

    public interface FriendSelectListener {
        void onFriendSelected(String name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back dismisses and drops the listener, then still falls through to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            selectListener = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The fields are assigned in order, so a missing key stops the later assignments and the
     * remaining users on that page. Parse errors are printed; one before the cursor is read ends
     * paging.
     */
    private List parseResponse(String response) {
        // Remembers the cursor that was sent, so the catch can tell whether next_cursor was
        // already read from this page.
        String requestedCursor = nextCursor;
        try {
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String friendsJson = jsonObject.getString("users");
            nextCursor = jsonObject.getString("next_cursor");
            previousCursor = jsonObject.getString("previous_cursor");
            totalNumber = jsonObject.getString("total_number");
            JSONArray jsonArray = new JSONArray(friendsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subject = (JSONObject) jsonArray.get(i);
                HashMap<String, String> friendMap = new HashMap<>();
                friendMap.put(subject.getString("screen_name"), subject.getString("remark"));
                friendMaps.add(friendMap);
            }

        } catch (Exception e) {
            if (requestedCursor.equals(nextCursor)) {
                nextCursor = "0";
            }
            e.printStackTrace();
        }
        // Returns the shared list accumulated over all pages, not just this page's users; the
        // callback ignores the return value.
        return friendMaps;
    }
}
