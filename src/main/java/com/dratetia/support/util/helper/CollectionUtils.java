/*
 * Static null and emptiness checks; isNotEmpty is simply the negation of isEmpty.
 */
package com.dratetia.support.util.helper;

import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks for collections, maps, arrays and strings.
 */
public class CollectionUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * @return true for null, an empty collection, map, array or char sequence.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        } else if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        } else if (object instanceof Object[]) {
            return ((Object[]) object).length == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
