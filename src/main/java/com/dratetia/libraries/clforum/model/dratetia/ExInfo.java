/*
 * Holds the author as the forum UserInfo, so the author's ban and moderator fields are parsed too.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.UserInfo;

/**
 * What a new topic's answer adds besides the topic: its author.
 */
public class ExInfo {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }
}
