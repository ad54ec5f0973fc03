/*
 * Registers the "clfeedback" module's server class name with Courier when this class is loaded.
 */
package com.dratetia.support.courier;

public final class ClfeedbackCourierIndex {

    static {
        // register FeedbackServer
        Courier.getInstance().registerServer("clfeedback", "com.dratetia.module.feedback.courier.FeedbackCourierServer");
    }
}
