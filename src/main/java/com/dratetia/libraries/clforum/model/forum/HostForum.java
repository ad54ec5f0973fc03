package com.dratetia.libraries.clforum.model.forum;

/**
 * A host-forum value as {@link HostForumTypeAdapter} reads it: the number the server sends, else
 * nothing.
 */
public class HostForum {
    private int hostForums;

    public void setHostForums(int hostForums) {
        this.hostForums = hostForums;
    }
}
