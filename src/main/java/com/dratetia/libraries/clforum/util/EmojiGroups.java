/*
 * Builds a lookup, once at class load, from emoji page index 0 to 4 onto that page's emoji list,
 * read through the public static field.
 */
package com.dratetia.libraries.clforum.util;

import android.util.SparseArray;

import com.dratetia.libraries.clui.text.emoji.Emojicon;
import com.dratetia.libraries.clui.text.emoji.FifthEmojiPage;
import com.dratetia.libraries.clui.text.emoji.FirstEmojiPage;
import com.dratetia.libraries.clui.text.emoji.FourthEmojiPage;
import com.dratetia.libraries.clui.text.emoji.SecondEmojiPage;
import com.dratetia.libraries.clui.text.emoji.ThirdEmojiPage;

import java.util.Arrays;
import java.util.List;

public class EmojiGroups {

	public static SparseArray<List<Emojicon>> emojiGroups = new SparseArray<>();

	static {
		// Arrays.asList wraps each page's array without copying it, so the lists are fixed-size
		// and any write reaches the page array.
		emojiGroups.append(0, Arrays.asList(FirstEmojiPage.EMOJICONS));
		emojiGroups.append(1, Arrays.asList(SecondEmojiPage.EMOJICONS));
		emojiGroups.append(2, Arrays.asList(ThirdEmojiPage.EMOJICONS));
		emojiGroups.append(3, Arrays.asList(FourthEmojiPage.EMOJICONS));
        emojiGroups.append(4, Arrays.asList(FifthEmojiPage.EMOJICONS));
	}
}
