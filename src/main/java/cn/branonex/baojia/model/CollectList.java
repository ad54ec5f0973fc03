/*
 * data holds the garage's cars as CollectedCarModel objects, read through its getter.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * The cars of the garage.
 */
public class CollectList extends ApiResponse {
    private List<CollectedCarModel> data;

    public List<CollectedCarModel> getData() {
        return data;
    }
}
