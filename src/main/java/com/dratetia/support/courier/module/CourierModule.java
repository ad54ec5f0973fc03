/*
 * Abstract base that every module extends, implementing onInit to receive CourierData.
 */
package com.dratetia.support.courier.module;

import com.dratetia.support.courier.CourierData;

/**
 * 所有组件实现类都需要继承的基类。
 */
public abstract class CourierModule {

    public abstract void onInit(CourierData data);

}
