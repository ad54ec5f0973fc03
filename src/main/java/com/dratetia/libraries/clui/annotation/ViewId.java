/*
 * Runtime field annotation naming the view id AnnotatedViewHolder should bind. The default resId
 * of 0 leaves the field unbound, and ignore skips it.
 */
package com.dratetia.libraries.clui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view id绑定
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewId {
    public int resId() default 0;

    /**
     * 是否忽略该属性的绑定
     */
    public boolean ignore() default false;
}
