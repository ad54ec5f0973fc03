/*
 * Gson fills name, auth and if_flooding from keys of the same names. auth is an int, while
 * if_flooding stays a string, so the flooding test is on the text "1".
 */
package com.dratetia.libraries.clforum.model.forum;

/**
 * The forum (board) of a topic: its name, whether it is an authenticated board (auth 1) and
 * whether the topic sits in its flooding area ("1").
 */
public class ForumModel {
    private String name;
    private int auth;
    private String if_flooding;

    public String getName() {
        return name;
    }

    public int getAuth() {
        return auth;
    }

    public String getIf_flooding() {
        return if_flooding;
    }
}
