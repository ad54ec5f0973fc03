/*
 * Offers a pattern for names of one to eight CJK ideographs and a whole-string phone number check.
 */
package cn.branonex.baojia.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class PhoneUtils {

    public static final Pattern chineseNamePattern = Pattern.compile("^[\\u4e00-\\u9fa5]{1,8}$");
    
    public static boolean isPhoneNumber(String str) {
        return Patterns.PHONE.matcher(str).matches();
    }
}
