/*
 * Formats counts in ten-thousand units above 10000, so 25000 gives "2.50万" while 10000 stays
 * "10000".
 */
package com.dratetia.libraries.clforum.util;

public class CountFormatter {

	public static String formatCount(int count) {
		if (count > 10000) {
			return String.format("%.2f万", count / 10000.0f);
		} else {
			return String.format("%d", count);
		}
	}
}
