package cn.branonex.baojia.model;

/**
 * A price-cut article.
 */
public class PriceDetailResponse extends ApiResponse {
}
