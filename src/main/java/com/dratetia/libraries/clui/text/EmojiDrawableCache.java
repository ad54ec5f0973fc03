/*
 * Process-wide cache that turns android.resource addresses into drawables: the resource id is
 * parsed from the part after the last slash, the drawable is loaded once from the attached
 * resources, and its ConstantState is kept in an LRU of 64 entries. attach must run before the
 * first uncached lookup. Each hit returns a new, mutated drawable, so bounds set by one span do
 * not change another's.
 */
package com.dratetia.libraries.clui.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Keeps the emoticon pictures once loaded; each call hands out a drawable of its own, so that
 * spans of different sizes do not share bounds.
 */
public class EmojiDrawableCache {

    /**
     * Addresses are android.resource://package/id.
     */
    public static final String SCHEME = "android.resource://";

    private static EmojiDrawableCache instance;

    private final LruCache<String, Drawable.ConstantState> cache = new LruCache<>(64);
    private Resources resources;

    public static synchronized EmojiDrawableCache getInstance() {
        if (instance == null) {
            instance = new EmojiDrawableCache();
        }
        return instance;
    }

    /**
     * The resources the pictures are read from.
     */
    public void attach(Context context) {
        // The application context's resources are kept, so the cache holds no reference to an
        // activity.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Null for an address that is not a picture of the app.
     */
    public Drawable getDrawable(String url) {
        Drawable.ConstantState state = cache.get(url);
        if (state == null) {
            // Before attach, or for any other kind of address, nothing is loaded or cached.
            if (resources == null || url == null || !url.startsWith(SCHEME)) {
                return null;
            }
            int id;
            try {
                // Only the digits after the last slash count; the package part of the address is
                // not checked.
                id = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            Drawable drawable = resources.getDrawable(id);
            state = drawable.getConstantState();
            // A drawable without a constant state cannot be copied, so it is returned as it is and
            // not cached.
            if (state == null) {
                return drawable;
            }
            cache.put(url, state);
        }
        return state.newDrawable(resources).mutate();
    }
}
