package cn.branonex.baojia.model;

/**
 * The entrances of the series pages.
 */
public class ModelEntrance extends ApiResponse {
}
