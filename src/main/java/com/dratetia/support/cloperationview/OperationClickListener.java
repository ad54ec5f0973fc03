package com.dratetia.support.cloperationview;

import android.content.Context;

/**
 * Receives the click as context, link and iconId. A provider class named in XML must declare a
 * method with this same signature.
 */
public interface OperationClickListener {
    /**
     * @param context 点击所在的 context
     * @param link    链接
     * @param iconId  方法参数iconId
     */
    void handleClick(Context context, String link, String iconId);
}
