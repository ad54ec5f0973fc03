/*
 * Hands one result of type T back to whoever asked for it.
 */
package cn.branonex.chelunheadline.base.callback;

public interface Callback<T> {

    void onResult(T result);

}
