/*
 * Marks a request as wanting its response cached by overwriting OkHttp Request's private tag field
 * through reflection, and lets CacheInterceptor test for that mark.
 */
package com.dratetia.support.cache;

import java.lang.reflect.Field;

import okhttp3.Request;

final class CacheTag {

    static void markNeedCache(Request okRequest) {
        try {
            Field field = okRequest.getClass().getDeclaredField("tag");
            field.setAccessible(true);
            // This overwrites any tag the caller had set. If reflection fails, the error is
            // ignored and the tag stays as it was, so an unmarked request's response is not
            // stored.
            field.set(okRequest, "_need_cache_");
        } catch (Exception ignore) {
        }
    }

    static boolean needsCache(Request okRequest) {
        Object obj = okRequest.tag();
        if (obj != null && obj instanceof String) {
            // Only a String tag equal to the marker counts.
            return "_need_cache_".equals(obj);
        }
        return false;
    }
}
