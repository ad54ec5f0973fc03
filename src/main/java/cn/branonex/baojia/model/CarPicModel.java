/*
 * Only the low-size picture address is read. The class is Serializable, so photo lists can be
 * serialised whole.
 */
package cn.branonex.baojia.model;

import java.io.Serializable;

/**
 * One photo of a series.
 */
public class CarPicModel implements Serializable {
    private String lowSizePic;

    public String getLowSizePic() {
        return lowSizePic;
    }
}
