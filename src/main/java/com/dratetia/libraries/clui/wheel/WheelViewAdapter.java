/*
 * Count and per-index text that WheelView draws; a null text leaves that row empty.
 */
package com.dratetia.libraries.clui.wheel;

/**
 * The items of a wheel, shown as text.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
