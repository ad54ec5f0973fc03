/*
 * Registers the "app" module's server class name with Courier when this class is loaded.
 */
package com.dratetia.support.courier;

public final class AppCourierIndex {

    static {
        // register AppCourierServer
        Courier.getInstance()
                .registerServer("app",
                        "cn.branonex.chelunheadline.courier.AppCourierServer");
    }
}
