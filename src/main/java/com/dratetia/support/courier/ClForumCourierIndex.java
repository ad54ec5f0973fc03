/*
 * The server is named by a class-name string, so this index needs no compile-time reference to
 * that class. Registration happens once, when the class is initialized.
 */
package com.dratetia.support.courier;

/**
 * Loading this class registers the "clForum" server; the name must match
 * capitalize("clForum") + "CourierIndex".
 */
public final class ClForumCourierIndex {

    static {
        Courier.getInstance().registerServer("clForum", "com.dratetia.libraries.clforum.courier.ForumCourierServer");
    }
}
