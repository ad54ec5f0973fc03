/*
 * Answer of the recommendation request: a status code and a Recommend holding the goods list and a
 * url string, all behind getters. The goods reuse GoodsEntity, so their prices and titles come
 * through its getters.
 */
package com.dratetia.libraries.clwelfare.model;

import java.util.List;

/**
 * Goods recommended to another module's screen, with the link to all of them.
 */
public class RecommendModel {
    private int code;
    private Recommend data;

    public int getCode() {
        return code;
    }

    public Recommend getData() {
        return data;
    }

    public static class Recommend {
        private List<GoodsEntity> goods;
        private String url;

        public List<GoodsEntity> getGoods() {
            return goods;
        }

        public String getUrl() {
            return url;
        }
    }
}
