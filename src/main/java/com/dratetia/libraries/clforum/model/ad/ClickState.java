/*
 * Holds a single click-performed flag, which is false until setClickPerform(true) is called.
 */
package com.dratetia.libraries.clforum.model.ad;

public class ClickState {
    private boolean isClickPerform;

    public boolean isClickPerform() {
        return isClickPerform;
    }

    public void setClickPerform(boolean clickPerform) {
        isClickPerform = clickPerform;
    }
}
