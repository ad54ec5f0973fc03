/*
 * Keeps a short list of recent search words, newest last, as a JSON string array under
 * "search_hot_words" in "clwelfare_pref_search". saveHotWord reads the list through getHotWords,
 * drops a duplicate or the oldest entries, appends the new word and writes the list back.
 * clearHotWords stores an empty string, which getHotWords reads as no list.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dratetia.support.courier.Courier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 搜索热词
 */
public class SearchHistoryPrefs {

    private static String PREF_FILE = "clwelfare_pref_search";

    /**
     * The context comes from the Courier app config and can be null, which the save and read paths
     * check for.
     */
    private static Context getAppContext() {
        return Courier.getInstance().getAppConfig().getContext();
    }

    /**
     * 保存最热搜索的词
     */
    public static void saveHotWord(String searchWord) {
        // Null words are ignored, and other words are trimmed first, so " car " and "car" count as
        // the same entry.
        if (searchWord != null) {
            searchWord = searchWord.trim();
            if (getAppContext() != null) {
                SharedPreferences preferences = getAppContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                Gson gson = new Gson();
                ArrayList<String> hotList;

                if (getHotWords() != null) {
                    hotList = getHotWords();
                    // 如果本地没有包含传进的词 且大小不小于6
                    if (!hotList.contains(searchWord)) {
                        // trimHistory removes the oldest entry while the list holds 6 or more, so
                        // the loop body stays empty. A list of 7 drops to 5, a list of 6 drops to
                        // 5, and after the append the list holds at most 6 words.
                        while (trimHistory(hotList).size() >= 6) {
                            // trimHistory(hotList) 会删除第一个
                        }
                    } else {
                        // 重复的先删除，再重新添加到末尾
                        int keyPosition = hotList.indexOf(searchWord);
                        // An existing word is moved to the end rather than stored twice, which
                        // keeps the size unchanged.
                        hotList.remove(keyPosition);
                    }
                } else {
                    hotList = new ArrayList<>();
                }

                // The new word always ends up last, so the list runs from oldest to newest.
                hotList.add(searchWord);
                editor.putString("search_hot_words", gson.toJson(hotList));
                // apply saves asynchronously, so a read right after this sees the in-memory value.
                editor.apply();
            }
        }
    }

    public static void clearHotWords() {
        SharedPreferences preferences = getAppContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search_hot_words", "");
        editor.apply();
    }

    /**
     * Mutates and returns the same list, and removes at most one element from the front per call.
     */
    public static ArrayList<String> trimHistory(ArrayList<String> priList) {
        if (priList.size() >= 6)
            priList.remove(0); // 删除第一个
        return priList;
    }

    // 本地读取搜索热词
    public static ArrayList<String> getHotWords() {
        // Returns null rather than an empty list when there is no context or nothing is stored.
        ArrayList<String> hotWords = null;
        if (getAppContext() != null) {
            Gson gson = new Gson();
            SharedPreferences preferences = getAppContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            String wordJson = preferences.getString("search_hot_words", null);
            if (!TextUtils.isEmpty(wordJson)) {
                hotWords = gson.fromJson(wordJson, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
        }
        return hotWords;
    }

}
