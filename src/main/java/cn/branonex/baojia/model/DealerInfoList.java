/*
 * Wraps the Dealer entries held in the field list; if that field is absent, getList returns null.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The dealers of a car type in a city.
 */
public class DealerInfoList {
    private List<Dealer> list;

    public List<Dealer> getList() {
        return list;
    }
}
