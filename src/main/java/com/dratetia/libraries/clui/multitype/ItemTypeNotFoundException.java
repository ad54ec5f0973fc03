/*
 * Unchecked exception whose message names the class of an item that has no registered binder.
 */
package com.dratetia.libraries.clui.multitype;

/**
 * Thrown when an item's class has no binder registered with the adapter.
 */
public class ItemTypeNotFoundException extends RuntimeException {

    public ItemTypeNotFoundException(Class<?> clazz) {
        super("No binder registered for " + clazz.getName());
    }
}
