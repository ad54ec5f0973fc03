/*
 * Adds one data field of type T to code and msg; a subclass such as CarListTopicModel fixes T.
 */
package com.dratetia.libraries.clforum.model;

/**
 * An answer with a code, a message and one data object.
 */
public class DataResponse<T> extends ActionResponse {
    private T data;

    public T getData() {
        return data;
    }
}
