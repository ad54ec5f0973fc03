/*
 * The server is given by class name only, so this index compiles without that class; the static
 * block runs once, when the class is initialized.
 */
package com.dratetia.support.courier;

/**
 * Loading this class registers the "clbaojia" server; the name must match
 * capitalize("clbaojia") + "CourierIndex".
 */
public final class ClbaojiaCourierIndex {

    static {
        Courier.getInstance().registerServer("clbaojia", "cn.branonex.baojia.courier.BaojiaCourierServer");
    }
}
