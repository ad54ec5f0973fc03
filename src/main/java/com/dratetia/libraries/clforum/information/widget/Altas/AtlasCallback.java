/*
 * Notified by DismissTouchHandler once a dragged view has slid off screen.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

public interface AtlasCallback {
    void onSwipeDismiss();
}
