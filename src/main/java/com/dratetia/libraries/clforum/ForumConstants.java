/*
 * Only static constants; the final class and private constructor stop anyone from making or
 * extending an instance.
 */
package com.dratetia.libraries.clforum;

/**
 * Constants shared by the forum's screens.
 */
public final class ForumConstants {

    /** The request of the reply composer; the topic screen reads its answer under this code. */
    public static final int REQUEST_INPUT_TEXT = 101;

    private ForumConstants() {
    }
}
