/*
 * Runtime field annotation naming a view by resource name. AnnotatedViewHolder binds the field
 * only when type is "id".
 */
package com.dratetia.libraries.clui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view name绑定
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewName {

    public String name() default "";

    // Any other value makes AnnotatedViewHolder skip the field.
    public String type() default "id";

    /**
     * 是否忽略该属性的绑定
     */
    public boolean ignore() default false;
}
