/*
 * Answer of the current-activity request: a status code and the activity's title and goods_tag,
 * read through getters only, with nothing here setting them.
 */
package com.dratetia.libraries.clwelfare.model;

/**
 * The shop's current sales activity, whose mark image goes on every goods picture.
 */
public class ActivityModel {
    private int code;
    private ActivityEntity data;

    public int getCode() {
        return code;
    }

    public ActivityEntity getData() {
        return data;
    }

    public static class ActivityEntity {
        private String title;
        private String goods_tag;

        public String getTitle() {
            return title;
        }

        public String getGoods_tag() {
            return goods_tag;
        }
    }
}
