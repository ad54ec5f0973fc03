/*
 * Records whether the rating tip has been shown, as a boolean in the private preferences
 * "bj_praise_flags" of the courier's context.
 */
package cn.branonex.baojia.utils.praise;

import android.content.Context;

import cn.branonex.baojia.BaojiaConfig;

/**
 * Whether the rating tip of the review form has been shown.
 */
public class ReviewFlagHelper {

    public static void setTipShown(boolean shown) {
        BaojiaConfig.getCourier().getContext().getSharedPreferences("bj_praise_flags", Context.MODE_PRIVATE)
                .edit().putBoolean("rating_tip_shown", shown).apply();
    }
}
