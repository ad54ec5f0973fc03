/*
 * Async result listener: onSuccess gets the value of type T, onError the failure.
 */
package com.dratetia.libraries.clforum.callback;

public interface Callback<T> {

    void onSuccess(T data);

    void onError(Throwable t);
}
