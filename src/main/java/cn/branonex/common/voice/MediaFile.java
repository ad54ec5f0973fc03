/*
 * Declares static native entry points for playing and recording audio to a path and for reading
 * the record level; the static initializer loads both native libraries when the class is first
 * initialized, before any of these calls.
 */
package cn.branonex.common.voice;

public class MediaFile {
    static {
        System.loadLibrary("AudioSDK");
        System.loadLibrary("MediaEngine");
    }

    protected static native int init();

    protected static native int clean();

    protected static native int startplay(String strPath, Object thisObj, int nPlanes);

    protected static native int startrecord(String strPath, Object thisObj, int nPlanes);

    protected static native int stopplay();

    protected static native int stoprecord();

    protected static native int getrecordlevel();

    protected static native int startrecordex(String strPath, Object thisObj, int nPlanes, int bits);
}
