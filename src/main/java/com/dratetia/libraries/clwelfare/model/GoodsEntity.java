/*
 * Read-only goods data with two views of each price: getCprice and getOprice prepend a yen sign
 * for display, while getPureCprice and change2Map hand out the bare strings. title has no getter
 * of its own, so it is read through getFinalTitle, where a short title, when present, wins.
 */
package com.dratetia.libraries.clwelfare.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A goods item: prices as the server sends them (cprice is the price to pay, after the coupon when
 * coupon_price is set), its picture and its shop link.
 */
public class GoodsEntity {
    private String id;
    private String title;
    private String short_title;
    private String picture;
    private String url;
    private String cprice;
    private String oprice;
    /**
     * Public and without a getter, unlike the other fields.
     */
    public String coupon_price;
    private int ispost;
    private boolean is_today;
    private int count;
    private Tag tag;

    public String getId() {
        return id;
    }

    /** The short title when there is one, else the title. */
    public String getFinalTitle() {
        // Null and empty short titles both fall back, e.g. an empty short title with the title
        // "Tea" gives "Tea".
        return TextUtils.isEmpty(short_title) ? title : short_title;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public String getCprice() {
        // Example: a cprice of "9.9" gives "¥9.9".
        return "¥" + cprice;
    }

    public String getPureCprice() {
        return cprice;
    }

    public String getOprice() {
        return "¥" + oprice;
    }

    public int getIspost() {
        return ispost;
    }

    public boolean getIs_today() {
        return is_today;
    }

    public int getCount() {
        return count;
    }

    public Tag getTag() {
        return tag;
    }

    /** The fields another module shows of a recommended item, by their JSON names. */
    public Map<String, String> change2Map() {
        // A new HashMap on each call; prices go in without the yen sign, and unset fields go in as
        // null values.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("title", getFinalTitle());
        map.put("picture", picture);
        map.put("url", url);
        map.put("cprice", cprice);
        map.put("oprice", oprice);
        return map;
    }

    public static class Tag {
        private String title;
        private String fcolor;
        private String bcolor;

        public String getTitle() {
            return title;
        }

        public String getFcolor() {
            return fcolor;
        }

        public String getBcolor() {
            return bcolor;
        }
    }
}
