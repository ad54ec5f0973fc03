/*
 * Runtime-retained annotation placed on types to describe a service endpoint; only name is
 * required, and the rest default to empty strings, priority -1 and enabled true.
 */
package com.dratetia.support.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description：用于标记服务请求地址相关的注解<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceConfig {

    String name();

    String path() default "";

    String group() default "";

    String tag() default "";

    int priority() default -1;


    /**
     * 是否可用
     *
     * @return boolean
     */
    boolean enabled() default true;
}
