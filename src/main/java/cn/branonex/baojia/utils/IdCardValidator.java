/*
 * Checks a Chinese resident ID number of 15 or 18 characters in one pass. Every character must be
 * a digit except a final X, the first two digits must be a listed region code, and the embedded
 * year, month and day must fall in range. Only 18-character numbers then have their last character
 * checked against a weighted checksum built from the first 17 digits.
 */
package cn.branonex.baojia.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// 身份证验证类
public class IdCardValidator {

    /**
     * Region codes keyed by the ID's first two digits; only the key set is consulted here.
     */
    static final Map<Integer, String> provinceNames = new HashMap<>();

    /**
     * Indexed by the weighted sum modulo 11; each entry is compared, as a character code, with the
     * ID's last character.
     */
    static final int[] checkCodes;

    static
    {
        provinceNames.put(11, "北京");
        provinceNames.put(12, "天津");
        provinceNames.put(13, "河北");
        provinceNames.put(14, "山西");
        provinceNames.put(15, "内蒙古");
        provinceNames.put(21, "辽宁");
        provinceNames.put(22, "吉林");
        provinceNames.put(23, "黑龙江");
        provinceNames.put(31, "上海");
        provinceNames.put(32, "江苏");
        provinceNames.put(33, "浙江");
        provinceNames.put(34, "安徽");
        provinceNames.put(35, "福建");
        provinceNames.put(36, "江西");
        provinceNames.put(37, "山东");
        provinceNames.put(41, "河南");
        provinceNames.put(42, "湖北");
        provinceNames.put(43, "湖南");
        provinceNames.put(44, "广东");
        provinceNames.put(45, "广西");
        provinceNames.put(46, "海南");
        provinceNames.put(50, "重庆");
        provinceNames.put(51, "四川");
        provinceNames.put(52, "贵州");
        provinceNames.put(53, "云南");
        provinceNames.put(54, "西藏");
        provinceNames.put(61, "陕西");
        provinceNames.put(62, "甘肃");
        provinceNames.put(63, "青海");
        provinceNames.put(64, "新疆");
        provinceNames.put(71, "台湾");
        provinceNames.put(81, "香港");
        provinceNames.put(82, "澳门");
        provinceNames.put(91, "外国");
        checkCodes = new int[]{49, 48, 88, 57, 56, 55, 54, 53, 52, 51, 50};
    }
    /**
     * One weight for each of the first 17 positions; a 15-character ID only ever reaches the
     * leading weights.
     */
    static final int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    public static boolean isValidIdCard(String idcard) {
        boolean result = false;
        // Null, or any length other than 15 or 18, returns false without further checks.
        if (idcard != null && (idcard.length()==15||idcard.length() == 18)) {

            char[] idcardArray = idcard.toUpperCase().toCharArray();
            int sum = 0;
            for (int i = 0; i < idcardArray.length; i++) {

                // Only the final position may hold X, checked after upper-casing so a lowercase x
                // also passes; it adds nothing to the sum.
                if (i == idcardArray.length - 1 && idcardArray[i] == 'X') {
                    continue;
                }
                if (idcardArray[i] < '0' || idcardArray[i] > '9') {
                    return result;
                }
                if (i < idcardArray.length - 1) {
                    sum += (idcardArray[i] - '0') * weights[i];
                }
            }
            // The loop has already required these two characters to be digits, so this parse
            // always sees a number.
            String proviceKey = idcard.substring(0,2);
            if (!provinceNames.containsKey(Integer.valueOf(proviceKey))) {
                return result;
            }
            // A 15-character ID stores a two-digit year of the 1900s at offset 6; an 18-character
            // ID stores four digits at offset 6.
            int year = Integer.parseInt(idcard.length() == 15 ? "19" + idcard.substring(6, 6 + 2) : idcard.substring(6, 6 + 4));
            final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // The year must lie between 1900 and the device's current year, inclusive.
            if (year < 1900 || year > currentYear) {
                return result;
            }
            int month = Integer.parseInt(idcard.length() == 15 ? idcard.substring(8, 8 + 2) :idcard.substring(10, 10 + 2));
            if (month < 1 || month > 12) {
                return result;
            }
            int day = Integer.parseInt(idcard.length() == 15 ? idcard.substring(10, 10 + 2) : idcard.substring(12, 12 + 2));
            // The day is checked only against 1 to 31, whatever the month.
            if (day < 1 || day > 31) {
                return result;
            }
            // Fifteen-character IDs carry no check character, so they pass once the date checks
            // succeed.
            if(idcard.length() == 15){//15位已经验证完了
                return true;
            }
            // Example: a weighted sum of 35 gives 35 % 11 = 2, so the last character must equal
            // the code stored at checkCodes[2].
            result = idcardArray[idcardArray.length - 1] == checkCodes[sum % 11];
        }
        return result;
    }
}
