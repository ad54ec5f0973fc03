/*
 * Small string helpers for form input: a weighted character count, null-to-empty conversion and
 * lenient integer parsing, alongside plate-number and check-code constants.
 */
package com.dratetia.libraries.clforum.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 车牌号相关计算工具
 * 
 */
public class PlateNumberUtils {
	
	private static final Pattern singleCharPattern = Pattern.compile("[A-Za-z0-9_]{1}");
	/**
	 * Requires one province character from the set, one Latin letter, then five or six letters or
	 * digits. Spaces are not allowed and case is not normalised.
	 */
	private static final Pattern plateNumberPattern = Pattern.compile("^[京沪浙苏粤鲁晋冀豫川渝辽吉黑皖鄂湘赣闽陕甘宁蒙津贵云桂琼青新藏]{1}[a-zA-Z][0-9A-Za-z]{5,6}$");
	// 校验码字符 '1','0','X','9'...'2'
	static final int[] checkCodeChars = {49, 48, 88, 57, 56, 55, 54, 53, 52, 51, 50};
	static final int[] checkCodeWeights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final Pattern specialCharPattern = Pattern.compile("[#%&+=?\\s]");
	
	
	/**
	 * 字符计数，
	 * @param chars 字串
	 * @return 返回字符串占用的字符单位（字母、数字、下划线各算半个字符）
	 */
	public static float countCharUnits(String chars) {
		if (TextUtils.isEmpty(chars)) {
			return 0;
		} else {
			Matcher matcher = singleCharPattern.matcher(chars);
			int count = 0;
			while (matcher.find()) {
				count++;
			}
			// "ab中" has length 3 and two half-weight characters, giving 3 - 2/2 = 2.0. Length
			// counts UTF-16 units, so a surrogate pair counts as two.
			return chars.length() * 1f - count / 2f;
		}
	}

	
	/**
	 * @param s
	 * @return s==null ? "" : s;
	 */
	public static String nullToEmpty(String s) {
		return s==null ? "" : s;
	}
	
	public static int parseIntOrZero(String s) {
		int ret = 0;
		if (!TextUtils.isEmpty(s)) {
			try {
				// Null, empty, non-numeric or out-of-range input gives 0. A leading + or - is
				// accepted.
				ret = Integer.valueOf(s);
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	
	
}
