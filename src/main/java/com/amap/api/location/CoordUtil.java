/*
 * Exposes a native conversion over input and output double arrays; the static block's print never
 * runs.
 */
package com.amap.api.location;

import com.dodola.rocoo.Hack;

public class CoordUtil {

    static {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static native int convertToGcj(double[] inData, double[] outData);

}
