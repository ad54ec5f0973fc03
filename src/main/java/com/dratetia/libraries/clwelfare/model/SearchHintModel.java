/*
 * Carries the welfare search bar's hint, held in a nested data object.
 */
package com.dratetia.libraries.clwelfare.model;

/**
 * The hint of the welfare search bar.
 */
public class SearchHintModel {
    public Data data;

    public static class Data {
        public String title;
    }
}
