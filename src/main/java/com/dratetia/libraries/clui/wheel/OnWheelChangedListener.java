/*
 * Called from setCurrentItem only when the index really changes, with the old and the new index.
 */
package com.dratetia.libraries.clui.wheel;

/**
 * Told each time the wheel's current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
