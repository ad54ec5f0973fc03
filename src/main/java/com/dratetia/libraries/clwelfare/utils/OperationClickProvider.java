/*
 * Forwards each OperationClickListener click, with its context, jump URL and source description
 * unchanged, to ClwelfareRouter.open.
 */
package com.dratetia.libraries.clwelfare.utils;

import android.content.Context;

import com.dratetia.support.cloperationview.OperationClickListener;

public class OperationClickProvider implements OperationClickListener {

    @Override
    public void handleClick(Context context, String jumpUrl, String sourceDesc) {
        ClwelfareRouter.open(context, jumpUrl, sourceDesc);
    }

}
