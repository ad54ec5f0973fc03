/*
 * Returns true only on the first call: with no stored key the read defaults to true, then false is
 * written to the "baojia_tips" preferences so every later call returns false.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class FirstEnterTipUtils {

    public static boolean consumeFirstEnterTip(Context context) {
        final String pref = "baojia_tips";
        SharedPreferences prefer = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        final String keyFirstEnterAskBaoJia = "pref_first_enter_ask_tip";
        if (prefer.getBoolean(keyFirstEnterAskBaoJia, true)) {
            Editor edit = prefer.edit();
            edit.putBoolean(keyFirstEnterAskBaoJia, false);
            edit.commit();
            return true;
        } else {
            return false;
        }
    }

}
