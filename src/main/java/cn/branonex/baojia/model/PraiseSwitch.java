package cn.branonex.baojia.model;

/**
 * Whether reviews are open.
 */
public class PraiseSwitch extends ApiResponse {
}
