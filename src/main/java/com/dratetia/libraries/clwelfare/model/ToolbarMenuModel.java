/*
 * Read-only response holding a result code and, under data, the cart and order menu links.
 */
package com.dratetia.libraries.clwelfare.model;

/**
 * The links of the cart and order menu items; an empty link has no item.
 */
public class ToolbarMenuModel {
    private int code;
    private Menu data;

    public int getCode() {
        return code;
    }

    public Menu getData() {
        return data;
    }

    public static class Menu {
        private String cart;
        private String order;

        public String getCart() {
            return cart;
        }

        public String getOrder() {
            return order;
        }
    }
}
