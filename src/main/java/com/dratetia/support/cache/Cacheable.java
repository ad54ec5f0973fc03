/*
 * Method annotation that CacheCall reads at runtime to choose a cache strategy and a maximum age
 * for a Retrofit GET call.
 */
package com.dratetia.support.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cacheable {

    final int CACHE_ELSE_NETWORK = 1;
    final int CACHE_THEN_NETWORK = 2;
    final int NETWORK_ELSE_CACHE = 8;

    /**
     * A value of 0 or below disables caching. Any positive value other than the three constants
     * delivers the cached result and then the network result.
     */
    int strategy();

    /**
     * With the default unit this is Integer.MAX_VALUE ms, about 24.8 days.
     */
    long maxAge() default Integer.MAX_VALUE;

    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
}
