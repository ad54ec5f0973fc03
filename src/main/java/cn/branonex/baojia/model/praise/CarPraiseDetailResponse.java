/*
 * Response that exposes the CarPraise directly through its public data field.
 */
package cn.branonex.baojia.model.praise;

import cn.branonex.baojia.model.ApiResponse;

/**
 * One media review.
 */
public class CarPraiseDetailResponse extends ApiResponse {
    public CarPraise data;
}
