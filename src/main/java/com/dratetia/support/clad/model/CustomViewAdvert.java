/*
 * adapterPosition tells the adapter's createView which view to build, and AdBannerView reports no
 * current ad while such a page is shown.
 */
package com.dratetia.support.clad.model;

/**
 * A pager page that the adapter draws itself (createView) instead of a cached ad.
 */
public class CustomViewAdvert extends Advert {
    public int adapterPosition;
}
