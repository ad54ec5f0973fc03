/*
 * Callback that receives one message string.
 */
package com.dratetia.libraries.clforum.information.mvp.view;

public interface MessageCallback {
    void onMessage(String message);
}
