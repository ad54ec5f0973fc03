package cn.branonex.baojia.model;

/**
 * A car type in a city.
 */
public class StyleInfoResponse extends ApiResponse {
}
