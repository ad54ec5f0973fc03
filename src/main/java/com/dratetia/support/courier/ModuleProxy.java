/*
 * Dynamic-proxy handler that forwards interface calls to one instance of an implementation class,
 * created when the handler is built. Calls named onApplication, onAppStart, onAppExit or
 * handleScheme are blocked with a log message and return null. Every other call is matched by name
 * and parameter types on the implementation class and invoked on that instance. Failures of lookup
 * or invocation are logged and also return null.
 */
package com.dratetia.support.courier;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 对模块接口instance的代理类，提供了对接口方法调用的统一处理。
 * 并屏蔽了实现类中的那些不应被调用的接口方法，即
 * onApplication()
 * onAppStart()
 * onAppExit()
 * <p/>
 * handleScheme()
 *
 */
final class ModuleProxy implements InvocationHandler {

    private Class targetClass;

    private Object instance = null;

    /**
     * Requires an accessible no-argument constructor. Failures are logged with the class name and
     * rethrown, so no handler exists without an instance.
     */
    ModuleProxy(Class clazz) throws InstantiationException, IllegalAccessException {
        this.targetClass = clazz;
        try {
            this.instance = clazz.newInstance();
        } catch (InstantiationException e) {
            CourierLog.log("instantiate class " + clazz.getSimpleName() + " failed!");
            throw e;
        } catch (IllegalAccessException e) {
            CourierLog.log("no access to instantiate class " + clazz.getSimpleName());
            throw e;
        }
    }

    /**
     * Blocking goes by name alone, so every overload of the four names is refused. A null result
     * for a method with a primitive return type makes the proxy call throw NullPointerException,
     * because java.lang.reflect.Proxy cannot unbox null.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object ret = null;

        try {
            String methodName = method.getName();
            if (TextUtils.equals(methodName, "onApplication")) {
                CourierLog.log("init() is called only by CLCourier automatically, do not call it " +
                        "by yourself!");
            } else if (TextUtils.equals(methodName, "onAppStart")) {
                CourierLog.log("onAppStart() is called only by CLCourier automatically, do not call" +
                        " it by yourself!");
            } else if (TextUtils.equals(methodName, "onAppExit")) {
                CourierLog.log("onAppExit() is called only by CLCourier automatically, do not call " +
                        "it by yourself!");
            } else if (TextUtils.equals(methodName, "handleScheme")) {
                CourierLog.log("handleScheme() is called only by CLCourier with " +
                        "handleSchemeByOtherModule(), do not call it by yourself!");
            } else {
                // 在实现类上查找同名同参数的方法并调用
                Method target = targetClass.getMethod(method.getName(),
                        method.getParameterTypes());
                // getMethod finds only public methods, inherited ones included. A missing method
                // throws NoSuchMethodException, which falls into the general Exception branch.
                // Exceptions from the implementation arrive wrapped in InvocationTargetException
                // and are logged, not passed to the caller.
                ret = target.invoke(instance, args);
            }
        } catch (IllegalAccessException e) {
            CourierLog.log("Cannot invoke corresponding method of implementation! please check " +
                    "it out!");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            CourierLog.log("Cannot invoke corresponding method of implementation! please check " +
                    "it out!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            CourierLog.log("Cannot invoke corresponding method of implementation! please check " +
                    "it out!");
            e.printStackTrace();
        } catch (Exception e) {
            CourierLog.log("Cannot invoke method!");
            e.printStackTrace();
        }
        return ret;
    }

}
