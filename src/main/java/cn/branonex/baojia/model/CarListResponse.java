/*
 * data holds the page, and the page's list holds the LoanPackage items; both are public fields.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * A page of car-loan products.
 */
public class CarListResponse extends ApiResponse {
    public Data data;

    /** The page. */
    public static class Data {
        public List<LoanPackage> list;
    }
}
