/*
 * Mutable static holders for a request code, a result code and a camera image path.
 */
package com.dratetia.module.feedback;

public class FeedbackGlobals {

    public static int requestCode = 0;
    public static int resultCode = 0;
    public static String cameraImagePath = null;

}
