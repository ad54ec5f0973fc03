/*
 * Mutable holder for one int, read and written through its public field.
 */
package com.dratetia.libraries.clforum.param;

public class IntParam {
    /**
     * 值
     */
    public int value;
}
