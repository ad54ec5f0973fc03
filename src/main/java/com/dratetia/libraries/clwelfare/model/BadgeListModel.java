package com.dratetia.libraries.clwelfare.model;

/**
 * The module's badges: an item is new when its version is above the one the device has seen.
 */
public class BadgeListModel extends ListModel<BadgeItem> {
}
