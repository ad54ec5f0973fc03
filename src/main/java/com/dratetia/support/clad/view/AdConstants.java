/*
 * Shared timing constant that ad views get by implementing this interface.
 */
package com.dratetia.support.clad.view;

import java.util.concurrent.TimeUnit;

public interface AdConstants {

    long ONE_MINUTE_MILLIS = TimeUnit.SECONDS.toMillis(60L);

}
