/*
 * Checks whether a whole string matches the Android Patterns.PHONE pattern.
 */
package cn.branonex.chelunheadline.utils;

import android.util.Patterns;

public class PhoneValidator {

    public static boolean isPhoneNumber(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }
}
