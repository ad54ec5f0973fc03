package cn.branonex.baojia.model;

/**
 * The dealers to ask for a price.
 */
public class DealerListResponse extends ApiResponse {
}
