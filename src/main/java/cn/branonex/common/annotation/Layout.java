/*
 * Kept at run time and allowed only on types, so the adapter can read the layout id from the
 * holder class by reflection.
 */
package cn.branonex.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout of a view holder class: the row that {@link cn.branonex.common.adapter.ViewHolderAdapter}
 * inflates for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
