/*
 * Turns text into lower-case, toneless pinyin with pinyin4j, one character at a time. A character
 * with readings contributes its first one, and any other character is copied unchanged, so "李1"
 * becomes "li1". One shared format is set up once in the private constructor and reused through
 * getInstance.
 */
package com.dratetia.clshare.weiboatfriend;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells names in pinyin (lower case, no tones) for the friend list's index and filter; each
 * Chinese character takes its first reading, other characters stay as they are.
 */
public class PinyinHelper {

    /**
     * Built eagerly with its format fixed, so every caller shares one configured instance.
     */
    private static final PinyinHelper instance = new PinyinHelper();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    public String toPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        // A null input is read as empty and yields "".
        for (char c : (text == null ? "" : text).toCharArray()) {
            String[] readings = null;
            try {
                // Returns null for characters that are not Chinese, and several readings for
                // characters with more than one.
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (readings != null && readings.length > 0) {
                // Only the first reading is used, so a character with several readings always maps
                // to the same one.
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
