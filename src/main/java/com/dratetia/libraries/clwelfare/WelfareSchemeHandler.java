/*
 * Checks only the host, not the scheme, then picks a screen by the first path segment and passes
 * the second segment and the query values on unchanged. Returns true once it has started a screen,
 * and false for a wrong host, an empty path or an unknown page.
 */
package com.dratetia.libraries.clwelfare;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.libraries.clwelfare.ui.ClWelfareActivity;
import com.dratetia.libraries.clwelfare.ui.ClwelfareContainerActivity;
import com.dratetia.libraries.clwelfare.ui.ShareOrderDetailActivity;

import java.util.List;

/**
 * Opens the welfare screen that a link of the host "welfare" names by its first path segment
 * (e.g. welfare/category/12, welfare/search?keyword=x); any other link is left to others.
 */
public class WelfareSchemeHandler {

    public static boolean handle(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!"welfare".equals(uri.getHost()) || segments.isEmpty()) {
            return false;
        }
        String page = segments.get(0);
        String id = segments.size() > 1 ? segments.get(1) : null;
        if ("home".equals(page)) {
            ClWelfareActivity.start(context);
        } else if ("category".equals(page)) {
            // Without an id the category page opens the collection instead.
            if (TextUtils.isEmpty(id)) {
                ClwelfareContainerActivity.startCollection(context);
            } else {
                String type = uri.getQueryParameter("type");
                // A missing or empty type means 3; otherwise type must parse as a decimal int,
                // e.g. id 12 with type=5 opens category 12 with type 5.
                ClwelfareContainerActivity.startByCategory(context, id, TextUtils.isEmpty(type) ? 3 : Integer.parseInt(type));
            }
        } else if ("search".equals(page)) {
            // Uri.getQueryParameter returns null for an absent key, so a missing keyword, min,
            // max, first or showbottom reaches the screen as null.
            ClwelfareContainerActivity.startBySearch(context, uri.getQueryParameter("keyword"));
        } else if ("price".equals(page)) {
            ClwelfareContainerActivity.startByPriceRange(context, uri.getQueryParameter("min"), uri.getQueryParameter("max"));
        } else if ("special".equals(page)) {
            ClwelfareContainerActivity.startBySpecial(context, id, uri.getQueryParameter("first"), uri.getQueryParameter("showbottom"));
        } else if ("favorites".equals(page)) {
            ClwelfareContainerActivity.startFavorites(context);
        } else if ("cart".equals(page)) {
            ClwelfareContainerActivity.startCart(context);
        } else if ("shareorder".equals(page)) {
            ShareOrderDetailActivity.start(context);
        } else {
            return false;
        }
        return true;
    }
}
