package com.dratetia.support.courier.callback;

import com.dratetia.support.courier.module.CourierModule;

/**
 * A callback handed to another module through the courier; it receives the result in onInit.
 */
public abstract class CourierCallback extends CourierModule {
}
