/*
 * Closes a stream or other Closeable; a null argument does nothing, and an IOException never
 * reaches the caller.
 */
package com.dratetia.support.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
