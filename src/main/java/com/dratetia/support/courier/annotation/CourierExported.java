/*
 * Kept at runtime and allowed only on types, so the nickname can be read from the annotated class
 * by reflection.
 */
package com.dratetia.support.courier.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module's server class with the nickname that its CourierIndex registers it under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CourierExported {
    String value();
}
