/*
 * Reads and writes the app's default shared preferences. It stores long and string values, a loan
 * application saved as Gson JSON under one key, and a per-mobile flag recording that a
 * verification code was sent.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.branonex.baojia.model.LoanUserInfo;

/**
 * <b>功能描述：</b>Preference操作帮助类
 */
public class PrefsUtils {

    /**
     * 保存long类型的键值对
     */
    public static boolean saveLong(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = prefs.edit();
        edit.putLong(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return edit.commit();
    }

    /**
     * 获取long类型的Preference
     */
    public static long getLong2(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when the key was never saved.
        return prefs.getLong(key, 0);
    }

    /**
     * 保存String
     */
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = prefs.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    /**
     * 获取String
     */
    public static String getString2(Context context, String key, String defaultStr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defaultStr);
    }

    public static final String APPLY_LOAN_INFO = "apply_loan_model";
    /**
     * 保存申请贷款model
     */
    public static boolean saveApplyLoanModel(Context context, LoanUserInfo loanUserInfo) {
        // A null model writes nothing and returns false, leaving any earlier saved model in place.
        if (loanUserInfo != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String gsonStr = gson.toJson(loanUserInfo);
            Editor edit = prefs.edit();
            edit.putString(APPLY_LOAN_INFO, gsonStr);
            return edit.commit();
        } else {
            return false;
        }
    }

    public static LoanUserInfo getApplyLoanModel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key yields null; the stored text is read back through JsonUtils, not through
        // the Gson instance used to save it.
        String json = prefs.getString(APPLY_LOAN_INFO, null);
        if (json != null) {
            LoanUserInfo loanUserInfo = JsonUtils.fromJson(json, LoanUserInfo.class);
            return loanUserInfo;
        } else {
            return null;
        }
    }

    /**
     * The mobile number is appended to this prefix, e.g. "123" gives the key
     * "apply_loan_verifycode_123".
     */
    private static final String APPLY_LOAN_VERIFY_CODE = "apply_loan_verifycode_";

    public static void markVerifyCodeSent(Context context, String mobile) {
        if (!TextUtils.isEmpty(mobile) && context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor edit = prefs.edit();
            edit.putBoolean(APPLY_LOAN_VERIFY_CODE + mobile, true);
            // apply writes in the background and reports no result, unlike the commit used by the
            // other setters.
            edit.apply();
        }
    }

    /**
     * A null context or empty mobile gives false, the same as the unsent default; no method here
     * clears a flag once set.
     */
    public static boolean isVerifyCodeSent(Context context, String mobile) {
        if (!TextUtils.isEmpty(mobile) && context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(APPLY_LOAN_VERIFY_CODE + mobile, false);
        }
        return false;
    }
}
