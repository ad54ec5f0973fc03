/*
 * Generic answer wrapper: a status code behind a getter and a public data list, shared by every
 * list call.
 */
package com.dratetia.libraries.clwelfare.model;

import java.util.List;

/**
 * A list answer of the welfare server: code 0 with the items in data.
 */
public class ListModel<T> {
    private int code;
    public List<T> data;

    public int getCode() {
        return code;
    }
}
