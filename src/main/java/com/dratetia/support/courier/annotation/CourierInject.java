/*
 * Kept at runtime and allowed only on types, so the target nickname can be read from the client
 * interface by reflection.
 */
package com.dratetia.support.courier.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module's client interface with the nickname of the server that Courier proxies it to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CourierInject {
    String value();
}
