/*
 * Response whose public data is a single string from the server.
 */
package cn.branonex.baojia.model.praise;

import cn.branonex.baojia.model.ApiResponse;

/**
 * The answer to a posted review.
 */
public class PraiseResult extends ApiResponse {
    public String data;
}
